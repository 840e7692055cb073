package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

/**
 * Writes a silent stereo 44.1 kHz mp3 lasting the given number of seconds (e.g. "0.5").
 */
public class SilenceTask extends FFmpegTask {
    String silenceFormat = "-y -f lavfi -t %s -i anullsrc=r=44100:cl=stereo -c:a libmp3lame -q:a 2 \"%s\"";

    public SilenceTask(String seconds, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(silenceFormat, seconds, targetPath);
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
                        SilenceTask.this.listener.onResult(returnCode, message);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
