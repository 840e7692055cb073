/*
 * Caches one recognizer per app id and hands out a single lazily created speech EventManager that
 * all of them share.
 */
package com.baidu.translate.asr.recognizer;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.HashMap;
import java.util.Map;

public class RecognizerRegistry {
    private static EventManager eventManager = null;
    private static Map<String, BaseRecognizer> recognizers = new HashMap();

    /**
     * Returns null for an empty app id. Otherwise it reuses the cached instance and replaces its
     * params with the given object, so the latest caller's settings apply; the context is used
     * only when a new recognizer is created.
     */
    public static BaseRecognizer getRecognizer(Context context, RecognizeParams params) {
        if (TextUtils.isEmpty(params.appId)) {
            return null;
        }
        BaseRecognizer recognizer = recognizers.get(params.appId);
        if (recognizer == null) {
            recognizer = new BaiduRecognizer(context);
        }
        recognizer.setParams(params);
        recognizers.put(params.appId, recognizer);
        return recognizer;
    }

    /**
     * Created on the first call with that call's context and never reset, not even by releaseAll.
     */
    static EventManager getEventManager(Context context) {
        if (eventManager == null) {
            eventManager = EventManagerFactory.create(context, "asr");
        }
        return eventManager;
    }

    /**
     * Releases each cached recognizer, which closes the database once per recognizer, then empties
     * the cache; the shared EventManager is kept.
     */
    public static void releaseAll() {
        for (Map.Entry<String, BaseRecognizer> entry : recognizers.entrySet()) {
            entry.getValue().release();
        }
        recognizers.clear();
    }
}
