/*
 * Static front over ChannelConfig's put, get and remove, so code using either class reads and
 * writes one shared store. The cast in get is unchecked, so the value's type is only checked where
 * the caller uses it as T.
 */
package app.prefs;

import android.content.Context;

/**
 * The app's key-value cache (tokens, device id, refusal flags, daily counters, the "cache" text
 * handed between screens). It is the same preferences file as ChannelConfig, so a value written
 * through either class is read back through the other.
 */
public class CacheStore {

    /**
     * Stores a String, Integer, Boolean, Float or Long under its own type; any other value is
     * stored as its toString() text.
     */
    public static void put(Context context, String key, Object value) {
        ChannelConfig.put(context, key, value);
    }

    /**
     * The default's type picks the stored type that is read, and is returned when the key is
     * absent; e.g. get(ctx, "loop_index", -1) reads an int.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        // The default fixes T, so the caller should pass a default of the type that was stored
        // under this key.
        return (T) ChannelConfig.get(context, key, defaultValue);
    }

    public static void remove(Context context, String key) {
        ChannelConfig.remove(context, key);
    }
}
