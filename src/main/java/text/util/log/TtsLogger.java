/*
 * Logs every message under the fixed tag TextToSpeech, with the caller's tag put in front of the
 * text. Its switch is separate from LogSwitch.
 */
package text.util.log;

import android.util.Log;

public class TtsLogger {
    private static final String TAG = "TextToSpeech";
    private static boolean enabled = true;

    public static int warn(String tag, String msg) {
        // Tag "Engine" with message "init" is logged as "Engine: init". When disabled this returns
        // -1, where LogSwitch returns 0.
        return enabled ? Log.w(TAG, tag + ": " + msg) : -1;
    }

    public static int verbose(String tag, String msg) {
        return enabled ? Log.v(TAG, tag + ": " + msg) : -1;
    }

    public static int error(String tag, String msg) {
        return enabled ? Log.e(TAG, tag + ": " + msg) : -1;
    }

    public static void setEnabled(boolean enabled) {
        TtsLogger.enabled = enabled;
    }

    public static int debug(String tag, String msg) {
        return enabled ? Log.d(TAG, tag + ": " + msg) : -1;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int info(String tag, String msg) {
        return enabled ? Log.i(TAG, tag + ": " + msg) : -1;
    }
}
