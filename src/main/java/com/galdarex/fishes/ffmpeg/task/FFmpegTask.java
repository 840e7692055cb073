/*
 * Base for the FFmpeg task classes. Subclasses set command, listener and sometimes info or
 * deleteAfter in their constructors, then run command through executeAsync. executeAsync hands the
 * command to mobile-ffmpeg's AsyncExecuteTask on AsyncTask's thread pool. cancel calls the static
 * FFmpeg.cancel(), so it is not tied to this instance's command.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.util.AsyncExecuteTask;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.MediaInformation;

public class FFmpegTask{
    protected MediaProcessor.ProgressListener listener;
    /**
     * The full FFmpeg argument string, which the library splits into arguments, so paths
     * containing spaces need quotes.
     */
    protected String command = "" ;
    protected MediaInformation info= null ;
    protected String logFile,logTag;
    /**
     * When true, the output went to a temporary file that replaces the source on success.
     */
    protected boolean deleteAfter = false ;
    protected String[] extraArgs ;
    public static final boolean DEBUG = false ;

    public void executeAsync(ExecuteCallback callback, String cmd) {
        new AsyncExecuteTask(cmd, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Runs command: at once and synchronously without a listener, else on the main looper's next
     * turn through executeAsync, with the result handed to the listener.
     */
    protected void runCommand() {
        if (listener == null) {
            FFmpeg.execute(command);
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                executeAsync((returnCode, message) -> listener.onResult(returnCode, message), command));
    }

    public void initLogging(){
        // Routes FFmpeg's native logs and statistics to the callbacks registered through Config.
        Config.enableRedirection();
    }

    public void cancel(){
        FFmpeg.cancel();
    }

}
