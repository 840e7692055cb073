/*
 * Trims a video with stream copy in one of two modes: MODE_SINGLE keeps only startSec to endSec,
 * while MODE_MULTI drops that span and joins the parts before and after it. Each step runs as a
 * message on a main-looper Handler. In multi mode each FFmpeg callback sends the next message, so
 * the order is PREPARE, TRIM_END, CONCAT, with concatList built up and written to cutListPath
 * before the join. The listener gets a result only from the final step or from the first step that
 * fails.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.util.FileUtil;

public class VideoTrimTask extends FFmpegTask {
    //单段裁剪
    public static final int MODE_SINGLE = 1;
    //多段裁剪（不包含中段）
    public static final int MODE_MULTI = 0;

    /**
     * -ss and -to follow -i and -c copy avoids re-encoding, so the cuts depend on where the copied
     * streams can be split; -y overwrites old part files.
     */
    final String cutFormat = "-i %s -ss %s -to %s -c copy %s -y";
    String cutListPath = "/storage/emulated/0/peiying/tmp/cut.txt";
    String concatList = "";
    String concatLineFormat = "file '%s'\n";
    /**
     * -safe 0 lets the concat demuxer accept the absolute paths written into the list file.
     */
    final String concatFormat = "-f concat -safe 0 -i %s -c copy %s";
    private String sourcePath = "" , tempDir = "/storage/emulated/0/peiying/tmp/";
    private String outputPath = "" ;
    /**
     * totalMs is the progress denominator in milliseconds, set by MSG_CUT and MSG_PREPARE.
     */
    private float startSec = 0, endSec = 1  ,totalMs = 1e3f;
    private int mode = MODE_SINGLE;
    private static final int MSG_CUT = 0, MSG_CONCAT = 1, MSG_PREPARE = 2 , MSG_TRIM_END = 3 ;
    float timeOffset = 0 ;
    int partCount = 1 ;

    @SuppressLint("HandlerLeak")
    public VideoTrimTask(final String sourcePath, final String outputPath, int mode, float startSec, float endSec, final MediaProcessor.ProgressListener progressListener){
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.mode = mode ;
        this.startSec = startSec ;
        this.endSec = endSec ;
        this.listener = progressListener;
        // Probed here because MSG_PREPARE needs the source duration.
        this.info = com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(sourcePath);
        this.sourcePath = sourcePath;
        // concatFormat has no -y, so an existing output is removed first; the old list and part
        // files are also cleared before a new run.
        if (FileUtil.isValidFile(outputPath)) FileUtil.deleteFile(outputPath);
        if (FileUtil.isValidFile(cutListPath)) FileUtil.deleteFile(cutListPath);
        if (FileUtil.isValidFile(tempDir+"start.mp4")) FileUtil.deleteFile(tempDir+"start.mp4");
        if (FileUtil.isValidFile(tempDir+"end.mp4")) FileUtil.deleteFile(tempDir+"end.mp4");
        // handler is a field set up before this body runs, so it exists here. When the task is
        // built on the main thread, the message is handled only after the constructor returns, so
        // initLogging below still runs before the first command.
        if (MODE_SINGLE == mode){
            handler.sendEmptyMessage(MSG_CUT);
        }else{
            handler.sendEmptyMessage(MSG_PREPARE);
        }
        initLogging();
    }

    @Override
    public void initLogging() {
        super.initLogging();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
            }
        });
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_CUT:
                    // %s formats the floats as text such as "10.0", which FFmpeg reads as seconds.
                    command = String.format(cutFormat,sourcePath,startSec,endSec,outputPath);
                    // For example, 10 s to 20 s gives 10000 ms.
                    totalMs = (endSec - startSec)*1e3f;

                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(int result, String message) {
                            if (null != listener){
                                listener.onResult(result,message);
                            }
                        }
                    }, command);
                    break;

                case MSG_CONCAT:
                    command = String.format(concatFormat,cutListPath,outputPath);
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(int result, String message) {
                            if (null != listener){
                                listener.onResult(result,message);
                            }
                        }
                    }, command);

                    break;

                case MSG_PREPARE:
                    // keep the part before startSec
                    totalMs = (startSec*1e3f + info.getDuration().intValue() - endSec*1e3f)*4/5 ;
                    command = String.format(cutFormat,sourcePath,0,startSec,tempDir+"start.mp4");

                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(int result, String message) {
                            // Only a successful first part is listed and leads on to MSG_TRIM_END;
                            // a failure ends the chain and goes to the listener.
                            if (result == 0){
                                concatList = concatList + String.format(concatLineFormat,tempDir+"start.mp4");
                                handler.sendEmptyMessage(MSG_TRIM_END);
                            }else{
                                if (null != listener){
                                    listener.onResult(result,message);
                                }
                            }
                        }
                    }, command);

                    if (null != listener){
                        // Reported as soon as the first cut starts, not when it ends; with the
                        // numbers above, 10 * 5e4 / 40000 = 12.5, truncated to 12.
                        listener.onProgress(((int)(startSec*5e4f/totalMs)));
                    }
                    break;

                case MSG_TRIM_END:
                    // keep the part after endSec
                    command = String.format(cutFormat,sourcePath,endSec,Integer.MAX_VALUE,tempDir+"end.mp4");
                    executeAsync(new ExecuteCallback() {
                        @Override
                        public void apply(int result, String message) {
                            if (result == 0){
                                concatList = concatList + String.format(concatLineFormat,tempDir+"end.mp4");
                                // Both part lines are in concatList by now, and the file is
                                // written before MSG_CONCAT so the concat demuxer can read it.
                                FileUtil.writeTextToFile(cutListPath,concatList,false);
                                handler.sendEmptyMessage(MSG_CONCAT);
                            }else{
                                if (null != listener){
                                    listener.onResult(result,message);
                                }
                            }
                        }
                    }, command);

                    if (null != listener){
                        // With the same numbers, 10 * 1e5 / 40000 gives 25.
                        listener.onProgress(((int)(startSec*1e5f/totalMs)));
                    }
                    break ;
            }

        }
    };




}
