/*
 * Stand-in for com.tencent.aai.audio.data.AudioRecordDataSource (Tencent Cloud real-time speech recognition SDK, not
 * served here): the microphone as the audio source, 16 kHz mono 16-bit PCM read through android.media.AudioRecord.
 */
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordDataSource {
    public static final int SAMPLE_RATE = 16000;

    /**
     * The flag is only kept, so no audio is ever written out. In the SDK, true saves the recorded
     * audio to files.
     */
    public final boolean saveAudio;
    private volatile AudioRecord record;

    public AudioRecordDataSource(boolean saveAudio) {
        this.saveAudio = saveAudio;
    }

    /** Opens the microphone and starts it; false when it can't be had. */
    public boolean start() {
        int minimum = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minimum <= 0) return false;
        AudioRecord opened = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minimum, 3200));
        if (opened.getState() != AudioRecord.STATE_INITIALIZED) {
            opened.release();
            return false;
        }
        opened.startRecording();
        record = opened;
        return opened.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /** Samples read into buffer; 0 or less once stopped. */
    public int read(short[] buffer, int length) {
        AudioRecord current = record;
        return current == null ? -1 : current.read(buffer, 0, length);
    }

    /** Stops the microphone: a read waiting on it returns. */
    public void stop() {
        AudioRecord current = record;
        if (current != null) {
            try {
                current.stop();
            } catch (RuntimeException ignored) {
                // released already
            }
        }
    }

    public void release() {
        AudioRecord current = record;
        record = null;
        if (current != null) current.release();
    }
}
