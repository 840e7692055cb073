/*
 * Static helpers that take a PlaybackListener with a position and a total. Both bodies are empty,
 * so no listener method is ever called.
 */
package com.galdarex.fishes.audio.callback;

public final class PositionDispatcher {
    private PositionDispatcher() {
    }

    // No-op.
    public static void dispatchStart(PlaybackListener listener, int curPos, int totalTime) {
    }

    // No-op.
    public static void dispatchProgress(PlaybackListener listener, int curPos, int totalTime) {
    }
}
