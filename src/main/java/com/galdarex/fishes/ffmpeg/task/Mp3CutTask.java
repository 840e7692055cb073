/*
 * Mixes a base audio file with a list of MP3 tracks, each delayed by the summed durations of the
 * tracks before it. A main-thread Handler drives two stages. The cut stage trims the track at
 * cutIndex into cutDir, records the file, and posts either the next cut or the mix. The mix stage
 * builds one amix command over the base and every track. The constructor posts the mix message
 * directly, so the cut stage runs only when a cut message is sent.
 */
package com.galdarex.fishes.ffmpeg.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import java.util.ArrayList;
import java.util.List;

public class Mp3CutTask extends FFmpegTask {
    private List<Mp3Info> mp3Infos;
    private String outputPath;
    private String cutDir;
    private String inputPath;
    private String tempPath;


    String adelayFormat = "[%d]adelay=%s|%s,volume=1.0[a%d];";
    String cutCommandFormat = "-i %s -af atrim=%s:%s,volume=%s %scut%s.mp3 -y";

    private final int cutMessage = 1;
    private final int mixMessage = 2;

    private int cutStart = 0;

    /**
     * Filled in cutIndex order as each cut completes, so list positions match track positions.
     */
    private List<String> cutFiles;//所有要裁剪的文件
    private int cutIndex = 0;

    private float fadeVolume;

    public Mp3CutTask(String inputPath, List<Mp3Info> mp3Infos, String cutDir, String outputPath, MediaProcessor.ProgressListener listener) {
        this.mp3Infos = mp3Infos;
        this.outputPath = outputPath;
        this.listener = listener;
        this.cutDir = cutDir;
        this.inputPath = inputPath;
        cutIndex = 0;
        cutFiles = new ArrayList<>();

        handler.sendEmptyMessage(mixMessage);
    }

    @Override
    public void initLogging() {
        super.initLogging();
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics log) {
                log.getTime();
                if (listener != null) listener.onProgress(Integer.parseInt("1"));
            }
        });
    }

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == cutMessage) {
                Mp3Info mp3Info = mp3Infos.get(cutIndex);
                int startMs = 0;
                int endMs = 0;

                // The output goes to cutDir + "cut" + cutIndex + ".mp3", so cutDir must end with a
                // path separator.
                command = String.format(cutCommandFormat, mp3Info.getUrl(), startMs, endMs, "1.0"
                        , cutDir
                        , cutIndex);
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String executeOutput) {
                        // The chain advances only when a listener is set; without one, nothing is
                        // recorded and no further message is posted.
                        if (listener != null) {
                            cutFiles.add(cutIndex, cutDir + "cut" + cutIndex + ".mp3");
                            cutIndex++;
                            // After the last index the mix stage is posted, so three tracks are
                            // cut at 0, 1 and 2 before the mix.
                            if (cutIndex > mp3Infos.size() - 1) {
                                handler.sendEmptyMessage(mixMessage);
                            } else {
                                handler.sendEmptyMessage(cutMessage);
                            }
                        }
                    }
                }, command);
                // Returning here keeps a cut message from falling through into the mix branch.
                return;
            }
            if (msg.what == mixMessage) {
                String inputs = "-i " + inputPath;
                String adelays = "";
                String mixFiles = "[0]";
                int delayTime = 0;
                int index = 1;
                // Uses the original track URLs, not cutFiles. Durations 2000 and 3000 give
                // [1]adelay=0|0 and [2]adelay=2000|2000, then [0][a1][a2]amix=3.
                for (Mp3Info mp3Info : mp3Infos) {
                    inputs += " -i \"" + mp3Info.getUrl() + "\"";
                    adelays += String.format(adelayFormat,
                            index, (int) delayTime, (int) delayTime, index);
                    mixFiles += ("[a" + index + "]");
                    index++;
                    delayTime += mp3Info.getDuration();
                }
                // With an empty list only the base input remains, and the graph is [0]amix=1.
                String commandFinal = inputs
                        + " -filter_complex " + adelays + mixFiles
                        + "amix=" + (index) + " " + outputPath;

                command = commandFinal;
                executeAsync(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String executeOutput) {
                        if (listener != null) listener.onResult(returnCode, executeOutput);
                    }
                }, command);
            }
        }
    };

}
