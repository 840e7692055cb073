/*
 * Stand-in for com.baidu.speech.EventManagerFactory (Baidu cloud speech SDK, a service that can't be had
 * here). Its recognizer answers "asr.start" with an "asr.finish" event whose JSON carries error 2
 * ("speech service is not available"), then "asr.exit"; "asr.stop" and "asr.cancel" answer "asr.exit".
 */
package com.baidu.speech;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new UnavailableRecognizer();
    }

    private static final class UnavailableRecognizer implements EventManager {
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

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
                emit("asr.finish", "{\"error\":2,\"sub_error\":2100,\"desc\":\"speech service is not available\"}");
                emit("asr.exit", "{}");
            } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
                emit("asr.exit", "{}");
            }
        }

        private void emit(String name, String json) {
            for (EventListener listener : listeners) listener.onEvent(name, json, null, 0, 0);
        }
    }
}
