/*
 * Fills one filter_complex command with both paths, the two volumes and the length in seconds, and
 * runs it from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

/**
 * Mixes a voice track over background music: the music is looped, its volume follows the given
 * per-frame expression (e.g. lower while the voice speaks), the voice gets the given volume
 * ("0" or e.g. "5.0dB"), and the result is cut to the given duration ("MM:SS", the seconds part
 * may exceed 59) and written as mp3.
 */
public class AudioLoopMixTask extends FFmpegTask {
    /**
     * aloop with loop=-1 repeats the music without end, so -t alone sets the output length;
     * normalize=0 keeps amix from scaling the two inputs down.
     */
    String mixFormat = "-y -i \"%s\" -i \"%s\" -filter_complex [0:a]aloop=loop=-1:size=2e+09,volume=volume=%s:eval=frame[bg];[1:a]volume=%s[fg];[bg][fg]amix=inputs=2:duration=longest:dropout_transition=0:normalize=0[aout] -map [aout] -t %d -c:a libmp3lame -q:a 2 \"%s\"";

    public AudioLoopMixTask(String musicPath, String voicePath, String duration, String musicVolume, String voiceVolume, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        long seconds = 0;
        // Each part multiplies the running total by 60 before adding: "03:75" gives 3*60+75 = 255
        // and "1:02:03" gives 3723. A non-numeric part throws NumberFormatException.
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        command = String.format(mixFormat, musicPath, voicePath, musicVolume, voiceVolume, seconds, targetPath);
        runCommand();
    }
}
