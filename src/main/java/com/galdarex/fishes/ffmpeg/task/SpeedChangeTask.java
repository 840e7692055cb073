package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Iu4e28L1I_2;
import com.arthenica.mobileffmpeg.Llu4e28iiL_2;
import com.arthenica.mobileffmpeg.u4e28L;

public class SpeedChangeTask extends FFmpegTask {

    private String inputPath;
    private String outputPath;
    private float speed;
    String atempoFormat = "-i \"%s\" -filter:a atempo=%f -vn %s";

    public SpeedChangeTask(String inputPath, String outputPath, float speed, MediaProcessor.ProgressListener listener) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.speed = speed;
        this.listener = listener;
        this.info = Llu4e28iiL_2.l丨(inputPath);
        String command = String.format(atempoFormat, inputPath, speed, outputPath);
        this.command = command;
        initLogging();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                executeAsync(new com.arthenica.mobileffmpeg.Iu4e28IL11.Llu4e28iiL_2() {
                    @Override
                    public void iiLl丨11LI(int returnCode, String executeOutput) {
                        if (listener != null) listener.onResult(returnCode, executeOutput);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void initLogging() {
        super.initLogging();
        Config.Ll丨iiL(new u4e28L() {
            @Override
            public void iiLl丨11LI(Iu4e28L1I_2 log) {
            }
        });
    }
}
