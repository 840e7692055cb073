/*
 * Writes the list file first, then runs the command that reads it.
 */
package com.galdarex.fishes.ffmpeg.task;

import com.galdarex.fishes.util.FileUtil;

import java.util.List;

/**
 * Joins videos end to end without re-encoding, through ffmpeg's concat demuxer; the list file is
 * written beside the target.
 */
public class ConcatTask extends FFmpegTask {
    String concatLineFormat = "file '%s'\n";
    /**
     * -safe 0 lets the list hold absolute paths.
     */
    String concatFormat = "-y -f concat -safe 0 -i \"%s\" -c copy \"%s\"";

    public ConcatTask(List<String> concatList, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        // For target "out.mp4" the list goes to "out.mp4.txt", with one line such as file
        // '/sdcard/a.mp4' per input, in list order.
        String listPath = targetPath + ".txt";
        StringBuilder lines = new StringBuilder();
        for (String path : concatList) {
            lines.append(String.format(concatLineFormat, path));
        }
        FileUtil.writeStringToFile(listPath, lines.toString(), false);
        command = String.format(concatFormat, listPath, targetPath);
        runCommand();
    }
}
