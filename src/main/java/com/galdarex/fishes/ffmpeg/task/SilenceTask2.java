/*
 * Generates a silent stereo 24000 Hz audio file of the given length from FFmpeg's anullsrc source,
 * running synchronously in the constructor with logging suppressed.
 */
package com.galdarex.fishes.ffmpeg.task;

import com.arthenica.mobileffmpeg.FFmpeg;

public class SilenceTask2 extends FFmpegTask {

    public SilenceTask2(String silentMp3File, float totalSecond) {
        String templateCommand = " -f lavfi -t %s -i anullsrc  -ac 2 -ar 24000 -loglevel quiet %s";
        command = String.format(templateCommand, totalSecond, silentMp3File);
        FFmpeg.execute(command);
    }
}
