/*
 * All state is two static fields shared by every method. Each call checks showLog itself, then
 * writes through android.util.Log under tag. The many names are aliases for four levels: log, d,
 * debug and print write at debug, info and logInfo at info, warn at warn, and error and logError
 * at error.
 */
package lib.log.core;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide debug log. MyApplication calls init once; until then, and when init turns it off,
 * nothing is printed. Every line goes out under the one tag given to init.
 */
public class Logger {
    private static boolean showLog = false;
    /**
     * Kept when init gets a null or empty tag, e.g. init(true, "") still logs as Logger.
     */
    private static String tag = "Logger";

    public static void init(boolean isShowLog, String globalTag) {
        showLog = isShowLog;
        if (globalTag != null && !globalTag.isEmpty()) {
            tag = globalTag;
        }
    }

    public static void log(Object msg) {
        // String.valueOf turns a null message into the text null instead of passing null to Log.
        if (showLog) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (showLog) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (showLog) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (showLog) Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void warn(String msg) {
        if (showLog) Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        if (showLog) Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void print(Object msg) {
        log(msg);
    }

    /**
     * Prints JSON text indented; text that is not a JSON object or array is printed as it is.
     */
    public static void logJson(String json) {
        // Returns before parsing, so no time is spent formatting while logging is off.
        if (!showLog) return;
        String text = String.valueOf(json);
        try {
            String trimmed = text.trim();
            if (trimmed.startsWith("{")) {
                // Indents by four spaces. Text that starts with a brace but is not valid JSON ends
                // in the catch and prints untrimmed, as given.
                text = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: printed unchanged
        }
        // The indented text goes out in one call, with its line breaks inside it.
        Log.d(tag, text);
    }

    /**
     * Pushes out what the standard streams still hold, so lines logged so far are written before
     * the caller goes on.
     */
    public static void flush() {
        System.out.flush();
        System.err.flush();
    }
}
