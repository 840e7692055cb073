/*
 * Decodes a media file to raw PCM samples with ffmpeg. It either blocks on the calling thread or
 * runs asynchronously, passing progress and the raw return code to a ProgressListener. The
 * listener argument picks the mode and is also kept in the inherited field that the callbacks
 * read.
 */
package com.galdarex.fishes.ffmpeg.task;

import lib.log.core.Logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.util.DebugLog;


public class PcmExtractor extends FFmpegTask {

    private String inputPath, outputPath;

    public PcmExtractor(String inputPath, String outputPath, MediaProcessor.ProgressListener listener) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.listener = listener;
        // Output is headerless signed 16-bit little-endian mono at 16000 Hz, so each second of
        // audio takes 16000 × 2 = 32000 bytes.
        command = " -y -i \"" + this.inputPath + "\" -acodec pcm_s16le -f s16le -ac 1 -ar 16000 \"" + this.outputPath + "\"";
        if (DebugLog.enabled) Logger.log(command);
        // without a listener the command runs synchronously
        if (listener == null) {
            com.arthenica.mobileffmpeg.FFmpeg.execute(command);
            // Returning here skips initLogging, so the synchronous path sets no statistics
            // callback.
            return;
        }
        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String message) {
                        // Reads the field at completion time rather than the constructor argument,
                        // so whichever listener is set then gets the result.
                        MediaProcessor.ProgressListener listener = PcmExtractor.this.listener;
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
                statistics.getTime();
                if (listener != null) {
                    listener.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }
}
