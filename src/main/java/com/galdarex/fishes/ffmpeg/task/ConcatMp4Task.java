package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Iu4e28L1I_2;
import com.arthenica.mobileffmpeg.ilL1lLlu4e28_2;
import com.arthenica.mobileffmpeg.u4e28L;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.ArrayList;

public class ConcatMp4Task extends FFmpegTask {

    public ConcatMp4Task(ArrayList<String> sourcePaths, String outputFile, ResultCallback callback) {

        for (int i = 0; i < sourcePaths.size(); i++) {
            command += " -i " + sourcePaths.get(i);
        }

        command += " -filter_complex " + "[0:0]concat=n=" + sourcePaths.size() + ":v=0:a=1[out] " +
                "-map [out] " + " -c:a libmp3lame -q:a 2 "
                + outputFile;


        // without a callback the command runs synchronously
        if (callback == null)
            ilL1lLlu4e28_2.LliL(command);
        else {
            initLogging();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new com.arthenica.mobileffmpeg.Iu4e28IL11.Llu4e28iiL_2() {
                        @Override
                        public void iiLl丨11LI(int returnCode, String executeOutput) {
                            if (returnCode == 0) {
                                callback.onSuccess("");
                            } else {
                                callback.onFailed(MyApplication.getInstance().getString(R.string.导出MP4文件失败));
                            }
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }

    @Override
    public void initLogging() {
        super.initLogging();
        Config.Ll丨iiL(new u4e28L() {
            @Override
            public void iiLl丨11LI(Iu4e28L1I_2 log) {
                log.ilL1lLl丨();
                if (listener != null) listener.onProgress(Integer.parseInt("1"));
            }
        });
    }
}
