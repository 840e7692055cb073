/*
 * Fills the cover command and runs it from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Writes the audio with a cover picture attached (the picture is the first path, the audio the
 * second), as an ID3v2.3 front cover.
 */
public class MetadataTask extends FFmpegTask {
    String coverFormat = "-y -i \"%s\" -i \"%s\" -map 0:a -map 1:0 -c:a copy -c:v mjpeg -disposition:v attached_pic -id3v2_version 3 -metadata:s:v comment=\"Cover (front)\" \"%s\"";

    public MetadataTask(String imagePath, String audioPath, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        // The audio is passed first, so input 0 is the audio and input 1 the picture, matching
        // -map 0:a and -map 1:0; the audio is copied unchanged while the picture is encoded as
        // mjpeg.
        command = String.format(coverFormat, audioPath, imagePath, targetPath);
        runCommand();
    }
}
