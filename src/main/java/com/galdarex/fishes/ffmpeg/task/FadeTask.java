/*
 * Fills the afade pair into the command and runs it from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Fades the audio track of a video in at the start and out at the end, keeping the video stream
 * as it is. Times are whole seconds.
 */
public class FadeTask extends FFmpegTask {
    String fadeFormat = "-y -i \"%s\" -c:v copy -af afade=t=in:st=0:d=%d,afade=t=out:st=%d:d=%d \"%s\"";

    public FadeTask(String sourcePath, String targetPath, int fadeInDuration, int fadeOutStart, int fadeOutDuration, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        // fadeOutStart is an absolute time: for a 60 s track with a 3 s fade out it is 57.
        command = String.format(fadeFormat, sourcePath, fadeInDuration, fadeOutStart, fadeOutDuration, targetPath);
        runCommand();
    }
}
