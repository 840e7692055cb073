/*
 * Stand-in for com.baidu.speech.EventManagerFactory (Baidu cloud speech translation SDK; the cloud recogniser and
 * the translation service can't be had here). Its "asr" manager recognises on this machine instead
 * (speech.LocalSpeech: Debian's pocketsphinx, US English only): "asr.start" records the microphone (16 kHz mono
 * 16-bit PCM through android.media.AudioRecord) on a thread of its own; "asr.stop" ends the recording, which is then
 * recognised and answered with an "asr.partial" event of result_type "third_result" (the service's reply as data:
 * from, to and trans_result [{src, dst}]), then "asr.finish" (error 0) and "asr.exit". Machine translation is a plain
 * stand-in: no Debian package translates the pair, so dst is the recognised text marked "[untranslated]".
 * Nothing recognised: "asr.finish" with error 7 (no match); no microphone or no recogniser: error 3 / error 2.
 * "asr.cancel" ends the recording without results.
 */
package com.baidu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new LocalRecognizer();
    }

    private static final class LocalRecognizer implements EventManager {
        private static final int SAMPLE_RATE = 16000;
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private volatile Session session;

        @Override
        public void registerListener(EventListener listener) {
            if (listener != null && !listeners.contains(listener)) listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                cancel();
                start(params);
            } else if ("asr.stop".equals(name)) {
                Session current = session;
                if (current != null) current.stopRecording();
            } else if ("asr.cancel".equals(name)) {
                cancel();
                emit("asr.exit", "{}", null);
            }
        }

        private void cancel() {
            Session current = session;
            session = null;
            if (current != null) {
                current.cancelled = true;
                current.stopRecording();
            }
        }

        private void start(String params) {
            String from = "";
            String to = "";
            try {
                JSONObject pam = new JSONObject(new JSONObject(params).optString("decoder-server.pam", "{}"));
                from = pam.optString("from");
                to = pam.optString("to");
            } catch (JSONException | NullPointerException ignored) {
                // no languages given
            }
            if (!speech.LocalSpeech.available()) {
                finish(2, 2100, "speech recognizer is not available");
                return;
            }
            int minimum = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = minimum <= 0 ? null : new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minimum, 3200));
            if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) record.startRecording();
            if (record == null || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                if (record != null) record.release();
                finish(3, 3101, "microphone is not available");
                return;
            }
            Session started = new Session(record, from, to);
            session = started;
            new Thread(started::run, "asr-recording").start();
        }

        private void finish(int error, int subError, String desc) {
            emit("asr.finish", "{\"error\":" + error + ",\"sub_error\":" + subError + ",\"desc\":\"" + desc + "\"}", null);
            emit("asr.exit", "{}", null);
        }

        private void emit(String name, String json, byte[] data) {
            for (EventListener listener : listeners) {
                listener.onEvent(name, json, data, 0, data == null ? 0 : data.length);
            }
        }

        private final class Session {
            final AudioRecord record;
            final String from;
            final String to;
            volatile boolean cancelled;

            Session(AudioRecord record, String from, String to) {
                this.record = record;
                this.from = from;
                this.to = to;
            }

            void stopRecording() {
                try {
                    record.stop();
                } catch (RuntimeException ignored) {
                    // released already
                }
            }

            void run() {
                ByteArrayOutputStream audio = new ByteArrayOutputStream();
                byte[] chunk = new byte[SAMPLE_RATE / 5];
                int n;
                while (!cancelled && (n = record.read(chunk, 0, chunk.length)) > 0) audio.write(chunk, 0, n);
                record.release();
                if (cancelled) return;
                session = null;
                String text;
                try {
                    byte[] pcm = audio.toByteArray();
                    text = speech.LocalSpeech.transcribePcm(pcm, pcm.length).replace('\n', ' ').trim();
                } catch (Exception e) {
                    if (!cancelled) finish(2, 2100, "recognition failed");
                    return;
                }
                if (cancelled) return;
                if (text.isEmpty()) {
                    finish(7, 7001, "no match");
                    return;
                }
                try {
                    JSONObject segment = new JSONObject().put("src", text).put("dst", "[untranslated] " + text);
                    JSONObject reply = new JSONObject().put("from", from).put("to", to)
                            .put("trans_result", new JSONArray().put(segment));
                    emit("asr.partial", "{\"result_type\":\"third_result\",\"error\":0}",
                            reply.toString().getBytes(StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                finish(0, 0, "");
            }
        }
    }
}
