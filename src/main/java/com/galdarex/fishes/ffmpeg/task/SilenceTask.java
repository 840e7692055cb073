/*
 * Generates silence from ffmpeg's anullsrc source instead of reading a file; the duration string
 * goes straight into -t, then the command runs from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Writes a silent stereo 44.1 kHz mp3 lasting the given number of seconds (e.g. "0.5").
 */
public class SilenceTask extends FFmpegTask {
    String silenceFormat = "-y -f lavfi -t %s -i anullsrc=r=44100:cl=stereo -c:a libmp3lame -q:a 2 \"%s\"";

    public SilenceTask(String seconds, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(silenceFormat, seconds, targetPath);
        runCommand();
    }
}
