/*
 * Adds a fade-in at the start and a fade-out at a chosen point to an audio file, writing either to
 * a given output path or in place over the source. The constructor builds the command and starts
 * it from the main looper via executeAsync. The callback moves the temp output over the source
 * when needed and then reports to the listener.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.galdarex.fishes.util.FileUtil;

public class AudioFadeTask extends FFmpegTask {
    private String sourcePath, outputPath;
    /**
     * Arguments in order are input, fade-in length, fade-out start, fade-out length and output,
     * all in seconds; for example 2, 28, 2 gives afade=in:st=0:d=2,afade=out:st=28:d=2, and -vn
     * drops any video stream.
     */
    String fadeFormat = "-i \"%s\" -vn -filter: afade=in:st=0:d=%d,afade=out:st=%d:d=%d,volume=1 %s";
    private int fadeInDuration = 0, fadeOutDuration = 0, fadeOutStart = 0 ;
    private int status = 0 ;

    public AudioFadeTask(String inputPath, String outputPath, int fadeInDuration, int fadeOutStart, int fadeOutDuration, final MediaProcessor.ProgressListener progressListener) {
        this.sourcePath = inputPath;
        this.outputPath = outputPath;
        this.fadeInDuration = fadeInDuration;
        this.fadeOutStart = fadeOutStart;
        this.fadeOutDuration = fadeOutDuration;
        this.listener = progressListener;
        // no output given: write to a temporary file that replaces the source when done
        if (null == outputPath){
            this.outputPath = FileUtil.getParentDir(sourcePath)+"fifo.mp3";
            deleteAfter = true ;
        }
        command = String.format(fadeFormat,this.sourcePath,this.fadeInDuration,this.fadeOutStart,this.fadeOutDuration,this.outputPath);
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int result, String message) {
                        if (result == 0){
                            // Only on success does the in-place case clear sourcePath through
                            // FileUtil and move fifo.mp3 onto it, so a failed run leaves the
                            // source as it was.
                            if (deleteAfter){
                                FileUtil.clearDirectory(sourcePath);
                                FileUtil.moveFile(AudioFadeTask.this.outputPath,sourcePath);
                            }
                            if (null != listener){
                                listener.onResult(result,"已完成！");
                            }
                        }else if (result == 255){
                            if (null != listener)
                                listener.onResult(result,"已完成！");
                        }else{
                            if (null != listener)
                                listener.onResult(result,"执行失败，失败码："+result );
                        }
                    }
                }, command);

            }
        }.sendEmptyMessage(0);

    }
}
