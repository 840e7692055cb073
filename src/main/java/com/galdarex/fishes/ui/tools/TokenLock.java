/*
 * Single-holder lock that issues a fresh token on each acquire: acquire returns -1 while held, and
 * release or invalidate advance the counter so every earlier token stops matching.
 */
package com.galdarex.fishes.ui.tools;

public final class TokenLock {
    private long token;
    private boolean held;
    
    public long acquire() {
        if (held) return -1;
        held = true;
        return ++token;
    }
    
    public boolean isHeld() {
        return held;
    }
    
    public boolean isCurrent(long candidate) {
        return held && candidate == token;
    }
    
    public boolean release(long token) {
        if (!isCurrent(token)) return false;
        invalidate();
        return true;
    }
    
    public void invalidate() {
        held = false;
        ++token;
    }
}
