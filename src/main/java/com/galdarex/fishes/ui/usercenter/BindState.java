/*
 * Hands out increasing tokens for authorization attempts and keeps one busy flag that is shared
 * with the other bind paths. Late callbacks pass their token back, and acquireIfCurrent,
 * releaseIfCurrent and isCurrent compare it with current, which invalidate and a finished attempt
 * reset to 0. No field is synchronized or volatile, so all calls are expected on one thread.
 */
package com.galdarex.fishes.ui.usercenter;

/**
 * Guards the guest-bind screen so only one bind runs at a time. A WeChat authorization gets a
 * token from issueNext; its late callbacks count only while that token is still the current one.
 * SMS and one-tap binds take the lock directly with tryAcquire.
 */
final class BindState {
    /** Token of the pending WeChat attempt, 0 when there is none. */
    private long current;
    /**
     * Only grows, so a dropped token is never issued again; the first token is 1.
     */
    private long lastIssued;
    private boolean active;
    /** Token of the WeChat attempt holding the lock, 0 when another bind holds it. */
    private long owner;

    /** Starts a WeChat attempt; -1 while a bind is running. */
    long issueNext() {
        if (active) {
            return -1L;
        }
        current = ++lastIssued;
        return current;
    }

    boolean isCurrent(long token) {
        // Token 0 never matches, so a cleared current cannot pass as a live attempt.
        return token != 0 && token == current;
    }

    /** Takes the lock for the WeChat attempt with this token, if it is still current and free. */
    boolean acquireIfCurrent(long token) {
        if (!isCurrent(token) || active) {
            return false;
        }
        active = true;
        owner = token;
        return true;
    }

    /** Ends the WeChat attempt with this token (and frees the lock if it holds it). */
    boolean releaseIfCurrent(long token) {
        if (!isCurrent(token)) {
            return false;
        }
        current = 0;
        if (owner == token) {
            // Frees the lock only when this attempt holds it, never when a non-token bind does.
            release();
        }
        return true;
    }

    boolean tryAcquire() {
        if (active) {
            return false;
        }
        active = true;
        // Owner 0 marks a holder without a token, which releaseIfCurrent and clearState never
        // free.
        owner = 0;
        return true;
    }

    boolean isActive() {
        return active;
    }

    /** Drops the pending WeChat attempt, so its late callbacks are ignored. */
    void invalidate() {
        current = 0;
    }

    void release() {
        active = false;
        owner = 0;
    }

    /** Frees a lock still held by a WeChat attempt that has since been dropped. */
    void clearState() {
        // Example: attempt 3 holds the lock and invalidate sets current to 0; owner 3 now differs,
        // so the lock is freed.
        if (active && owner != 0 && owner != current) {
            release();
        }
    }
}
