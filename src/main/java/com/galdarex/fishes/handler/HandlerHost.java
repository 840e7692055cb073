/*
 * Lets any class post main-thread work by implementing the interface; every default forwards to
 * HandlerUtils with this as host.
 */
package com.galdarex.fishes.handler;

import android.os.Handler;

/**
 * Posts runnables to the main thread. Each method has a default that goes through HandlerUtils;
 * the runnables are posted with the host as token, so removeAllCallbacks removes only the
 * host's own.
 */
public interface HandlerHost {

    default Handler getHandler() {
        // Every host gets the same shared Handler.
        return HandlerUtils.getHandler(this);
    }

    default boolean post(Runnable runnable) {
        return HandlerUtils.post(this, runnable);
    }

    default boolean postDelayed(Runnable runnable, long delay) {
        return HandlerUtils.postDelayed(this, runnable, delay);
    }

    default boolean postAtTime(Runnable runnable, long uptimeMillis) {
        return HandlerUtils.postAtTime(this, runnable, uptimeMillis);
    }

    default void removeCallbacks(Runnable runnable) {
        HandlerUtils.removeCallbacks(this, runnable);
    }

    default void removeAllCallbacks() {
        // Clears both runnables and messages tagged with this host; work posted directly on
        // getHandler() without the token is not reached.
        HandlerUtils.removeAllCallbacks(this);
    }
}
