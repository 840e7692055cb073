/*
 * Produces a mixed track as long as a video. The first input is volume-scaled, looped and cut to
 * the video duration; the second is delayed and volume-scaled, and both are mixed. The constructor
 * formats the command, registers progress reporting, and posts to a main-thread Handler that
 * starts executeAsync and reports the return code through onResult.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import java.util.List;

public class LoopDelayMixTask extends FFmpegTask {

    private List<Mp3Info> mp3Infos;
    private String inputPath;

    String adelayFormat = "[%d]adelay=%s|%s,volume=%f[a%d];";
    String cutCommandFormat = "-i %s -af atrim=%s:%s,volume=%s %scut%s.mp3 -y";
    /**
     * aloop=loop=-1 repeats without end, and atrim=00:%d keeps 0 to videoDuration seconds. adelay
     * takes milliseconds for both channels, and amix with duration=longest runs until the longer
     * input ends.
     */
    String commandFormat = " -i  \"%s\" -i \"%s\"  -y  -filter_complex [0:a]volume=%s[d0];[d0]aloop=loop=-1:size=2e+09[aconcat];[aconcat]atrim=00:%d[acut];[1]adelay=%s|%s,volume=%s[del1];[acut][del1]amix=2:duration=longest %s";

    private int index = 0;
    private String outputPath = "";

    public LoopDelayMixTask(String inputPath,
                            String bgmPath,
                            String originalVoiceVolume,
                            String bgmVolume,
                            int bgmDelay,
                            int videoDuration,
                            String outputPath,
                            MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        // loops the first input up to the video duration and mixes in the delayed second input
        String command = String.format(commandFormat,
                inputPath, bgmPath, originalVoiceVolume, videoDuration
                , bgmDelay, bgmDelay, bgmVolume, outputPath);
        this.command = command;

        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String executeOutput) {
                        if (listener != null) listener.onResult(returnCode, executeOutput);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void initLogging() {
        super.initLogging();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics log) {
                log.getTime();
                // Reports a fixed value of 1 on each statistics update.
                if (listener != null) listener.onProgress(Integer.parseInt("1"));
            }
        });
    }


}
