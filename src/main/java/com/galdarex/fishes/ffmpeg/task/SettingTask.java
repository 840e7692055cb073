/*
 * Picks one of two command templates by mode and runs it from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Re-encodes an audio file to mp3 with one of two settings: "down" mixes down to mono 16 kHz (the
 * form the pcm steps read), "quality" writes a 44.1 kHz stereo mp3 at LAME quality 2.
 */
public class SettingTask extends FFmpegTask {
    String downFormat = "-y -i \"%s\" -vn -ac 1 -ar 16000 -c:a libmp3lame -q:a 2 \"%s\"";
    String qualityFormat = "-y -i \"%s\" -vn -ac 2 -ar 44100 -c:a libmp3lame -q:a 2 \"%s\"";

    public SettingTask(String mode, String sourcePath, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        // Only the exact string "down" picks the mono template; null or any other mode gets the
        // quality one, because equals is called on the literal.
        command = String.format("down".equals(mode) ? downFormat : qualityFormat, sourcePath, targetPath);
        runCommand();
    }
}
