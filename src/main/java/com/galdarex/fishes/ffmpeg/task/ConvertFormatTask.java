/*
 * Fills a command with only -vn, so ffmpeg picks the codec from the target extension (e.g. .wav or
 * .m4a), and runs it from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Converts an audio (or video) file to the audio format that the target file's extension names.
 */
public class ConvertFormatTask extends FFmpegTask {
    String convertFormat = "-y -i \"%s\" -vn \"%s\"";

    public ConvertFormatTask(String sourcePath, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(convertFormat, sourcePath, targetPath);
        runCommand();
    }
}
