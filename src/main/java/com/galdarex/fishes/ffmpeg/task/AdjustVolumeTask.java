/*
 * Builds one ffmpeg command that runs the input's audio through a volume filter and re-encodes it
 * with libmp3lame at quality 0, overwriting the output, then starts it from the main thread. The
 * constructor does all of the work: it resolves the output path, formats the command, installs the
 * statistics callback and posts a message whose handler passes the command to executeAsync, and
 * the return code and output go to the listener's onResult.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.galdarex.fishes.util.FileUtil;

public class AdjustVolumeTask extends FFmpegTask {
    private String inputPath;
    private String outputPath;
    private String volume;
    /**
     * Filled in order with input path, volume value and output path; the volume string goes into
     * the filter unchanged, so a value of 0.5 yields volume=0.5.
     */
    String   commandFormat="-i \"%s\" -af: volume=%s -c:a libmp3lame -q:a 0 -y %s ";
    private int retryCount=0;
    @Override
    public void initLogging()
    {
        super.initLogging();
        // Each statistics update reports progress as the constant 1, not as a share derived from
        // the processed time.
        Config.enableStatisticsCallback(new com.arthenica.mobileffmpeg.StatisticsCallback() {
            @Override
            public void apply(com.arthenica.mobileffmpeg.Statistics log) {
                log.getTime();
                if(listener!=null)
                {
                    listener.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }
    public AdjustVolumeTask(final String inputPath, String outputPath, final String volume, MediaProcessor.ProgressListener listener)
    {
        this.inputPath=inputPath;
        this.outputPath=outputPath;
        this.volume=volume;
        this.listener=listener;

        if(outputPath==null)
        {
            this.outputPath= FileUtil.getParentDir(inputPath)+ "volume.mp4";
            deleteAfter=true;
        }
        // The output argument passed here is this.outputPath, so the temporary path above is used
        // when the parameter is null, and no code here consumes deleteAfter.
        this.command=String.format(commandFormat,inputPath,volume,this.outputPath);
        initLogging();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int i, String s) {
                        if(  listener!=null)
                            listener.onResult(i,s);
                    }
                },command);
            }
        };
        handler.sendEmptyMessage(0);



    }
}
