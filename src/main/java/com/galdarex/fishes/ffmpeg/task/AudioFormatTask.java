/*
 * Builds one ffmpeg command that drops video and encodes mp3 with LAME quality 2, inserting the
 * chosen channel option, and runs it from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Writes the audio with one channel effect, by index: 0 system default (re-encode only), 1 stereo,
 * 2 left channel only, 3 right channel only, 4 mono. The last two ints are not read.
 */
public class AudioFormatTask extends FFmpegTask {
    String commandFormat = "-y -i \"%s\" -vn%s -c:a libmp3lame -q:a 2 \"%s\"";
    private static final String[] EFFECTS = {"", " -ac 2",
            " -af aformat=channel_layouts=stereo,pan=stereo|c0=c0|c1=0*c1",
            " -af aformat=channel_layouts=stereo,pan=stereo|c0=0*c0|c1=c1", " -ac 1"};

    public AudioFormatTask(String sourcePath, String targetPath, int effect, int unusedWidth, int unusedHeight, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        // Out-of-range indexes, e.g. -1 or 5, fall back to the empty effect, the same as index 0.
        command = String.format(commandFormat, sourcePath, effect >= 0 && effect < EFFECTS.length ? EFFECTS[effect] : "", targetPath);
        runCommand();
    }
}
