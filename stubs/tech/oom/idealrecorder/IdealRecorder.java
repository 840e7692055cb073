/*
 * Stand-in for tech.oom.idealrecorder.IdealRecorder (not served by Maven Central). The microphone is a
 * device that can't be had here: start() reports a record error (code 1, "no microphone") and the stop to
 * the status listener, and no data; the settings are kept.
 */
package tech.oom.idealrecorder;

import android.content.Context;

public final class IdealRecorder {
    public static final int ERROR_NO_MICROPHONE = 1;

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

    private Context context;
    private String recordFilePath;
    private RecordConfig config;
    private int maxRecordTime;
    private int volumeInterval;
    private StatusListener statusListener;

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

    public IdealRecorder setVolumeInterval(int millis) {
        this.volumeInterval = millis;
        return this;
    }

    public IdealRecorder setStatusListener(StatusListener listener) {
        this.statusListener = listener;
        return this;
    }

    public boolean start() {
        if (statusListener != null) {
            statusListener.onRecordError(ERROR_NO_MICROPHONE, "no microphone");
            statusListener.onStopRecording();
        }
        return false;
    }

    public void stop() {
    }
}
