/*
 * Cuts a time range out of one audio file with FFmpeg's atrim filter, scales its volume, and
 * writes the result. Each constructor probes the source, formats the command into the inherited
 * command field and registers a statistics callback. It then posts a message to a main-thread
 * Handler that starts executeAsync, and completion reaches the listener's onResult. The second
 * constructor fixes the volume at 1.0 and logs the command and its outcome.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import text.util.log.TtsLogger;

public class AudioTrimTask2 extends FFmpegTask {
    /**
     * Arguments are the quoted source, start and end in seconds, the volume, then whatever follows
     * the filter (an output path or extra arguments), with -y to overwrite.
     */
    String trimFormat = "-i \"%s\" -af atrim=%s:%s,volume=%s %s -y";
    private int trimCount = 0;
    private String sourcePath, targetPath;

    public AudioTrimTask2(String sourcePath, String volume, String outputPath, int msTimeIn, int msTimeOut, MediaProcessor.ProgressListener listener) {
        this.sourcePath = sourcePath;
        this.targetPath = outputPath;
        this.listener = listener;
        // Stores probed media information in the inherited info field before the command runs.
        this.info = FFprobe.getMediaInformation(sourcePath);
        String command = String.format(trimFormat, sourcePath,
                msTimeIn / 1000.0, msTimeOut / 1000.0, volume, outputPath);
        this.command = command;
        initLogging();
        // The handler posts to the main looper, so execution starts after the constructor returns.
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
        // Registers an empty callback, so this task reports no progress.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics log) {
            }
        });
    }

    public AudioTrimTask2(String sourcePath, String extraArgs, int msTimeIn, int msTimeOut, MediaProcessor.ProgressListener listener) {
        this.sourcePath = sourcePath;
        // The extraArgs string is inserted as is after the filter, so it must carry the output
        // path.
        this.targetPath = extraArgs;
        this.listener = listener;
        this.info = FFprobe.getMediaInformation(sourcePath);
        String command = String.format(trimFormat, sourcePath,
                msTimeIn / 1000.0, msTimeOut / 1000.0, 1.0, extraArgs);
        this.command = command;
        initLogging();
        TtsLogger.error("############", "command==" + command);
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String executeOutput) {
                        TtsLogger.error("############", "returnCode==" + returnCode + "  executeOutput==" + executeOutput);
                        if (listener != null) listener.onResult(returnCode, executeOutput);

                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
