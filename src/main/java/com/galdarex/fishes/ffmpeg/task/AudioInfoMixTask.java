/*
 * Builds one FFmpeg command that mixes a base audio file with a list of tracks, each delayed to
 * start where the previous entries end, and runs it asynchronously. The constructor stores its
 * arguments and posts a message to a main-thread Handler. The command is built and started only
 * when that message is handled, so the list is read after the constructor returns. The result goes
 * to the listener's onResult, while initLogging, when called, sends statistics updates to
 * onProgress.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.bl.bizinterface.model.AudioInfo;

import java.util.ArrayList;
import java.util.List;

public class AudioInfoMixTask extends FFmpegTask {
    private List<AudioInfo> audioInfos;
    private String outputPath;
    private String cutDir;
    private String inputPath;
    private String tempPath;


    /**
     * Template for one delayed track: input index, left and right delay, and output label; index 2
     * with delay 4000 gives "[2]adelay=4000|4000,volume=1.0[a2];".
     */
    String adelayFormat = "[%d]adelay=%s|%s,volume=1.0[a%d];";
    String cutCommandFormat = "-i %s -af atrim=%s:%s,volume=%s %scut%s.mp3 -y";

    private final int cutMessage = 1;
    private final int mixMessage = 2;

    private int cutStart = 0;

    private List<String> cutFiles;
    private int cutIndex = 0;

    private float fadeVolume;

    public AudioInfoMixTask(String inputPath,
                            List<AudioInfo> audioInfos,
                            String cutDir,
                            String outputPath,
                            MediaProcessor.ProgressListener listener) {
        this.audioInfos = audioInfos;
        this.outputPath = outputPath;
        this.listener = listener;
        this.cutDir = cutDir;
        this.inputPath = inputPath;
        cutIndex = 0;
        cutFiles = new ArrayList<>();

        handler.sendEmptyMessage(mixMessage);
    }

    @Override
    public void initLogging() {
        super.initLogging();
        // Each statistics update reports a fixed value of 1 rather than a percentage.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics log) {
                log.getTime();
                if (listener != null) listener.onProgress(Integer.parseInt("1"));
            }
        });
    }

    /**
     * A field initializer creates this handler, so it exists before the constructor body posts to
     * it; its work runs later on the main thread's queue.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == mixMessage) {
                String inputs = "-i " + inputPath;
                String adelays = "";
                String mixFiles = "[0]";
                int delayTime = 0;
                int index = 1;
                // Trace: A(type 1, duration 3000), B(type 2, 1000), C(type 1, 2000) makes A input
                // 1 with delay 0. B only adds 1000 to the running delay, and C becomes input 2
                // with delay 4000.
                for (AudioInfo audioInfo : audioInfos) {
                    // type 2 entries only shift the delay of the following tracks
                    if(audioInfo.type == 2){
                        delayTime += audioInfo.duration;
                        continue;
                    }
                    inputs += " -i \"" + audioInfo.bgmurl + "\"";
                    adelays += String.format(adelayFormat,
                            index, delayTime, delayTime, index);
                    mixFiles += ("[a" + index + "]");
                    index++;
                    delayTime += audioInfo.duration;
                }
                // index ends one past the last added track, which is the total input count
                // including the base at [0]; for the trace above this gives amix=3.
                String commandFinal = inputs
                        + " -filter_complex " + adelays + mixFiles
                        + "amix=" + (index) + " " + outputPath;

                command = commandFinal;
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String executeOutput) {
                        if (listener != null) listener.onResult(returnCode, executeOutput);
                    }
                }, command);
            }
        }
    };

}
