/*
 * Checks CacheStore round trips under Robolectric's application context. Reading an absent key
 * returns the given default, and values put as Boolean, int and String come back with the same
 * type. Removing a key makes the next read fall back to the default again.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void absentKeyGivesDefaultAndStoredValuesKeepTheirType() {
        // These reads come before any put, so they see the keys absent and must return the
        // defaults.
        assertEquals(Boolean.FALSE, CacheStore.get(context, "agree_permission", Boolean.FALSE));
        assertEquals(0, (int) CacheStore.get(context, "version", 0));

        CacheStore.put(context, "agree_permission", Boolean.TRUE);
        CacheStore.put(context, "version", 33);
        CacheStore.put(context, "cache", "text");
        assertEquals(Boolean.TRUE, CacheStore.get(context, "agree_permission", Boolean.FALSE));
        assertEquals(33, (int) CacheStore.get(context, "version", 0));
        // Same store as ChannelConfig: a value written through one is read through the other.
        assertEquals("text", ChannelConfig.get(context, "cache", ""));

        // After remove, the read gives the default "" rather than "text".
        CacheStore.remove(context, "cache");
        assertEquals("", CacheStore.get(context, "cache", ""));
    }
}
