/*
 * Clips a span of an audio file and re-encodes it to MP3 at the path from PathConfig.tmpMp3Path().
 * With no callback the command runs synchronously on the calling thread and its result is dropped.
 * Otherwise it is started from the main looper through executeAsync, and the return code becomes
 * onSuccess or onFailed.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.util.PathConfig;

public class AudioClipTask extends FFmpegTask {
    public AudioClipTask(String sourcePath, String start, String duration,
                         final ResultCallback callback) {
        // -ss and -t follow -i, so start and duration (FFmpeg time text such as "5" or "00:00:05")
        // cut the decoded input; -q:a 0 asks libmp3lame for its top VBR quality, and -y overwrites
        // an earlier temp file.
        command = (" -y -i \"" + sourcePath + "\" -ss " + start + " -t "
                + duration + " " + "-c:a libmp3lame -q:a 0 "
                + PathConfig.tmpMp3Path());
        if (null == callback){
            FFmpeg.execute(command);
            return ;
        }
        initLogging();
        // The empty message is handled on the main looper's next turn, so the async run starts
        // from the main thread whatever thread built the task.
        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int result, String message) {
                        // Only return code 0 counts as success; onSuccess gets an empty string and
                        // any other code gets a fixed failure message.
                        if (result == 0){
                            callback.onSuccess("");
                        }else{
                            callback.onFailed("裁剪失败");
                        }
                    }
                }, command);

            }
        }.sendEmptyMessage(0);

    }
}
