/*
 * Runs a self-reposting Runnable on the main looper. start records the clock and the offset, then
 * posts the Runnable at once. Each run reports offset plus elapsed time and posts itself again 100
 * ms later while running is true. stop clears the flag and drops any pending post, so only one
 * chain of ticks ever exists.
 */
package com.galdarex.fishes.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Ticks on the main thread while started, passing the listener the milliseconds elapsed since
 * start (plus the offset given to start). Used to move seek bars and time labels during playback.
 */
public class ElapsedTimerHandler extends Handler {

    public interface TickListener {
        void onTick(long elapsedMs);
    }

    private static final long TICK_INTERVAL_MS = 100;

    private final TickListener listener;
    /**
     * Taken from elapsedRealtime, which keeps counting in deep sleep and does not jump when the
     * wall clock is changed.
     */
    private long startTime;
    private long offsetMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            listener.onTick(offsetMs + SystemClock.elapsedRealtime() - startTime);
            // The listener may have stopped the timer during the tick.
            if (running) {
                postDelayed(this, TICK_INTERVAL_MS);
            }
        }
    };

    public ElapsedTimerHandler(TickListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    /**
     * Starts (or restarts) ticking; the first tick comes at once.
     */
    public void start(long offsetMs) {
        // Removing the pending tick first stops a second chain when start is called while running;
        // e.g. after start(5000), ticks report about 5000, 5100, 5200 and so on.
        removeCallbacks(tick);
        this.offsetMs = offsetMs;
        startTime = SystemClock.elapsedRealtime();
        running = true;
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }
}
