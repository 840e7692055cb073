/*
 * Builds one ffmpeg command with two inputs, the speech as [0:a] and the music as [1:a]. The
 * speech chain comes from WorkSaveNoBgmThread.speechChain, with the same timing as the work
 * without music. The music chain is built here: it is looped or left as it is, then given a fixed
 * or ducked volume. amix joins the two, and WorkSaveNoBgmThread.finish runs the command and
 * reports to the callback on this worker thread.
 */
package com.galdarex.fishes.bl.tts;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import lib.base.util.wav.mix.AddBgmCallback;
import text.util.chars.StringUtil;

/**
 * Writes the work with background music: the speech is laid out as WorkSaveNoBgmThread does
 * (lead, passes with gaps, tail) and mixed over the music. The music loops under the whole speech
 * track, or, when the text loops to the end of the music, plays once and sets the length. While
 * the speech plays the music can be lowered. Runs ffmpeg on its own thread; the output is raw PCM
 * (16 kHz, mono, 16-bit little-endian).
 */
public class WorkSaveThread extends Thread {

    /* 配音时背景音乐降低到的比例 */
    private static final float DUCK_RATIO = 0.28f;

    private final String speechPath;
    private final String bgmPath;
    private final Integer bgmResId;
    private final int loopTimes;
    private final int intervalSec;
    private final int leadSec;
    private final int tailSec;
    private final String outPath;
    private final float bgmVolume;
    private final float textVolume;
    private final int speechMs;
    private final boolean decreaseVolume;
    private final boolean playToEnd;
    private AddBgmCallback callback;

    /**
     * @param bgmPath        the music file (.pcm files are read as raw 16 kHz mono s16le); when
     *                       empty the raw resource bgmResId is used
     * @param intervalSec    silence between two passes
     * @param leadSec        silence before the first pass
     * @param tailSec        silence after the last pass
     * @param bgmVolume      volume factor of the music, 1.0 = unchanged
     * @param textVolume     volume factor of the speech
     * @param speechMs       length of the speech, ms
     * @param decreaseVolume lower the music while the speech plays
     * @param playToEnd      the text loops to the end of the music: the music is not looped and
     *                       the work lasts as long as the longer of music and speech track
     */
    public WorkSaveThread(String speechPath, String bgmPath, Integer bgmResId, int loopTimes, int intervalSec,
                          int leadSec, int tailSec, String outPath, float bgmVolume, float textVolume,
                          AddBgmCallback callback, int speechMs, boolean decreaseVolume, boolean playToEnd) {
        this.speechPath = speechPath;
        this.bgmPath = bgmPath;
        this.bgmResId = bgmResId;
        this.loopTimes = loopTimes;
        this.intervalSec = intervalSec;
        this.leadSec = leadSec;
        this.tailSec = tailSec;
        this.outPath = outPath;
        this.bgmVolume = bgmVolume;
        this.textVolume = textVolume;
        this.callback = callback;
        this.speechMs = speechMs;
        this.decreaseVolume = decreaseVolume;
        this.playToEnd = playToEnd;
    }

    public void startMix(AddBgmCallback callback) {
        this.callback = callback;
        start();
    }

    @Override
    public void run() {
        String music = bgmPath;
        // With no music path, the raw resource is copied into the voice data directory as
        // "bgm_raw_<id>". ffmpeg cannot read app resources, and the copy has no .pcm ending, so
        // its format is probed.
        if (StringUtil.isEmptyText(music)) {
            // the built-in music is a raw resource; ffmpeg reads it from a copy
            String name = "bgm_raw_" + bgmResId;
            FileUtil.copyRawResource(MyApplication.getInstance(), bgmResId, name, PathConfig.voiceDataDirPath());
            music = PathConfig.voiceDataDirPath() + name;
        }

        // The music is brought to the same format as the speech so amix gets matching streams.
        StringBuilder bg = new StringBuilder("[1:a]").append(WorkSaveNoBgmThread.PCM_FORMAT);
        if (!playToEnd) {
            // loop=-1 repeats the music without end; the mix still ends because amix takes its
            // length from the speech track (duration=first).
            bg.append(",aloop=loop=-1:size=2e+09");
        }
        String volume = WorkSaveNoBgmThread.num(bgmVolume);
        if (decreaseVolume) {
            // between(t,start,end) for every pass of the speech, joined with "+"
            StringBuilder ranges = new StringBuilder();
            // Each pass starts passSec after the one before it. Example: lead 1, 4500 ms of
            // speech, gap 2, two passes give between(t,1.000,5.500)+between(t,7.500,12.000).
            double passSec = speechMs / 1000.0 + intervalSec;
            for (int i = 0; i < loopTimes; i++) {
                double start = leadSec + i * passSec;
                if (ranges.length() > 0) {
                    ranges.append('+');
                }
                // The commas inside the expression are escaped so the filtergraph parser does not
                // read them as filter separators.
                ranges.append("between(t\\,").append(WorkSaveNoBgmThread.num(start)).append("\\,")
                        .append(WorkSaveNoBgmThread.num(start + speechMs / 1000.0)).append(')');
            }
            // The sum of the between terms is non-zero only inside a pass, so if picks bgmVolume ×
            // 0.28 there (0.280 for volume 1.0) and bgmVolume elsewhere. eval=frame evaluates the
            // expression again for every frame.
            bg.append(",volume=volume=if(").append(ranges).append("\\,")
                    .append(WorkSaveNoBgmThread.num(bgmVolume * DUCK_RATIO)).append("\\,").append(volume)
                    .append("):eval=frame");
        } else {
            bg.append(",volume=").append(volume);
        }

        // The order of the two inputArgs fixes the labels: speech is input 0 and music is input 1.
        String command = WorkSaveNoBgmThread.inputArgs(speechPath) + WorkSaveNoBgmThread.inputArgs(music)
                + " -filter_complex "
                + WorkSaveNoBgmThread.speechChain("[0:a]", textVolume, loopTimes, intervalSec, leadSec, tailSec, speechMs) + "[fg];"
                + bg + "[bg];"
                + "[fg][bg]amix=inputs=2:duration=" + (playToEnd ? "longest" : "first") + ":dropout_transition=0:normalize=0[out]"
                + " -map [out]" + WorkSaveNoBgmThread.PCM_OUTPUT + "\"" + outPath + "\"";
        // Runs on this thread; the callback fires here, not on the main thread.
        WorkSaveNoBgmThread.finish(command, outPath, callback);
    }
}
