package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.galdarex.fishes.util.FileUtil;

import java.util.List;

/**
 * Joins videos end to end without re-encoding, through ffmpeg's concat demuxer; the list file is
 * written beside the target.
 */
public class ConcatTask extends FFmpegTask {
    String concatLineFormat = "file '%s'\n";
    String concatFormat = "-y -f concat -safe 0 -i \"%s\" -c copy \"%s\"";

    public ConcatTask(List<String> concatList, String targetPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        String listPath = targetPath + ".txt";
        StringBuilder lines = new StringBuilder();
        for (String path : concatList) {
            lines.append(String.format(concatLineFormat, path));
        }
        FileUtil.writeStringToFile(listPath, lines.toString(), false);
        command = String.format(concatFormat, listPath, targetPath);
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
                        ConcatTask.this.listener.onResult(returnCode, message);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
