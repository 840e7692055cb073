package com.galdarex.fishes.ffmpeg.task;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Iu4e28IL11.Llu4e28iiL_2;
import com.arthenica.mobileffmpeg.Iu4e28IL11.iiLlu4e2811LI;
import com.arthenica.mobileffmpeg.ilL1lLlu4e28_2;
import com.arthenica.mobileffmpeg.u4e28lLlLI_2;

public class FFmpegTask{
    protected MediaProcessor.ProgressListener listener;
    protected String command = "" ;
    protected u4e28lLlLI_2 info= null ;
    protected String logFile,logTag;
    protected boolean deleteAfter = false ;
    protected String[] extraArgs ;
    public static final boolean DEBUG = false ;

    /**
     * Runs cmd on the shared AsyncTask thread pool, so several tasks may run at once; the callback
     * gets the result code and message.
     */
    public void executeAsync(Llu4e28iiL_2 callback, String cmd) {
        new iiLlu4e2811LI(cmd, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public void initLogging(){
        Config.丨1();
    }

    /**
     * Cancels through the library's static entry point, not per instance.
     */
    public void cancel(){
        ilL1lLlu4e28_2.iiLl丨11LI();
    }



}
