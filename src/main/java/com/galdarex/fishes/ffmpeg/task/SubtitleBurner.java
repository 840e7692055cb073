/*
 * Burns a subtitle file into a video's frames with ffmpeg's subtitles filter, overriding the
 * subtitle style. The result goes to a ResultCallback, which must not be null since it is used
 * without a check. It always runs asynchronously, posted to the main looper after logging is set
 * up.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;

public class SubtitleBurner extends FFmpegTask {
    public SubtitleBurner(String inputPath, String subtitlePath, String outputPath, ResultCallback callback) {
        // The filter argument is wrapped in double quotes and the style list in single quotes, so
        // the comma-separated overrides stay inside the filter option. The video is re-encoded at
        // CRF 28 while the audio is copied unchanged.
        command = " -i " + inputPath + " -lavfi " + "\"" + "subtitles=" + subtitlePath + ":force_style='" +
                "Alignment=2," +  // 字幕位置 2:水平居中 Bottom
                "OutlineColour=&H10000FB9F3A," +   // 字幕描边颜色
                "PrimaryColour=&H000FFFFFF," +       // 字幕颜色
                "BorderStyle=1," +
                "Outline=4," +
                "Shadow=0," +
                "Fontsize=16," +
                "MarginL=5," +
                "MarginV=20" +
                "'\" -crf 28 -c:a copy -y " + outputPath;
        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String message) {
                        if (returnCode == 0) {
                            // Success reports the burned output path.
                            callback.onSuccess(outputPath);
                        } else {
                            callback.onFailed("导出MP4文件失败");
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
