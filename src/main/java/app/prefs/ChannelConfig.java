/*
 * Key-value storage over one private SharedPreferences file. put picks the typed Editor setter
 * from the value's runtime class, get picks the typed getter from the default value's class, and
 * several other methods just forward to these two. Every write, including clear and remove, ends
 * in EditorCommitter, which calls apply through reflection when that method exists and otherwise
 * commits synchronously.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 首选项存储工具
 */

public class ChannelConfig {
    /**
     * Every method here reads and writes this file, so values saved under one name are not seen
     * after the name changes.
     */
    public static final String prefsFileName = "share_data_jmggly";
    public static final String linkDataFileName = "link_data";


    public static void put(Context context, String key, Object object) {
        SharedPreferences share = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text and reads back only as a String; a
            // null object matches no branch and throws a NullPointerException here.
            editor.putString(key, object.toString());
        }
        EditorCommitter.applyOrCommit(editor);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences share = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);

        // The default's type must match the stored type; SharedPreferences throws
        // ClassCastException when, for example, a key written by putInt is read with a String
        // default.
        if (defaultObject instanceof String) {
            return share.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return share.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return share.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return share.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return share.getLong(key, (Long) defaultObject);
        }

        // A default of any other type, or null, returns null without reading the key, so getString
        // with a null default returns null.
        return null;
    }

    public static Object getValue(Context context, String key, Object defaultObject) {
        return get(context, key, defaultObject);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // The String default keeps get on its getString path, so this cast only ever sees a String
        // or null.
        return (String) get(context, key, defaultValue);
    }

    public static void putValue(Context context, String key, Object object) {
        put(context, key, object);
    }

    public static void save(Context context, String key, Object object) {
        put(context, key, object);
    }

    public static void saveFlag(Context context, String key, boolean flag) {
        // The primitive is autoboxed to Boolean and takes the putBoolean branch.
        put(context, key, flag);
    }

    /**
     * Records that the user refused the permission named by key, so it is not asked again.
     */
    public static void onAppRefusePermission(Context context, String key, Boolean refused) {
        // A null refused matches no typed branch in put and throws there.
        put(context, key, refused);
    }

    public static void clear(Context context) {
        SharedPreferences share = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // Removes every key in this file, not only the keys written through put.
        editor.clear();
        EditorCommitter.applyOrCommit(editor);
    }


    public static void remove(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.remove(key);
        EditorCommitter.applyOrCommit(editor);
    }


    public static boolean contains3(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);
        return share.contains(key);
    }


    public static Map<String, ?> getAll3(Context context) {
        SharedPreferences share = context.getSharedPreferences(prefsFileName,
                Context.MODE_PRIVATE);

        // Values keep their stored types; anything saved through put's toString fallback appears
        // as a String.
        return share.getAll();
    }

    /**
     * Wrapper to reflectively access SharedPreferences.Editor#apply() if possible,
     * falling back to commit when apply isn't available.
     */
    private static class EditorCommitter {
        /**
         * Looked up once, when EditorCommitter is first used; null sends every write down the
         * commit path.
         */
        private static final Method applyMethod = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                // apply updates memory at once and writes to disk in the background, while commit
                // blocks until the disk write ends and returns a flag that is ignored here.
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if(applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException unused) {
                    // fall through
                } catch (IllegalAccessException unused) {
                    // fall through
                } catch(InvocationTargetException unused) {
                    // fall through
                }
            }
            // Reached when apply was not found or its reflective call threw.
            editor.commit();
        }
    }
}
