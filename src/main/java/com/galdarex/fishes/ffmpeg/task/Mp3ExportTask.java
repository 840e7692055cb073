/*
 * Converts one file to mp3 in the constructor, either blocking or asynchronously with the result
 * reported through ResultCallback. Unlike the other tasks it neither sets a progress listener nor
 * calls runCommand.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

/**
 * Writes the audio of an audio or video file as an mp3.
 * A null callback runs the command synchronously.
 */
public class Mp3ExportTask extends FFmpegTask {
    String mp3Format = "-y -i \"%s\" -vn -c:a libmp3lame -q:a 2 \"%s\"";

    public Mp3ExportTask(String inputPath, String outputPath, ResultCallback callback) {
        command = String.format(mp3Format, inputPath, outputPath);
        if (callback == null) {
            // Blocks the calling thread until ffmpeg returns.
            FFmpeg.execute(command);
            return;
        }
        // The empty message makes the main thread start executeAsync, whatever thread built the
        // task.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String message) {
                        // Return code 0 means success; any other code reports a failure string
                        // resource instead of the path.
                        if (returnCode == 0) {
                            callback.onSuccess(outputPath);
                        } else {
                            callback.onFailed(MyApplication.getInstance().getString(R.string.导出MP4文件失败));
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
