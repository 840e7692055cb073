/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread into a WAV file. It
 * writes a header with a zero data length first and rewrites it with the real byte count once the
 * read loop ends. Callbacks run on the main looper: onStart once capture begins, onSample about
 * every 100 ms, and onFinished exactly once with the file and an error text or null. stop() may be
 * called from any thread; the volatile flag and the published AudioRecord are how it reaches the
 * recording thread.
 */
package com.galdarex.fishes.ui.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final class AudioRecorder {
    interface RecordCallback {
        void onStart();

        void onSample(short peak);

        void onFinished(File file, String error);
    }

    private final File outputFile;
    private final RecordCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both fields are written and read by the caller's thread and the recording thread, hence
     * volatile.
     */
    private volatile boolean stopRequested;
    private volatile AudioRecord audioRecord;

    AudioRecorder(File outputFile, RecordCallback callback) {
        this.outputFile = outputFile;
        this.callback = callback;
    }

    void start() {
        new Thread(this::recordAudio, "local-recording").start();
    }

    void stop() {
        stopRequested = true;
        // Copied to a local because the recording thread may clear the field at any moment;
        // stopping the record unblocks a pending read().
        AudioRecord record = audioRecord;
        if (record != null) {
            try {
                record.stop();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void recordAudio() {
        long size = 0;
        AudioRecord record = null;
        String error = null;
        try {
            int minimum = AudioRecord.getMinBufferSize(
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );
            // getMinBufferSize reports failure with a negative error code, so anything not
            // positive means the format cannot be captured.
            if (minimum <= 0) {
                throw new IOException("Microphone unavailable");
            }
            record = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minimum, 4096)
            );
            // Published before the state check so a concurrent stop() can reach it; the finally
            // block clears and releases it on every path.
            audioRecord = record;
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("Microphone unavailable");
            }
            // If stop() came first, capture never starts and the loop is skipped, so size stays 0
            // and the file ends up deleted.
            if (!stopRequested) {
                record.startRecording();
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IOException("Cannot start microphone");
                }
            }
            try (RandomAccessFile output = new RandomAccessFile(outputFile, "rw")) {
                output.setLength(0);
                // Placeholder header with a data length of 0, overwritten after the loop.
                com.galdarex.codec.WavFileWriter.writeWavHeader(output, 0, 1, 16000, 16);
                if (!stopRequested) {
                    mainHandler.post(callback::onStart);
                }
                byte[] buffer = new byte[4096];
                long lastLevelAt = 0;
                while (!stopRequested) {
                    int length = record.read(buffer, 0, buffer.length);
                    if (length <= 0) {
                        if (stopRequested) {
                            break;
                        }
                        throw new IOException("Microphone read failed");
                    }
                    // An odd byte count would split a 16-bit sample.
                    if ((length & 1) != 0) {
                        throw new IOException("Invalid sample count");
                    }
                    // Keeps the running total under 0xffffff00 bytes so it fits the 32-bit length
                    // written into the header later.
                    if (size > 0xffffff00L - length) {
                        throw new IOException("Recording is too large");
                    }
                    output.write(buffer, 0, length);
                    size += length;
                    if (SystemClock.elapsedRealtime() - lastLevelAt > 100) {
                        // Little-endian assembly of the buffer's first sample: bytes 0x34, 0x12
                        // give 0x1234; the high byte keeps its sign.
                        short peak = (short) ((buffer[0] & 0xff) | (buffer[1] << 8));
                        mainHandler.post(() -> reportLevel(peak));
                        lastLevelAt = SystemClock.elapsedRealtime();
                    }
                }
                // Returning to offset 0 replaces the placeholder header with the final data
                // length.
                output.seek(0);
                com.galdarex.codec.WavFileWriter.writeWavHeader(output, (int) size, 1, 16000, 16);
                output.getFD().sync();
            }
        } catch (Exception e) {
            error = e.getMessage();
        } finally {
            // Cleared before release so stop() cannot touch a released record.
            audioRecord = null;
            if (record != null) {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                }
                record.release();
            }
        }
        // An empty recording is treated as a failure: the file is removed and the too-short
        // message becomes the error.
        if (error != null || size == 0) {
            outputFile.delete();
            if (error == null) {
                error = "录音过短，请重试";
            }
        }
        String finalError = error;
        mainHandler.post(() -> reportResult(finalError));
    }

    private void reportLevel(short sample) {
        callback.onSample(sample);
    }

    private void reportResult(String error) {
        callback.onFinished(outputFile, error);
    }
}
