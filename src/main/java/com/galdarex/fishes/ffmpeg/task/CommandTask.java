/*
 * Builds no command; its constructor only runs the FFmpegTask constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

public class CommandTask extends FFmpegTask {

    public CommandTask(String[] commandList, MediaProcessor.ProgressListener listener) {
        super();

    }
}
