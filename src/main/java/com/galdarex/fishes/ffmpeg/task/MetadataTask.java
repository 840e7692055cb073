package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

/**
 * Writes the audio with a cover picture attached (the picture is the first path, the audio the
 * second), as an ID3v2.3 front cover.
 */
public class MetadataTask extends FFmpegTask {
    String coverFormat = "-y -i \"%s\" -i \"%s\" -map 0:a -map 1:0 -c:a copy -c:v mjpeg -disposition:v attached_pic -id3v2_version 3 -metadata:s:v comment=\"Cover (front)\" \"%s\"";

    public MetadataTask(String imagePath, String audioPath, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        command = String.format(coverFormat, audioPath, imagePath, targetPath);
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
                        MetadataTask.this.listener.onResult(returnCode, message);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
