/*
 * Converts an audio file to two channels with -ac 2, starts the command from the main looper, and
 * passes the return code and message to the given listener.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.util.ExecuteCallback;

public class AudioToStereoTask extends FFmpegTask {
    public AudioToStereoTask(String inputPath, String outputPath, final MediaProcessor.ProgressListener progressListener){
        // Paths are quoted, so a path with spaces stays a single argument.
        command =  " -i \""+ inputPath +"\" -ac 2 \""+ outputPath + "\"";
        initLogging();
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int state, String message) {
                        // progressListener is called with no null check and is never stored in
                        // listener, so callers must pass a non-null one.
                        progressListener.onResult(state,message);
                    }
                }, command);

            }
        }.sendEmptyMessage(0);

    }
}
