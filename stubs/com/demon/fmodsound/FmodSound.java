/*
 * Stand-in for com.demon.fmodsound.FmodSound (voice effects on the native FMOD engine, which can't be had
 * here). Each effect type the voice-change screen names (1-11, its grid order: funny, uncle, loli, robot,
 * ethereal, mixed, horror, minion, square, valley, hall) is made with Debian's ffmpeg audio filters. Saving
 * writes the effect to the output file; preview renders it to a temporary file and plays it (there is no
 * speaker here: it lasts as long as the clip) until its token is cancelled. Both answer 0 on success, -1
 * when the token is not claimed or ffmpeg fails.
 */
package com.demon.fmodsound;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class FmodSound {
    public static final FmodSound INSTANCE = new FmodSound();
    public static final int UNAVAILABLE = -1;

    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static final String[] EFFECTS = {
            pitch(1.5, false),                                        // 1 搞笑: faster and higher
            pitch(0.8, true),                                         // 2 大叔
            pitch(1.4, true),                                         // 3 萝莉
            "afftfilt=real='hypot(re,im)*sin(0)':imag='hypot(re,im)*cos(0)':win_size=512:overlap=0.75", // 4 机器人
            "aecho=0.8:0.9:500:0.3",                                  // 5 空灵
            "chorus=0.5:0.9:50|60|40:0.4|0.32|0.3:0.25|0.4|0.3:2|2.3|1.3", // 6 混合
            pitch(0.7, true) + ",tremolo=f=5:d=0.6",                  // 7 恐怖
            pitch(1.8, true),                                         // 8 小黄人
            "aecho=0.8:0.7:300|600:0.25|0.2",                         // 9 广场
            "aecho=0.8:0.7:1000:0.4",                                 // 10 山谷
            "aecho=0.8:0.88:60|120:0.4|0.3",                          // 11 礼堂
    };

    private final Set<Long> claimed = new HashSet<>();

    private FmodSound() {
    }

    private static String pitch(double factor, boolean keepTempo) {
        String filter = "aresample=44100,asetrate=" + Math.round(44100 * factor) + ",aresample=44100";
        return keepTempo ? filter + ",atempo=" + String.format(java.util.Locale.ROOT, "%.4f", 1 / factor) : filter;
    }

    public synchronized void claimPreview(long token) {
        claimed.add(token);
    }

    public synchronized void cancelPreview(long token) {
        claimed.remove(token);
    }

    private synchronized boolean isClaimed(long token) {
        return claimed.contains(token);
    }

    /** Plays path with effect type for a claimed token; 0 on success. */
    public int playPreview(String path, int type, long token) {
        File rendered;
        try {
            rendered = File.createTempFile("fmod-preview", ".wav");
        } catch (IOException e) {
            return UNAVAILABLE;
        }
        try {
            if (render(path, type, rendered.getPath(), token) != 0) return UNAVAILABLE;
            long end = System.currentTimeMillis() + Math.max(0, (rendered.length() - 44) * 1000 / (44100 * 2 * 2));
            while (System.currentTimeMillis() < end && isClaimed(token)) {
                Thread.sleep(50);
            }
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return UNAVAILABLE;
        } finally {
            rendered.delete();
        }
    }

    /** Writes path with effect type to output for a claimed token; 0 on success. */
    public int saveOwned(String path, int type, String output, long token) {
        return render(path, type, output, token);
    }

    private int render(String path, int type, String output, long token) {
        if (!isClaimed(token) || type < 1 || type > EFFECTS.length) return UNAVAILABLE;
        try {
            Process process = new ProcessBuilder(FFMPEG, "-v", "error", "-y", "-i", path, "-af", EFFECTS[type - 1],
                    "-ac", "2", "-ar", "44100", "-c:a", "pcm_s16le", output)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            return process.waitFor() == 0 && isClaimed(token) ? 0 : UNAVAILABLE;
        } catch (IOException e) {
            return UNAVAILABLE;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return UNAVAILABLE;
        }
    }
}
