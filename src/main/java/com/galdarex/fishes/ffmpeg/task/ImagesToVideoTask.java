/*
 * Builds one looped input per picture, a scale-and-pad chain per input and a concat over all
 * chains, then runs the command from the constructor.
 */
package com.galdarex.fishes.ffmpeg.task;

import java.util.List;

/**
 * Makes a 720x1280 video that shows each picture for two seconds, in list order; each picture is
 * scaled to fit and padded.
 */
public class ImagesToVideoTask extends FFmpegTask {
    String inputFormat = " -loop 1 -t 2 -i \"%s\"";
    String scaleFormat = "[%d:v]scale=720:1280:force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2,setsar=1[v%d];";

    public ImagesToVideoTask(List<String> imagePaths, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        StringBuilder inputs = new StringBuilder("-y");
        StringBuilder filter = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        // For two pictures this yields inputs 0 and 1, chains labelled [v0] and [v1], labels
        // "[v0][v1]" and concat=n=2, which makes a 4 s clip at 25 frames per second.
        for (int i = 0; i < imagePaths.size(); i++) {
            inputs.append(String.format(inputFormat, imagePaths.get(i)));
            filter.append(String.format(scaleFormat, i, i));
            labels.append("[v").append(i).append("]");
        }
        command = inputs + " -filter_complex " + filter + labels + "concat=n=" + imagePaths.size()
                + ":v=1:a=0,format=yuv420p[out] -map [out] -r 25 \"" + targetPath + "\"";
        runCommand();
    }
}
