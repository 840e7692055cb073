/*
 * Builds and runs the ffmpeg command for a speech-only work on a background thread. The static
 * helpers inputArgs, speechChain, trackSeconds, num and finish are package-visible, and
 * WorkSaveThread reuses them to build its speech half and to run its command. The path runs from
 * the constructor's layout values, through run, which assembles the filter graph, to finish, which
 * executes it and calls back onSuccess or onFailed on this worker thread.
 */
package com.galdarex.fishes.bl.tts;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.Locale;

import lib.base.util.wav.mix.AddBgmCallback;
import lib.log.core.Logger;

/**
 * Writes the work without background music: the speech is repeated loopTimes times with
 * intervalSec of silence between the passes, leadSec of silence before the first and tailSec after
 * the last, at the text volume. Runs ffmpeg on its own thread; the output is raw PCM (16 kHz,
 * mono, 16-bit little-endian) as the settings screen plays and saves it.
 */
public class WorkSaveNoBgmThread extends Thread {

    /**
     * Converts any input to 16 kHz mono s16 before other filters run, so the sample counts in
     * speechChain hold and both inputs of a mix match.
     */
    static final String PCM_FORMAT = "aformat=sample_fmts=s16:sample_rates=16000:channel_layouts=mono";
    /**
     * Writes headerless PCM with the same rate and layout as PCM_FORMAT; -y overwrites an existing
     * output file.
     */
    static final String PCM_OUTPUT = " -acodec pcm_s16le -f s16le -ar 16000 -ac 1 -y ";

    private final String speechPath;
    private final int loopTimes;
    private final int intervalSec;
    private final int leadSec;
    private final int tailSec;
    private final String outPath;
    private final int speechMs;
    private final float textVolume;
    /**
     * Not final because startMix replaces the callback given to the constructor.
     */
    private AddBgmCallback callback;

    /**
     * @param speechPath  the synthesized speech
     * @param intervalSec silence between two passes
     * @param leadSec     silence before the first pass
     * @param tailSec     silence after the last pass
     * @param speechMs    length of the speech, ms
     * @param textVolume  volume factor of the speech, 1.0 = unchanged
     */
    public WorkSaveNoBgmThread(String speechPath, int loopTimes, int intervalSec, int leadSec, int tailSec,
                               String outPath, AddBgmCallback callback, int speechMs, float textVolume) {
        this.speechPath = speechPath;
        this.loopTimes = loopTimes;
        this.intervalSec = intervalSec;
        this.leadSec = leadSec;
        this.tailSec = tailSec;
        this.outPath = outPath;
        this.callback = callback;
        this.speechMs = speechMs;
        this.textVolume = textVolume;
    }

    /**
     * Sets the callback and starts the thread; like any Thread it can be started only once, so a
     * second call throws IllegalThreadStateException.
     */
    public void startMix(AddBgmCallback callback) {
        this.callback = callback;
        start();
    }

    @Override
    public void run() {
        // The single input is [0:a]; the laid-out speech is labelled [fg] and is the only stream
        // mapped to the output.
        String command = inputArgs(speechPath)
                + " -filter_complex " + speechChain("[0:a]", textVolume, loopTimes, intervalSec, leadSec, tailSec, speechMs) + "[fg]"
                + " -map [fg]" + PCM_OUTPUT + "\"" + outPath + "\"";
        finish(command, outPath, callback);
    }

    /** "-i path", read as raw 16 kHz mono s16le when the file is a .pcm, else probed by ffmpeg. */
    static String inputArgs(String path) {
        // Raw PCM has no header, so its format must be given before -i; other files are left for
        // ffmpeg to probe. The path is quoted so spaces in it stay one argument.
        String raw = path.toLowerCase(Locale.US).endsWith(".pcm") ? " -f s16le -ar 16000 -ac 1" : "";
        return raw + " -i \"" + path + "\"";
    }

    /** Whole length of the speech track in seconds: lead, the passes with their gaps, tail. */
    static double trackSeconds(int loopTimes, int intervalSec, int leadSec, int tailSec, int speechMs) {
        // Each pass but the last is followed by a gap. Example: lead 1, three passes of 4500 ms,
        // gap 2, tail 1 gives 1 + 13.5 + 4 + 1 = 19.5 s.
        return leadSec + loopTimes * (speechMs / 1000.0) + (loopTimes - 1) * intervalSec + tailSec;
    }

    /**
     * The filter chain that lays out the speech: each pass is padded with the gap and looped,
     * then delayed by the lead and padded / cut to the whole track length.
     */
    static String speechChain(String input, float volume, int loopTimes, int intervalSec, int leadSec, int tailSec, int speechMs) {
        StringBuilder chain = new StringBuilder(input).append(PCM_FORMAT)
                .append(",volume=").append(num(volume));
        // With one pass there is nothing to loop. apad adds the gap after the speech, so each
        // looped block is speech plus gap.
        if (loopTimes > 1) {
            if (intervalSec > 0) {
                chain.append(",apad=pad_dur=").append(intervalSec);
            }
            // At 16 kHz there are 16 samples per millisecond. Example: 4500 ms and a 2 s gap give
            // 72000 + 32000 = 104000 samples per pass; loop=2 then plays that block three times in
            // all.
            long passSamples = (long) speechMs * 16 + intervalSec * 16000L;
            chain.append(",aloop=loop=").append(loopTimes - 1).append(":size=").append(passSamples);
        }
        if (leadSec > 0) {
            // adelay takes milliseconds, and all=1 delays every channel.
            chain.append(",adelay=delays=").append(leadSec * 1000).append(":all=1");
        }
        String total = num(trackSeconds(loopTimes, intervalSec, leadSec, tailSec, speechMs));
        // The looped stream ends with a full gap after the last pass, and the lead adds to its
        // length. Padding to the whole length and then trimming to it gives exactly trackSeconds,
        // so the last gap is cut back to the tail.
        chain.append(",apad=whole_dur=").append(total).append(",atrim=end=").append(total);
        return chain.toString();
    }

    static String num(double value) {
        // Locale.US keeps a decimal point rather than a comma in the filter arguments, whatever
        // the device locale is; three decimals is millisecond precision.
        return String.format(Locale.US, "%.3f", value);
    }

    /** Runs the command on this thread and reports whether the output was written. */
    static void finish(String command, String outPath, AddBgmCallback callback) {
        Logger.log(command);
        File out = new File(outPath);
        File dir = out.getAbsoluteFile().getParentFile();
        // ffmpeg does not create missing directories, so the output's parent is made first.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        int returnCode = FFmpeg.execute(command);
        // A zero return code alone is not trusted; the output must also exist and hold bytes
        // before success is reported.
        if (returnCode == 0 && out.isFile() && out.length() > 0) {
            callback.onSuccess();
        } else {
            Logger.log("mix failed, returnCode==" + returnCode + " " + FFmpeg.getLastCommandOutput());
            callback.onFailed();
        }
    }
}
