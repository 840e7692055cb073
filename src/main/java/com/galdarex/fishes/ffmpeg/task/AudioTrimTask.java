/*
 * Cuts a time range out of an audio file with ffmpeg and drops any video stream. The constructor
 * turns the millisecond bounds into seconds, probes the input into info and posts message 0 to a
 * main-looper handler. That handler computes the length, formats the command, passes it to
 * executeAsync and forwards the return code and output to the listener.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;

public class AudioTrimTask extends FFmpegTask{

    private static final int STATE_DONE = 0x2;
    private static final int STATE_IDLE = 0x0;
    private static final int STATE_RUNNING = 0x1;
    public static final int MODE_START = 0x0, MODE_END = 0x1;
    /**
     * Because -ss comes before -i it seeks the input, so the -to value acts as the clip length:
     * bounds of 2500 and 7000 ms become 2.5 and 7.0 s and yield -ss 2.5 ... -to 4.5.
     */
    final String commandFormat = "-ss %s -i '%s' -to %s -vn %s -y";
    private float duration=1000.f;
    private String inputPath="", outputPath="";
    private float startTime=0, endTime=1;private static final int MSG_UPDATE = 3;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                duration=endTime-startTime;
                command = String.format(commandFormat, startTime, inputPath,duration, outputPath);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int rc, String output) {
                        if(  listener!=null)
                            listener.onResult(rc,output);
                    }
                },command);
            }
        }
    };



    @Override
    public void initLogging()
    {
        super.initLogging();
        Config.enableStatisticsCallback(new com.arthenica.mobileffmpeg.StatisticsCallback() {
            @Override
            public void apply(com.arthenica.mobileffmpeg.Statistics log) {
            }
        });
    }
    public AudioTrimTask(String inputPath, String outputPath, float startTime, float endTime, MediaProcessor.ProgressListener listener)
    {

        this.inputPath = inputPath;
        this.outputPath=outputPath;
        // 毫秒转为秒
        this.startTime=startTime/1000;
        this.endTime=endTime/1000;
        this.listener=listener;
        info=com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(inputPath);
        // When the task is constructed on the main thread, the queued message is handled only
        // after the constructor returns, so the initLogging call below is already in effect.
        handler.sendEmptyMessage(0);
        initLogging();
    }
}
