/*
 * All posting methods funnel into postAtTime, which hands the host to Handler as the token;
 * removal uses the same token.
 */
package com.galdarex.fishes.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The behaviour behind HandlerHost: one main-thread Handler shared by all hosts, with each
 * runnable posted under its host as token.
 */
public final class HandlerUtils {

    /**
     * Built on the main Looper when the class initializes, so the class may be loaded on any
     * thread and work still runs on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private HandlerUtils() {
    }

    /**
     * Every host gets the same HANDLER, whatever host is passed.
     */
    public static Handler getHandler(HandlerHost host) {
        return HANDLER;
    }

    public static boolean post(HandlerHost host, Runnable runnable) {
        return postDelayed(host, runnable, 0);
    }

    public static boolean postDelayed(HandlerHost host, Runnable runnable, long delay) {
        // Negative delays are clamped, so postDelayed(host, r, -100) runs as soon as possible,
        // like post.
        if (delay < 0) {
            delay = 0;
        }
        return postAtTime(host, runnable, SystemClock.uptimeMillis() + delay);
    }

    public static boolean postAtTime(HandlerHost host, Runnable runnable, long uptimeMillis) {
        // Returns false when Handler cannot queue the runnable, e.g. while its looper is quitting.
        return HANDLER.postAtTime(runnable, host, uptimeMillis);
    }

    public static void removeCallbacks(HandlerHost host, Runnable runnable) {
        HANDLER.removeCallbacks(runnable, host);
    }

    public static void removeAllCallbacks(HandlerHost host) {
        // With the host as token only that host's entries go; a null host would clear everything
        // on the main Handler.
        HANDLER.removeCallbacksAndMessages(host);
    }
}
