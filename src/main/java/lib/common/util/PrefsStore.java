/*
 * Process-wide singleton. The first getInstance call opens the private preferences file through
 * the application context, so later contexts are ignored and no Activity is held.
 */
package lib.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string store kept in the app's SharedPreferences (e.g. the lyric text cached per work).
 */
public class PrefsStore {
    private static final String PREFS_NAME = "prefs_store";
    private static PrefsStore instance;
    private final SharedPreferences preferences;

    private PrefsStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        // Null when the key was never stored.
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk later, so getString sees the value
        // immediately; a null value removes the key.
        preferences.edit().putString(key, value).apply();
    }
}
