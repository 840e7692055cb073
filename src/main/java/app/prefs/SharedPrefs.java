/*
 * Static put, get and remove over the file named by PREFS_NAME. Each call builds a fresh
 * PrefsHelper, so no helper state carries over between calls.
 */
package app.prefs;

import android.content.Context;

import com.galdarex.fishes.PrefsHelper;

/**
 * The user's settings (voice, speed, volumes, VIP status and quotas, switches, cached lists),
 * kept in their own preferences file apart from CacheStore, through PrefsHelper.
 */
public class SharedPrefs {

    /**
     * Preferences file name; changing it leaves values already stored under the old name unread.
     */
    public static final String PREFS_NAME = "user_settings";

    /**
     * Stores a String, Integer, Boolean, Float or Long under its own type; any other value is
     * stored as its toString() text.
     */
    public static void put(Context context, String key, Object value) {
        new PrefsHelper(context, PREFS_NAME).put(key, value);
    }

    /**
     * The default's type picks the getter, and the default is returned when the key is absent.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        return new PrefsHelper(context, PREFS_NAME).get(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        new PrefsHelper(context, PREFS_NAME).remove(key);
    }
}
