/*
 * Stand-in for com.tencent.aai.AAIClient (Tencent Cloud real-time speech recognition SDK; the cloud recogniser can't be
 * had here). It recognises on this machine instead (speech.LocalSpeech: Debian's pocketsphinx, US English only): a
 * recognition records the request's microphone on a thread of its own until stopped, then reports each utterance
 * pocketsphinx finds in the recording (onSegmentSuccess, in order) and onSuccess with the whole text. Cancel and
 * release end it without results. No microphone or no recogniser: onFailure.
 */
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AAIClient {
    public static final String UNAVAILABLE = "speech recognition service is not available";

    private final int appId;
    private final int projectId;
    private final String secretId;
    private final LocalCredentialProvider credentialProvider;
    private volatile Session session;

    /**
     * The ids, secretId and credentials are only stored, and nothing authenticates. The SDK uses
     * them to sign its requests to the cloud recogniser.
     */
    public AAIClient(Context context, int appId, int projectId, String secretId,
                     LocalCredentialProvider credentialProvider) {
        this.appId = appId;
        this.projectId = projectId;
        this.secretId = secretId;
        this.credentialProvider = credentialProvider;
    }

    /**
     * The configuration argument is ignored here. In the SDK it tunes things such as silence
     * detection.
     */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener,
                                    AudioRecognizeConfiguration configuration) {
        AudioRecordDataSource source = request.getPcmAudioDataSource();
        if (!speech.LocalSpeech.available() || source == null || !source.start()) {
            if (source != null) source.release();
            if (resultListener != null) {
                resultListener.onFailure(request, new ClientException(-1, UNAVAILABLE), null, UNAVAILABLE);
            }
            return;
        }
        Session started = new Session(request, source, resultListener, stateListener);
        session = started;
        new Thread(started::run, "aai-recognition").start();
    }

    public void stopAudioRecognize() {
        Session current = session;
        if (current != null) current.source.stop();
    }

    public void cancelAudioRecognize() {
        Session current = session;
        session = null;
        if (current != null) {
            current.cancelled = true;
            current.source.stop();
        }
    }

    public void release() {
        cancelAudioRecognize();
    }

    private static final class Session {
        final AudioRecognizeRequest request;
        final AudioRecordDataSource source;
        final AudioRecognizeResultListener results;
        final AudioRecognizeStateListener states;
        volatile boolean cancelled;

        Session(AudioRecognizeRequest request, AudioRecordDataSource source, AudioRecognizeResultListener results,
                AudioRecognizeStateListener states) {
            this.request = request;
            this.source = source;
            this.results = results;
            this.states = states;
        }

        void run() {
            if (states != null) states.onStartRecord(request);
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            short[] chunk = new short[AudioRecordDataSource.SAMPLE_RATE / 10];
            try {
                int n;
                while (!cancelled && (n = source.read(chunk, chunk.length)) > 0) {
                    for (int i = 0; i < n; i++) {
                        audio.write(chunk[i] & 0xff);
                        audio.write((chunk[i] >> 8) & 0xff);
                    }
                }
                source.release();
                if (cancelled) return;
                if (states != null) states.onStopRecord(request);
                byte[] pcm = audio.toByteArray();
                StringBuilder text = new StringBuilder();
                int seq = 0;
                // Segments arrive only after recording ends, never while the user speaks. The SDK
                // streams partial results through onSliceSuccess as audio is sent.
                for (String line : speech.LocalSpeech.transcribePcm(pcm, pcm.length).split("\n")) {
                    if (line.trim().isEmpty() || cancelled) continue;
                    text.append(line.trim()).append(' ');
                    if (results != null) results.onSegmentSuccess(request, new AudioRecognizeResult(line.trim()), seq++);
                }
                if (!cancelled && results != null) results.onSuccess(request, text.toString().trim());
            } catch (IOException e) {
                source.release();
                if (!cancelled && results != null) {
                    results.onFailure(request, new ClientException(-2, e.getMessage()), null, e.getMessage());
                }
            }
        }
    }
}
