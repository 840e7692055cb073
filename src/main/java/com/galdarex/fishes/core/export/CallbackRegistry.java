/*
 * Tracks at most one outstanding request; ids rise from 1, so a pendingId of 0 means nothing is
 * waiting.
 */
package com.galdarex.fishes.core.export;

import java.util.function.IntConsumer;

/**
 * Holds the one pending request of CloudSaveShare: register hands out a request id, and the first
 * complete for that id runs the listener with the result and clears the request; later
 * completions of the same id (e.g. a timeout after the answer) and completions of older ids do
 * nothing.
 */
public final class CallbackRegistry {
    private int lastId;
    private int pendingId;
    private IntConsumer listener;

    public int register(IntConsumer listener) {
        this.listener = listener;
        // Replaces any pending request: after register returns 1 and then 2, complete(1, r) is
        // ignored and only complete(2, r) runs the second listener.
        pendingId = ++lastId;
        return pendingId;
    }

    public boolean isPending() {
        return pendingId != 0;
    }

    public void complete(int requestId, int result) {
        if (requestId == 0 || requestId != pendingId) {
            return;
        }
        // State is cleared before the listener runs, so the listener may register a new request
        // without that request being wiped.
        IntConsumer current = listener;
        pendingId = 0;
        listener = null;
        current.accept(result);
    }
}
