package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

/**
 * Converts an audio (or video) file to the audio format that the target file's extension names.
 */
public class ConvertFormatTask extends FFmpegTask {
    String convertFormat = "-y -i \"%s\" -vn \"%s\"";

    public ConvertFormatTask(String sourcePath, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(convertFormat, sourcePath, targetPath);
        // without a listener the command runs synchronously
        if (listener == null) {
            FFmpeg.execute(command);
            return;
        }
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String message) {
                        ConvertFormatTask.this.listener.onResult(returnCode, message);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
