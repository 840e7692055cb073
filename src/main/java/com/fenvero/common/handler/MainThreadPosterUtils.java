/*
 * Static helpers that back MainThreadPoster's methods with its shared main-looper Handler, posting
 * each task with the poster as its token so cancelAll removes only that poster's tasks.
 */
package com.fenvero.common.handler;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 主线程util
 */
public final class MainThreadPosterUtils {
    /**
     * Removes the Runnable under any token, so the same task posted by another poster is removed
     * too.
     */
    public static void removeCallbacks(MainThreadPoster thisRef, Runnable task) {
        MainThreadPoster.mainHandler.removeCallbacks(task);
    }

    public static boolean postNow(MainThreadPoster thisRef, Runnable task) {
        return thisRef.postDelayed(task, 0L);
    }

    public static void cancelAll(MainThreadPoster thisRef) {
        MainThreadPoster.mainHandler.removeCallbacksAndMessages(thisRef);
    }

    public static Handler getHandler(MainThreadPoster thisRef) {
        return MainThreadPoster.mainHandler;
    }

    /**
     * Negative delays are clamped to 0 and then turned into an absolute uptime: a delay of -50 at
     * uptime 1000 posts for 1000.
     */
    public static boolean postDelayedSafe(MainThreadPoster thisRef, Runnable task, long delayMillis) {
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        long time = SystemClock.uptimeMillis() + delayMillis;
        return thisRef.postAtTime(task, time);
    }

    public static boolean postAtTime(MainThreadPoster thisRef, Runnable task, long time) {
        return MainThreadPoster.mainHandler.postAtTime(task, thisRef, time);
    }
}
