/*
 * Runs one decode in a fixed order: check the source, probe its length, check free space, register
 * progress, extract, then check the output. Each failure stops the run with a single onRunError.
 * Success ends with a full progress report followed by onRunComplete. Every call carries decodeId,
 * so one listener can tell several runs apart.
 */
package com.galdarex.fishes.bl.tts;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.util.AudioPlayer;

import java.io.File;

/**
 * Decodes a background-music file into the raw PCM the mix threads read (16 kHz, mono, 16-bit
 * little-endian, no header) on the thread that runs it, and reports progress, the finished PCM
 * file or an error to its listener.
 */
public class DecodeRunnable implements Runnable {

    /** The source could not be decoded. */
    public static final int ERR_DECODE = -4;
    /** Not enough free storage for the decoded PCM. */
    public static final int ERR_NO_SPACE = -2;
    /** The source file is missing or empty. */
    public static final int ERR_BAD_FILE = -1;

    public interface OnAudioRunListener {
        /**
         * @param err  ERR_DECODE, ERR_NO_SPACE or ERR_BAD_FILE
         * @param type the decodeId of the failed run
         */
        void onRunError(int err, int type);

        void onRunComplete(String filePath, int decodeId);

        /**
         * @param a            the decodeId of the run
         * @param currentFrame decoded length so far, ms
         * @param totalFrames  length of the source, ms (0 when it cannot be read)
         */
        void onRunProgress(int a, int currentFrame, int totalFrames);
    }

    private final String srcPath;
    private final String pcmPath;
    private final int decodeId;
    private final OnAudioRunListener listener;

    public DecodeRunnable(String srcPath, String pcmPath, int decodeId, OnAudioRunListener listener) {
        this.srcPath = srcPath;
        this.pcmPath = pcmPath;
        this.decodeId = decodeId;
        this.listener = listener;
    }

    @Override
    public void run() {
        File src = new File(srcPath);
        if (!src.isFile() || src.length() == 0) {
            listener.onRunError(ERR_BAD_FILE, decodeId);
            return;
        }
        // Probed before any work because the length both sizes the space check and serves as the
        // total in every progress report. When the length cannot be read it is 0, and the space
        // check then passes.
        final int totalMs = AudioPlayer.probeDuration(srcPath).intValue();
        File pcm = new File(pcmPath);
        File dir = pcm.getAbsoluteFile().getParentFile();
        // Missing parent directories are created first, since File.getUsableSpace reports 0 for a
        // path that does not exist.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // 16 kHz * 2 bytes: 32 bytes of PCM per ms
        if (dir != null && dir.getUsableSpace() < (long) totalMs * 32) {
            // A 60 s track needs 60000 * 32 = 1,920,000 bytes; the long cast keeps long sources
            // from overflowing int.
            listener.onRunError(ERR_NO_SPACE, decodeId);
            return;
        }
        // Registered before the extraction so this run's ffmpeg statistics arrive as progress,
        // with getTime as the current position in ms against totalMs.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                listener.onRunProgress(decodeId, statistics.getTime(), totalMs);
            }
        });
        // no listener: PcmExtractor runs ffmpeg on this thread and returns when it is done
        MediaProcessor.extractPcm(srcPath, pcmPath, null);
        // extractPcm reports no status, so a missing or empty output file is what marks a failed
        // decode.
        if (!pcm.isFile() || pcm.length() == 0) {
            listener.onRunError(ERR_DECODE, decodeId);
            return;
        }
        // Reported as complete before onRunComplete, so a progress display reaches its end even
        // when the last statistic fell short of the total.
        listener.onRunProgress(decodeId, totalMs, totalMs);
        listener.onRunComplete(pcmPath, decodeId);
    }
}
