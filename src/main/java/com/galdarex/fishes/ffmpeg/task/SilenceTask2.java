package com.galdarex.fishes.ffmpeg.task;

import com.arthenica.mobileffmpeg.ilL1lLlu4e28_2;

public class SilenceTask2 extends FFmpegTask {

    public SilenceTask2(String silentMp3File, float totalSecond) {
        String templateCommand = " -f lavfi -t %s -i anullsrc  -ac 2 -ar 24000 -loglevel quiet %s";
        command = String.format(templateCommand, totalSecond, silentMp3File);
        ilL1lLlu4e28_2.LliL(command);
    }
}
