/*
 * Stand-in for com.demon.fmodsound.FmodSound (voice effects on the native FMOD engine, which can't be had
 * here). It keeps which preview tokens are claimed; playing or saving an effect answers -1 (the engine is
 * not available), which callers report as a failure.
 */
package com.demon.fmodsound;

import java.util.HashSet;
import java.util.Set;

public final class FmodSound {
    public static final FmodSound INSTANCE = new FmodSound();
    public static final int UNAVAILABLE = -1;

    private final Set<Long> claimed = new HashSet<>();

    private FmodSound() {
    }

    public synchronized void claimPreview(long token) {
        claimed.add(token);
    }

    public synchronized void cancelPreview(long token) {
        claimed.remove(token);
    }

    /** Plays path with effect type for a claimed token; 0 on success. */
    public int playPreview(String path, int type, long token) {
        return UNAVAILABLE;
    }

    /** Writes path with effect type to output for a claimed token; 0 on success. */
    public int saveOwned(String path, int type, String output, long token) {
        return UNAVAILABLE;
    }
}
