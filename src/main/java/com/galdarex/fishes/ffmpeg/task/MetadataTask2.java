/*
 * Rewrites a media file with its streams copied as-is through -c copy and a description metadata
 * tag set to the given text. When no output path is given, the result goes to metadata.mp4 under
 * the input's parent directory and is moved over the input once ffmpeg returns 0. When an output
 * path is given, the output is left there. The work starts from a main-looper handler, and the
 * return code ends up in the listener.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdarex.fishes.util.FileUtil;

public class MetadataTask2 extends FFmpegTask
{
    private int retryCount=0;
    private String inputPath, outputPath;
    @Override
    public void initLogging()
    {
        super.initLogging();
        com.arthenica.mobileffmpeg.Config.enableStatisticsCallback(new com.arthenica.mobileffmpeg.StatisticsCallback() {
            @Override
            public void apply(com.arthenica.mobileffmpeg.Statistics log) {
            }
        });
    }
    /**
     * Arguments fill input path, description text and output path in that order; the description
     * sits inside double quotes so that spaces in it stay within one argument.
     */
    String   commandFormat="-i \"%s\" -metadata description=\"%s\" -c copy \"%s\"";
    public MetadataTask2(String inputPath,String   description,String outputPath,MediaProcessor.ProgressListener listener)
    {

        this.inputPath = inputPath;
        this.outputPath=outputPath;

        if(outputPath==null)
        {
            this.outputPath= FileUtil.getParentDir(inputPath)+ "metadata.mp4";
            deleteAfter=true;
        }
        this.listener=listener;
        info=com.arthenica.mobileffmpeg.FFprobe.getMediaInformation(inputPath);
        this.command=String.format(commandFormat,inputPath,description,this.outputPath);
        initLogging();

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int i, String s) {
                        // 输出写到临时文件时，用结果替换原文件
                        if(deleteAfter && i==0) {
                            // Clearing comes before the move, and only after ffmpeg succeeded,
                            // so a failed run leaves the input untouched.
                            FileUtil.clearDirectory(inputPath);
                            // The qualified field is needed because the constructor parameter
                            // outputPath shadows it and is null in this branch, while the field
                            // holds the temporary path.
                            FileUtil.moveFile(MetadataTask2.this.outputPath, inputPath);
                        }
                        if(  listener!=null) {
                            listener.onResult(i, s);
                        }
                    }
                }, command);
            }
        };
        handler.sendEmptyMessage(0);
    }
}
