package com.galdarex.fishes.ffmpeg.task;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.util.AsyncExecuteTask;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.MediaInformation;

public class FFmpegTask{
    protected MediaProcessor.ProgressListener listener;
    protected String command = "" ;
    protected MediaInformation info= null ;
    protected String logFile,logTag;
    protected boolean deleteAfter = false ;
    protected String[] extraArgs ;
    public static final boolean DEBUG = false ;

    /**
     * Runs cmd on the shared AsyncTask thread pool, so several tasks may run at once; the callback
     * gets the result code and message.
     */
    public void executeAsync(ExecuteCallback callback, String cmd) {
        new AsyncExecuteTask(cmd, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public void initLogging(){
        Config.enableRedirection();
    }

    /**
     * Cancels through the library's static entry point, not per instance.
     */
    public void cancel(){
        FFmpeg.cancel();
    }



}
