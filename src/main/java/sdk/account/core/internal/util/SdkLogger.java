/*
 * Writes error lines to logcat under the "uniaccount" tag with a version prefix; a null message
 * prints as "null".
 */
package sdk.account.core.internal.util;

import android.util.Log;

/**
 * 日志
 */
public final class SdkLogger {
    private static boolean debugEnabled = false;

    public static void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void logError(String param) {
        Log.e("uniaccount", "6.1.1 ".concat(String.valueOf(param)));
    }
}
