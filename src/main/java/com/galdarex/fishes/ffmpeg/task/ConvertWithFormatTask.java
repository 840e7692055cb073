package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

/**
 * Re-encodes the audio to the target file's format at the given bitrate in kbit/s.
 */
public class ConvertWithFormatTask extends FFmpegTask {
    String bitrateFormat = "-y -i \"%s\" -vn -b:a %sk \"%s\"";

    public ConvertWithFormatTask(String sourcePath, String targetPath, String bitrateKbps, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(bitrateFormat, sourcePath, bitrateKbps, targetPath);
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
                        ConvertWithFormatTask.this.listener.onResult(returnCode, message);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
