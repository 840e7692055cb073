/*
 * Stand-in for tech.oom.idealrecorder.IdealRecorder (not served by Maven Central): records from the
 * microphone through android.media.AudioRecord with the config given, writes the samples as headerless PCM
 * to the record file path (its callers name it .pcm and read it as such) and hands each buffer read to the
 * status listener on the main thread; it stops on stop() or after the maximum record time.
 */
package tech.oom.idealrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class IdealRecorder {
    public static final int ERROR_NO_MICROPHONE = 1;
    public static final int ERROR_WRITE_FILE = 2;

    public static final class RecordConfig {
        public final int audioSource;
        public final int sampleRate;
        public final int channelConfig;
        public final int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }

    private static final IdealRecorder INSTANCE = new IdealRecorder();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String recordFilePath;
    private RecordConfig config;
    private int maxRecordTime = Integer.MAX_VALUE;
    private int volumeInterval;
    private StatusListener statusListener;
    private volatile boolean stopRequested;
    private volatile Thread worker;
    private volatile AudioRecord current;

    private IdealRecorder() {
    }

    public static IdealRecorder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public IdealRecorder setRecordFilePath(String path) {
        this.recordFilePath = path;
        return this;
    }

    public IdealRecorder setRecordConfig(RecordConfig config) {
        this.config = config;
        return this;
    }

    public IdealRecorder setMaxRecordTime(int millis) {
        this.maxRecordTime = millis;
        return this;
    }

    /**
     * The interval is stored but never read, so no volume events are sent; IdealRecorder uses it
     * to space its onVoiceVolume callbacks.
     */
    public IdealRecorder setVolumeInterval(int millis) {
        this.volumeInterval = millis;
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener listener) {
        this.statusListener = listener;
        return this;
    }

    /** Starts recording on a thread of its own; false when a recording is still running. */
    public boolean start() {
        if (worker != null) {
            return false;
        }
        stopRequested = false;
        Thread thread = new Thread(() -> record(config, recordFilePath, statusListener, maxRecordTime), "idealrecorder");
        worker = thread;
        thread.start();
        return true;
    }

    /** Ends the recording: a read waiting on the microphone returns. */
    public void stop() {
        stopRequested = true;
        AudioRecord record = current;
        if (record != null) {
            try {
                record.stop();
            } catch (RuntimeException ignored) {
                // already released by the recording thread
            }
        }
    }

    private void record(RecordConfig config, String path, StatusListener listener, int maxMillis) {
        int channels = config.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int minimum = AudioRecord.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat);
        AudioRecord record = minimum <= 0 ? null : new AudioRecord(config.audioSource, config.sampleRate,
                config.channelConfig, config.audioFormat, Math.max(minimum, 4096));
        try {
            if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                report(listener, l -> l.onRecordError(ERROR_NO_MICROPHONE, "no microphone"));
                return;
            }
            current = record;
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                report(listener, l -> l.onRecordError(ERROR_NO_MICROPHONE, "no microphone"));
                return;
            }
            report(listener, StatusListener::onStartRecording);
            long maxSamples = (long) maxMillis * config.sampleRate * channels / 1000;
            long samples = 0;
            short[] buffer = new short[Math.max(minimum, 4096) / 2];
            byte[] bytes = new byte[buffer.length * 2];
            try (OutputStream out = new FileOutputStream(path)) {
                while (!stopRequested && samples < maxSamples) {
                    int length = record.read(buffer, 0, (int) Math.min(buffer.length, maxSamples - samples));
                    if (length <= 0) {
                        break;
                    }
                    for (int i = 0; i < length; i++) {
                        bytes[2 * i] = (byte) buffer[i];
                        bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                    }
                    out.write(bytes, 0, length * 2);
                    samples += length;
                    short[] data = java.util.Arrays.copyOf(buffer, length);
                    report(listener, l -> l.onRecordData(data, data.length));
                }
            } catch (IOException e) {
                report(listener, l -> l.onRecordError(ERROR_WRITE_FILE, e.getMessage()));
            }
        } finally {
            current = null;
            if (record != null) {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    record.stop();
                }
                record.release();
            }
            worker = null;
            report(listener, StatusListener::onStopRecording);
        }
    }

    private void report(StatusListener listener, java.util.function.Consumer<StatusListener> event) {
        if (listener != null) {
            mainHandler.post(() -> event.accept(listener));
        }
    }
}
