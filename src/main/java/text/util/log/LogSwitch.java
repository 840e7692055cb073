/*
 * Wraps android.util.Log behind one global switch. When logging is disabled, every level method
 * returns 0 without logging; otherwise it returns Log's result. enabled is static and protected,
 * so TimedLog in the same package reads it directly.
 */
package text.util.log;

import android.util.Log;

public class LogSwitch {
    /**
     * Starts as true. setEnabled changes it for every caller in the process, TimedLog included.
     */
    protected static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static int infoWithThrowable(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.i(tag, msg, tr);
    }

    public static int warnWithThrowable(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.w(tag, msg, tr);
    }

    public static void setEnabled(boolean enabled) {
        LogSwitch.enabled = enabled;
    }

    public static int debugWithThrowable(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.d(tag, msg, tr);
    }

    public static int info(String tag, String msg) {
        if (!enabled) return 0;
        return Log.i(tag, msg);
    }

    public static int warn(String tag, String msg) {
        if (!enabled) return 0;
        return Log.w(tag, msg);
    }

    public static int debug(String tag, String msg) {
        if (!enabled) return 0;
        return Log.d(tag, msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.e(tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        if (!enabled) return 0;
        return Log.e(tag, msg);
    }

    /**
     * Logs only the throwable's stack trace at warn level, with no message text.
     */
    public static int warnWithException(String tag, Throwable tr) {
        if (!enabled) return 0;
        return Log.w(tag, tr);
    }

    public static int verbose(String tag, String msg) {
        if (!enabled) return 0;
        return Log.v(tag, msg);
    }

    public static int verboseWithThrowable(String tag, String msg, Throwable tr) {
        if (!enabled) return 0;
        return Log.v(tag, msg, tr);
    }
}
