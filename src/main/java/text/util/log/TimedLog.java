/*
 * Logs through android.util.Log only while LogSwitch is enabled. The *Timed methods add the
 * milliseconds passed since the last resetTimer call. startTime is one static value shared by all
 * callers; before resetTimer is first called it is 0, so the suffix shows the time since boot.
 */
package text.util.log;

import android.os.SystemClock;
import android.util.Log;

public class TimedLog {
    private static long startTime;

    public static void warnTimed(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.w(tag, elapsedSuffix(msg));
        }
    }

    public static void verboseTimed(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.v(tag, elapsedSuffix(msg));
        }
    }

    public static void debugTimed(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.d(tag, elapsedSuffix(msg));
        }
    }

    /**
     * 记录启动时间
     */
    public static void resetTimer() {
        // elapsedRealtime counts from boot, deep sleep included, so changes to the wall clock do
        // not affect the measured intervals.
        startTime = SystemClock.elapsedRealtime();
    }

    private static String elapsedSuffix(String msg) {
        // For example, startTime 1000 and a current time of 1250 turn "ready" into "ready T:250".
        return msg + " T:" + (SystemClock.elapsedRealtime() - startTime);
    }

    /**
     * The *WithThrowable methods add no elapsed suffix and return Log's result, or 0 when logging
     * is disabled.
     */
    public static int warnWithThrowable(String tag, String msg, Throwable tr) {
        if (LogSwitch.enabled) {
            return Log.w(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int verboseWithThrowable(String tag, String msg, Throwable tr) {
        if (LogSwitch.enabled) {
            return Log.v(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int infoWithThrowable(String tag, String msg, Throwable tr) {
        if (LogSwitch.enabled) {
            return Log.i(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int debugWithThrowable(String tag, String msg, Throwable tr) {
        if (LogSwitch.enabled) {
            return Log.d(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        if (LogSwitch.enabled) {
            return Log.e(tag, msg, tr);
        } else {
            return 0;
        }
    }

    public static void errorTimed(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.e(tag, elapsedSuffix(msg));
        }
    }

    public static void infoTimed(String tag, String msg) {
        if (LogSwitch.enabled) {
            Log.i(tag, elapsedSuffix(msg));
        }
    }
}
