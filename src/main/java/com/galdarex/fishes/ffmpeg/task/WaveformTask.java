/*
 * Renders an audio file's waveform as one image with FFmpeg's showwavespic filter. The constructor
 * builds the command from the paths and size, enables logging and a progress callback, then starts
 * the command from the main looper. The return code and message go to the listener when one is
 * set.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class WaveformTask extends FFmpegTask {
    /**
     * showwavespic draws the whole input in one frame, hence -frames:v 1; width 800 and height 120
     * give s=800x120, and the line colour is fixed. Both paths are quoted so a path with spaces
     * stays one argument.
     */
    String waveformFormat = "-i \"%s\" -filter_complex showwavespic=s=%sx%s:colors=#2be8e6 -frames:v 1 \"%s\"";
    private String sourcePath, outputPath ;
    private int width,height ;
    private int status = 0 ;

    public WaveformTask(String inputPath, String outputPath, int width, int height, final MediaProcessor.ProgressListener progressListener){
        this.sourcePath = inputPath ;
        this.outputPath = outputPath ;
        this.width = width ;
        this.height = height ;
        this.listener = progressListener;
        // The int width and height are written through %s as plain decimal text.
        command = String.format(waveformFormat,inputPath,width,height,outputPath);
        initLogging();
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int result, String message) {
                        if (null != listener){
                            listener.onResult(result,message);
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);

    }

    @Override
    public void initLogging() {
        super.initLogging();
        // This replaces the global statistics callback, as the other tasks do, and each update
        // calls listener.onProgress when a listener is set.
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
