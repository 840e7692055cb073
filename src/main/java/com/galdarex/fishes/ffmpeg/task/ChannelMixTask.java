/*
 * Fills the command with source, channel count and target, then runs it from the constructor; -vn
 * drops any video.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Mixes the audio down (or up) to the given number of channels.
 */
public class ChannelMixTask extends FFmpegTask {
    String channelFormat = "-y -i \"%s\" -vn -ac %d \"%s\"";

    public ChannelMixTask(String sourcePath, String targetPath, int channel, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(channelFormat, sourcePath, channel, targetPath);
        runCommand();
    }
}
