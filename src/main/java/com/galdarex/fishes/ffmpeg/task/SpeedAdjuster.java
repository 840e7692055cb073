package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.math.BigDecimal;

/**
 * Changes the playback speed of a video and its audio track by one factor. Progress goes to a
 * ProgressListener as a percentage of the expected output length, followed by the final ffmpeg
 * return code. The input is probed first to learn its duration, which sets the targetDuration used
 * by the statistics callback. The command then always runs asynchronously from the main looper.
 */
public class SpeedAdjuster extends FFmpegTask {

    private float speedFactor;
    private int targetDuration = 0;
    private String inputPath, outputPath;

    String commandTemplate = "-i %s -filter_complex [0:v]setpts=%s*PTS[v];[0:a]atempo=%s[a] -map [v] -map [a] %s";

    public SpeedAdjuster(String inputPath, String outputPath, float speedFactor, MediaProcessor.ProgressListener listener) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speedFactor = speedFactor;
        this.listener = listener;
        // The probe runs in the constructor, before any command is built.
        info = FFprobe.getMediaInformation(inputPath);
        // Expected output length is the probed duration divided by the speed factor, e.g. 10000
        // divided by 0.5 gives 20000.
        targetDuration = (int)(info.getDuration().intValue() / this.speedFactor);
        // Video timestamps are scaled by the inverse of the factor while atempo takes the factor
        // itself; with factor 2 the command gets setpts=0.5*PTS and atempo=2.0.
        command = String.format(commandTemplate, inputPath, 1/speedFactor, this.speedFactor, outputPath);
        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String message) {
                        MediaProcessor.ProgressListener listener = SpeedAdjuster.this.listener;
                        if (listener != null) {
                            listener.onResult(returnCode, message);
                        }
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
            public void apply(Statistics statistics) {
                int time = statistics.getTime();
                BigDecimal bigTime = new BigDecimal(time);
                // 按预计时长换算成百分比，4 为 ROUND_HALF_UP
                String value = bigTime.multiply(new BigDecimal(100)).divide(new BigDecimal(targetDuration), 0, 4).toString();
                if (listener != null) {
                    listener.onProgress(Integer.parseInt(value));
                }
            }
        });
    }
}
