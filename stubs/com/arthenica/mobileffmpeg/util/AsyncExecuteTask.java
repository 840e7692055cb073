/* Stand-in for com.arthenica.mobileffmpeg.util.AsyncExecuteTask (mobile-ffmpeg, native ffmpeg for Android, not usable here): runs one FFmpeg command off the main thread and hands the exit code and output to the callback on it. */
package com.arthenica.mobileffmpeg.util;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.FFmpeg;

public class AsyncExecuteTask extends AsyncTask<String, Integer, Integer> {
    private final String command;
    private final ExecuteCallback callback;
    private String output = "";

    public AsyncExecuteTask(String command, ExecuteCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(String... unused) {
        int code = FFmpeg.execute(command);
        output = FFmpeg.getLastCommandOutput();
        return code;
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        if (callback != null) callback.apply(returnCode, output);
    }
}
