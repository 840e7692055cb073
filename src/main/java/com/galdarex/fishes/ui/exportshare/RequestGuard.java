/*
 * Tracks one in-flight request per guard as a generation number tied to a token, compared by
 * identity, and a key, compared with equals. begin starts the request, isCurrent checks it, and
 * consume ends it once.
 */
package com.galdarex.fishes.ui.exportshare;

public final class RequestGuard {
    private int generation;
    private boolean active;
    private Object token;
    private String key;

    // Returns 0 when there is no token or the same request is already active.
    public int begin(Object token, String key) {
        // Example: begin(t, k) returns 1, and a repeat returns 0 while that request is active.
        // begin(t, k2) then returns 2, so isCurrent(1, t, k) becomes false.
        if (token == null || (active && token == this.token && equalsNullable(this.key, key))) {
            return 0;
        }
        this.token = token;
        this.key = key;
        active = true;
        return ++generation;
    }

    public boolean isCurrent(int generation, Object token, String key) {
        return active
                && generation == this.generation
                && token == this.token
                && equalsNullable(this.key, key);
    }

    /**
     * Succeeds at most once per request: it clears active, so a second consume with the same id
     * returns false.
     */
    public boolean consume(int generation, Object token, String key) {
        if (!isCurrent(generation, token, key)) {
            return false;
        }
        active = false;
        return true;
    }

    /**
     * Bumping generation makes every id handed out so far fail isCurrent, even after a later
     * begin.
     */
    public void reset() {
        generation++;
        active = false;
        token = null;
        key = null;
    }

    private static boolean equalsNullable(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }
}
