/*
 * Writes a new media file in one of two ways: copying the streams of one file into a new
 * container, or turning a still image plus an audio file into a video. Both constructors build the
 * command, set up logging and post the async run to the main looper. Each then reports the output
 * path or a fixed failure message to a callback that must not be null.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;

public class VideoMuxer extends FFmpegTask {

    public VideoMuxer(String videoPath, String outputPath, ResultCallback callback) {
        // Stream copy re-encodes nothing, so only the container changes, and ffmpeg picks it from
        // the output file's extension.
        command = " -i \"" + videoPath + "\" -c:v copy -c:a copy -y \"" + outputPath + "\"";
        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String message) {
                        if (returnCode == 0) {
                            callback.onSuccess(outputPath);
                        } else {
                            callback.onFailed("导出MP4文件失败");
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

    public VideoMuxer(String imagePath, String audioPath, final String outputPath, ResultCallback callback) {
        // The image is looped as an endless video input and -shortest stops at the end of the
        // audio, so the output length follows the audio. Frames are scaled to 640x480 in yuv420p.
        command = "-loop 1 -i " +
                imagePath +
                " -i " +
                "\"" + audioPath + "\"" +
                " -s " +
                " \"640x480\"" +
                " -pix_fmt yuv420p -shortest -y \"" + outputPath + "\"";
        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String message) {
                        if (returnCode == 0) {
                            callback.onSuccess(outputPath);
                        } else {
                            callback.onFailed("导出MP4文件失败");
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

}
