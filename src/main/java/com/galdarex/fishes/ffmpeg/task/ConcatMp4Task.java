/*
 * Concatenates several audio sources into one MP3 file. One -i per source is appended to the
 * inherited command field, followed by a concat filter whose segment count equals the number of
 * sources. With no callback the command runs synchronously on the calling thread. Otherwise it is
 * posted to a main-thread Handler, run with executeAsync, and the outcome goes to the callback's
 * onSuccess or onFailed.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.ArrayList;

public class ConcatMp4Task extends FFmpegTask {

    public ConcatMp4Task(ArrayList<String> sourcePaths, String outputFile, ResultCallback callback) {

        for (int i = 0; i < sourcePaths.size(); i++) {
            // Paths are appended without quotes, so each must be free of spaces to stay one
            // argument.
            command += " -i " + sourcePaths.get(i);
        }

        // Three sources give concat=n=3:v=0:a=1, producing one audio stream [out] encoded as MP3
        // at quality 2.
        command += " -filter_complex " + "[0:0]concat=n=" + sourcePaths.size() + ":v=0:a=1[out] " +
                "-map [out] " + " -c:a libmp3lame -q:a 2 "
                + outputFile;


        // without a callback the command runs synchronously
        if (callback == null)
            FFmpeg.execute(command);
        else {
            // Progress reporting is registered only on the asynchronous path.
            initLogging();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                        @Override
                        public void apply(int returnCode, String executeOutput) {
                            // Only return code 0 counts as success. Any other code yields a
                            // localized failure message, and the FFmpeg output is not passed on.
                            if (returnCode == 0) {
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
            public void apply(Statistics log) {
                log.getTime();
                if (listener != null) listener.onProgress(Integer.parseInt("1"));
            }
        });
    }
}
