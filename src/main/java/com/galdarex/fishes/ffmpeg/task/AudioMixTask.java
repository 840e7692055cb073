/*
 * Mixes an extra audio file into a media file while keeping the first input's video. The
 * constructor probes the input with FFprobe to pick a command: a volume-weighted mix when the
 * input already has audio, or a plain mux when it has none. It then starts the command from the
 * main looper and passes FFmpeg's return code and message straight to the listener.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.StreamInformation;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class AudioMixTask extends FFmpegTask {
    /**
     * Input 0's audio is scaled by the caller's volume text (for example "0.5" gives volume=0.5)
     * and input 1's by a fixed 1.5. amix with duration=first makes the output as long as input 0,
     * and its first video stream is copied, not re-encoded.
     */
    final String mixVolumeFormat = "-i %s -i %s -filter_complex [0:a]volume=%s[a1];[1:a]volume=1.5[a2];[a1][a2]amix=inputs=2:duration=first[aout] -map [aout] -c:v copy -map 0:v:0 %s";
    /**
     * With no explicit -map, FFmpeg picks the streams itself, so the video comes from input 0 and
     * the audio, encoded to AAC, comes from the audio file.
     */
    final String copyFormat = "-i %s -i %s -c:v copy -c:a aac -strict experimental %s";
    private String inputPath,outputPath ;
    private float mixVolume ;
    private int status = 0 ;

    public AudioMixTask(String inputPath, String volume, String audioPath, String outputPath, final MediaProcessor.ProgressListener progressListener){
        this.status = 0 ;
        this.inputPath = inputPath ;
        this.outputPath = outputPath ;
        this.listener = progressListener;
        info = com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(inputPath);
        boolean audioExisit = false ;
        // One audio stream is enough to choose the mix command, so the loop stops at the first
        // one.
        for (StreamInformation stream : info.getStreams()){
            if (stream.getType().equals("audio")){
                audioExisit = true ;
                break ;
            }
        }
        if (audioExisit){
            command = String.format(mixVolumeFormat,inputPath,audioPath,volume,outputPath);
        }else{
            command = String.format(copyFormat,inputPath,audioPath,outputPath);
        }
        // -hide_banner keeps FFmpeg's version banner out of the redirected log.
        command = command +" -hide_banner";
        initLogging();
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int result, String message) {
                        if (listener != null) listener.onResult(result,message);
                    }
                }, command);

            }
        }.sendEmptyMessage(0);

    }

    @Override
    public void initLogging() {
        super.initLogging();
        // Config holds one global statistics callback, so each new task replaces the one the
        // previous task set; here every statistics update calls listener.onProgress.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                statistics.getTime();
                if (null != listener)
                    listener.onProgress(Integer.parseInt("1"));
            }
        });
    }
}
