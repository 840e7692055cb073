/*
 * Changes audio speed without changing pitch using FFmpeg's atempo filter, and drops any video
 * stream. The constructor probes the input, formats the command and registers a no-op statistics
 * callback. It then posts to a main-thread Handler that runs executeAsync and passes the result to
 * onResult.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.util.Locale;

public class SpeedChangeTask extends FFmpegTask {

    private String inputPath;
    private String outputPath;
    private float speed;
    String atempoFormat = "-i \"%s\" -filter:a atempo=%f -vn %s";

    public SpeedChangeTask(String inputPath, String outputPath, float speed, MediaProcessor.ProgressListener listener) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speed = speed;
        this.listener = listener;
        this.info = FFprobe.getMediaInformation(inputPath);
        // Locale.US keeps the decimal point a dot whatever the device locale, so speed 1.5 becomes
        // atempo=1.500000.
        String command = String.format(Locale.US, atempoFormat, inputPath, speed, outputPath);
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
            // The empty callback means this task reports no progress.
            @Override
            public void apply(Statistics log) {
            }
        });
    }
}
