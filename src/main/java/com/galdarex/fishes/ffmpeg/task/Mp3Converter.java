/*
 * Converts one audio file to MP3. It runs synchronously when no callback is given; otherwise it
 * runs asynchronously and reports the output path on success. It keeps the inherited initLogging,
 * so no progress callback is set up here.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;

public class Mp3Converter extends FFmpegTask {
    /**
     * 音频转成 MP3
     * @param callback    null表示同步执行，否则表示异步回调执行
     */
    public Mp3Converter(String inputPath, String outputPath, ResultCallback callback) {
        // Downmixes to mono and resamples to 16 kHz; -y lets an existing output file be
        // overwritten.
        command = " -i \"" + inputPath + "\" -f mp3 -ac 1 -ar 16000 -acodec libmp3lame -y " + outputPath;

        if (callback == null) {
            FFmpeg.execute(command);
        } else {
            // Logging is set up before the run is posted to the main looper, so it is in place
            // when ffmpeg starts.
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
                                callback.onFailed(MyApplication.getInstance().getString(R.string.导出MP4文件失败));
                            }
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }

}
