package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

/**
 * Mixes the audio down (or up) to the given number of channels.
 */
public class ChannelMixTask extends FFmpegTask {
    String channelFormat = "-y -i \"%s\" -vn -ac %d \"%s\"";

    public ChannelMixTask(String sourcePath, String targetPath, int channel, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(channelFormat, sourcePath, channel, targetPath);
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
                        ChannelMixTask.this.listener.onResult(returnCode, message);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
