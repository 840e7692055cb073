/*
 * Joins several audio files end to end into one MP3 by building an ffmpeg concat command and
 * running it either on the calling thread or asynchronously. In the async case the statistics
 * callback is registered first. The run is then posted to the main looper, and the ResultCallback
 * learns whether it succeeded or gets a resource-string failure.
 */
package com.galdarex.fishes.ffmpeg.task;

import lib.log.core.Logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.DebugLog;


public class AudioConcatenator extends FFmpegTask {

    /**
     * 合并多个音频文件，输出MP3文件
     * @param inputFilePaths "path1|path2|path3"
     * @param callback    null表示同步执行，否则表示异步回调执行
     */
    public AudioConcatenator(String inputFilePaths, String outputPath, ResultCallback callback) {
        // The separator is a regex, so the pipe is escaped. Trailing empty pieces are dropped, so
        // "a.mp3|b.mp3|" gives two inputs, and that count feeds concat=n below.
        String[] audioPathList = inputFilePaths.split("\\|");
        int length = audioPathList.length;
        for (int i = 0; i < audioPathList.length; ++i) {
            // Paths are quoted, so a path with spaces stays a single argument.
            command += (" -i \"" + audioPathList[i] + "\"");
        }
        // Output is audio only (v=0:a=1), encoded with LAME at VBR quality 2, and -y overwrites
        // any existing output file.
        command += (" -filter_complex [0:0]concat=n=" + length + ":v=0:a=1[out]" + " -map [out] " + " -c:a libmp3lame"+ " -q:a 2 -y \"" + outputPath + "\"");
        if (DebugLog.enabled) Logger.log(command);
        // Without a callback the command blocks the calling thread until ffmpeg finishes, and no
        // result is passed back.
        if (callback == null) {
            FFmpeg.execute(command);
        } else {
            initLogging();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(int returnCode, String message) {
                            if (returnCode == 0) {
                                // Success carries an empty string, not the output path.
                                callback.onSuccess("");
                            } else {
                                callback.onFailed(MyApplication.getInstance().getString(R.string.导出MP4文件失败));
                            }
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }

    @Override
    public void initLogging() {
        super.initLogging();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                statistics.getTime();
                if (listener != null) {
                    listener.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }
}
