/*
 * A single-flight gate with numbered tokens. issueNext hands out an increasing token and records
 * it as pending. acquireIfCurrent and releaseIfCurrent succeed only for that latest token while
 * the gate is idle. tryAcquire marks the gate active and drops the pending token, so earlier
 * tokens stop being current.
 */
package com.galdarex.fishes.ui.usercenter;

final class RequestGate {
    static final long NO_TOKEN = -1L;

    private boolean active;
    private long counter;
    private long pendingToken = NO_TOKEN;

    boolean isCurrent(long token) {
        // Example: issueNext returns 1, then 2. isCurrent(1) is then false, and isCurrent(2) stays
        // true until an acquire or invalidate.
        return !active && token != NO_TOKEN && token == pendingToken;
    }

    boolean tryAcquire() {
        if (active) {
            return false;
        }
        invalidate();
        active = true;
        return true;
    }

    boolean acquireIfCurrent(long token) {
        if (!isCurrent(token)) {
            return false;
        }
        return tryAcquire();
    }

    boolean isActive() {
        return active;
    }

    void invalidate() {
        pendingToken = NO_TOKEN;
    }

    void release() {
        active = false;
    }

    boolean releaseIfCurrent(long token) {
        if (!isCurrent(token)) {
            return false;
        }
        invalidate();
        return true;
    }

    long issueNext() {
        // While the gate is active, no token is issued and NO_TOKEN is returned.
        if (active) {
            return NO_TOKEN;
        }
        counter += 1;
        pendingToken = counter;
        return counter;
    }

    void clearState() {
    }
}
