/*
 * Inserts the bitrate string with a k suffix, so "128" becomes -b:a 128k; the codec still follows
 * the target extension, and the command runs from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Re-encodes the audio to the target file's format at the given bitrate in kbit/s.
 */
public class ConvertWithFormatTask extends FFmpegTask {
    String bitrateFormat = "-y -i \"%s\" -vn -b:a %sk \"%s\"";

    public ConvertWithFormatTask(String sourcePath, String targetPath, String bitrateKbps, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(bitrateFormat, sourcePath, bitrateKbps, targetPath);
        runCommand();
    }
}
