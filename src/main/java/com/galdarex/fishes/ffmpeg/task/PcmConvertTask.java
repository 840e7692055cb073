/*
 * Encodes raw 16 kHz mono PCM into MP3 with libmp3lame at quality 2. The four-argument constructor
 * reads little-endian samples, skips the first 0.1 s, applies a volume filter and registers the
 * progress callback, and it always runs through the main-looper handler and executeAsync. The
 * three-argument constructor declares big-endian input with no volume step and no statistics
 * callback. It runs synchronously when the listener is null and through the handler otherwise.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;

public class PcmConvertTask extends FFmpegTask {
    private String inputPath;
    private String outputPath;
    private String volume;
    /**
     * The options before -i describe the headerless input, whose format ffmpeg cannot detect on
     * its own. The -ss 0.1 there drops 0.1 s, which for 16000 samples per second of 2-byte mono
     * audio is 1600 samples or 3200 bytes.
     */
    String   commandFormat="-hide_banner -y -ac 1 -ar 16000 -f s16le -ss 0.1 -i %s -filter:a volume=%s -c:a libmp3lame -q:a 2 %s";
    private int retryCount=0;
    @Override
    public void initLogging()
    {
        super.initLogging();
        Config.enableStatisticsCallback(new com.arthenica.mobileffmpeg.StatisticsCallback() {
            @Override
            public void apply(com.arthenica.mobileffmpeg.Statistics log) {
                log.getTime();
                if(listener!=null)
                {
                    listener.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }
    /**
     * The parameter order is input, volume, output, unlike the three-argument form, where the
     * output comes second.
     */
    public PcmConvertTask(final String inputPath, final String volume, final String outputPath, MediaProcessor.ProgressListener listener)
    {
        this.inputPath=inputPath;
        this.volume=volume;
        this.outputPath=outputPath;
        this.listener=listener;
        this.command = String.format(this.commandFormat, new Object[]{inputPath, volume, outputPath});
        initLogging();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    public void apply(int returnCode, String outinfo) {
                        if (listener != null) {
                            listener.onResult(returnCode, outinfo);
                        }
                    }
                },PcmConvertTask.this.command);
            }
        };
        handler.sendEmptyMessage(0);
    }

    public PcmConvertTask(String inputPath, String outputPath, MediaProcessor.ProgressListener listener)
    {
        this.listener=listener;

        // -f, -ac, -ar and -acodec all come before -i, so they set how the input is decoded; the
        // paths are quoted so that spaces in them survive.
        command=" -y -f s16be"
                +" -ac 1"
                +" -ar 16000"
                +" -acodec pcm_s16le"
                +" -i "
                +"\""+ inputPath+"\" "
                +" -c:a"
                +" libmp3lame"
                +" -q:a"
                +" 2"
                +" "+"\""+outputPath+"\""
        ;

        // 没有监听者时同步执行
        if(listener==null)
            com.arthenica.mobileffmpeg.FFmpeg.execute(command);
        else
        {
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                        @Override
                        public void apply(int i, String s) {
                            if(  listener!=null)
                                listener.onResult(i,s);
                        }
                    },command);
                }
            };
            handler.sendEmptyMessage(0);
        }
    }
}
