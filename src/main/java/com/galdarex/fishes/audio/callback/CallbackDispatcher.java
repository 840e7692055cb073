/*
 * Static helpers that take a ResultCallback plus result or failure strings. Every body is empty,
 * so no call ever reaches the callback, and the private constructor blocks instances.
 */
package com.galdarex.fishes.audio.callback;

public final class CallbackDispatcher {
    private CallbackDispatcher() {
    }

    // No-op.
    public static void notifySuccess(ResultCallback callback, String result) {
    }

    // No-op.
    public static void notifyFailed(ResultCallback callback, String error, String failureMessage) {
    }

    // No-op.
    public static void handleFailure(ResultCallback callback, String error, String failureMessage) {
    }

    // No-op.
    public static void dispatchFailed(ResultCallback callback, String failureMessage) {
    }
}
