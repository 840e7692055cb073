/*
 * Static helpers, one per RecognitionCallback method, each taking the callback as an extra first
 * argument. Every body is empty, so a call has no effect and the callback passed in is never
 * invoked.
 */
package com.galdarex.fishes.util;

import com.tencent.aai.model.AudioRecognizeRequest;

// Default no-op implementations of the RecognitionCallback methods.
public final class RecognitionCallbacks {

    public static void notifyStartRecord(RecordTranslateManager.RecognitionCallback callback, AudioRecognizeRequest request) {
    }

    public static void notifyStopRecord(RecordTranslateManager.RecognitionCallback callback, AudioRecognizeRequest request) {
    }

    public static void notifyResult(RecordTranslateManager.RecognitionCallback callback, String result) {
    }

    public static void notifyComplete(RecordTranslateManager.RecognitionCallback callback) {
    }

    public static void notifyError(RecordTranslateManager.RecognitionCallback callback, String message) {
    }
}
