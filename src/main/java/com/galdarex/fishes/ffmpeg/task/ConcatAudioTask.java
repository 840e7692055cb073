/*
 * Joins two audio files end to end into one MP3: the first input, scaled by a volume, followed by
 * the second. The constructor builds the command, registers progress reporting, and posts to a
 * main-thread Handler that starts executeAsync. The listener gets onResult when FFmpeg finishes.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class ConcatAudioTask extends FFmpegTask {
    private String firstPath;
    private String secondPath;
    private float volume;
    private int step = 0;

    public ConcatAudioTask(String backgroundPath, String originalPath
            , String backgroundVolumeString,
                           String outputPath, MediaProcessor.ProgressListener listener) {
        this.listener = listener;
        // [0:a] is scaled by the volume string into [a0], then [a0] and [1:a] are joined as two
        // audio-only segments (n=2, v=0, a=1) into [outa]. That stream is mapped and encoded with
        // libmp3lame at quality 2, and the paths are quoted so spaces stay inside one argument.
        String command = " -i  \"" + backgroundPath + "\" -i   \"" + originalPath
                + "\"  -filter_complex  \"[0:a]volume=" + backgroundVolumeString + "[a0];[a0][1:a]concat=n=2:v=0:a=1[outa]\"" +
                " -map   \"[outa]\" -c:a libmp3lame -q:a 2 -y \"" + outputPath + "\"";
        this.command = command;
        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String executeOutput) {
                        if (listener != null)
                            listener.onResult(returnCode, executeOutput);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void initLogging() {
        super.initLogging();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics log) {
                log.getTime();
                // Reports a fixed value of 1 on each statistics update.
                if (listener != null) listener.onProgress(Integer.parseInt("1"));
            }
        });
    }
}
