/*
 * Static-only helper: the private constructor blocks instances, and finish is its single entry
 * point.
 */
package common.ui.progress;

import text.util.log.TimedLog;

/**
 * Marks the end of a long multi-step job run behind a loading dialog (the multi-role dubbing
 * chain). finish() logs that moment with the time since TimedLog's timer was last reset, when
 * logging is switched on.
 */
public final class ProgressTracker {
    private static final String TAG = "ProgressTracker";

    private ProgressTracker() {
    }

    public static void finish() {
        // Whether anything is printed, and the elapsed time shown, depend wholly on
        // TimedLog.debugTimed.
        TimedLog.debugTimed(TAG, "progress finished");
    }
}
