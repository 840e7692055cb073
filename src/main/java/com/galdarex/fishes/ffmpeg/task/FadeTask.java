package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

/**
 * Fades the audio track of a video in at the start and out at the end, keeping the video stream
 * as it is. Times are whole seconds.
 */
public class FadeTask extends FFmpegTask {
    String fadeFormat = "-y -i \"%s\" -c:v copy -af afade=t=in:st=0:d=%d,afade=t=out:st=%d:d=%d \"%s\"";

    public FadeTask(String sourcePath, String targetPath, int fadeInDuration, int fadeOutStart, int fadeOutDuration, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(fadeFormat, sourcePath, fadeInDuration, fadeOutStart, fadeOutDuration, targetPath);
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
                        FadeTask.this.listener.onResult(returnCode, message);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
