/*
 * Stores and reads values in the app's private SharedPreferences files, taking the Application
 * context from SdkManager on every call. putValue and getValue choose the typed accessor from the
 * runtime type of the value or of the default, and fall back to Java serialization encoded as
 * Base64 text for any other object. The write-data and link-data wrappers and the anchor speed,
 * anchor and rewrite-intensity accessors only fix the file name, key and default. putValue,
 * removeValue and clearPrefs each finish through ApplyCompat, which prefers the asynchronous apply
 * over commit.
 */
package com.fenvero.common.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.fenvero.common.SdkManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 存储数据相关
 */

public class PrefsUtils {
    public static final String KEY_ANCHOR_SPEED = "anchor_speed";//记录当前设定的主播语速值
    public static final String KEY_CURRENT_ANCHOR = "current_anchor";//记录当前设定的主播
    public static final String KEY_COMMONLY_USED_VIDEOS = "LIST_OF_COMMONLY_USED_VIDEO_MATERIALS";//记录常用视频素材列表
    public static final String KEY_BACKGROUND_VIDEO = "BACKGROUND_VIDEO";//记录背景视频
    public static final String KEY_REWRITE_INTENSITY = "REWRITE_INTENSITY";//记录改写强度
    public static final String KEY_TOOLS_RESTRICT = "TOOLS_RESTRICT";//工具限制的存储
    public static final String KEY_ANDROID = "KEY_ANDROID";//安卓

    public static final String KEY_OAID = "KEY_OAID";

    /**
     * 写作使用数据保存
     */
    public static final String WRITE_DATA_PREFS = "write_data";

    /**
     * 聊天使用数据保存
     */
    public static final String CHAT_DATA_PREFS = "chat_data";

    /**
     * 链接使用数据保存
     */
    public static final String LINK_DATA_PREFS = "link_data";


    ///== 写作保存数据
    public static void putWriteData(String key, Object value) {
        putValue(WRITE_DATA_PREFS, key, value);
    }

    public static Object getWriteData(String key, Object dValue) {
        return getValue(WRITE_DATA_PREFS, key, dValue);
    }

    public static void removeWriteData(String key) {
        removeValue(WRITE_DATA_PREFS, key);
    }

    public static void clearWriteData() {
        clearPrefs(WRITE_DATA_PREFS);
    }

    public static boolean containsWriteData(String key) {
        Context context = SdkManager.getInstance().getApplication();
        SharedPreferences prefs = context.getSharedPreferences(WRITE_DATA_PREFS, Context.MODE_PRIVATE);
        return prefs.contains(key);
    }

    public static Map<String, ?> getWriteDataAll() {
        Context context = SdkManager.getInstance().getApplication();
        SharedPreferences prefs = context.getSharedPreferences(WRITE_DATA_PREFS, Context.MODE_PRIVATE);
        return prefs.getAll();
    }

    ///== 链接保存数据
    public static void putLinkData(String key, Object value) {
        putValue(LINK_DATA_PREFS, key, value);
    }

    public static Object getLinkData(String key, Object dValue) {
        return getValue(LINK_DATA_PREFS, key, dValue);
    }

    /**
     * 获取一下写作界面语速
     */
    public static int getAnchorSpeed() {
        // The Integer default makes getValue use getInt; an unset key reads 50, and a key holding
        // a non-int value makes SharedPreferences throw ClassCastException.
        return (int) PrefsUtils.getWriteData(KEY_ANCHOR_SPEED, 50);
    }

    /**
     * 记录一下写作页面语速
     */
    public static void setAnchorSpeed(int progress) {
        PrefsUtils.putWriteData(KEY_ANCHOR_SPEED, progress);
    }


    /**
     * 获取当前设定的主播
     */
    public static String getCurrentAnchor() {
        // An unset anchor reads as the string {}, an empty JSON object.
        return (String) PrefsUtils.getWriteData(KEY_CURRENT_ANCHOR, "{}");
    }

    /**
     * 记录一下当前设定的主播
     */
    public static void setCurrentAnchor(String anchor) {
        PrefsUtils.putWriteData(KEY_CURRENT_ANCHOR, anchor);
    }

    /**
     * 获取当前设定的改写强度
     */
    public static int getRewriteIntensity() {
        // Unset intensity reads as 3; the same int-only rule as the speed applies.
        return (int) PrefsUtils.getWriteData(KEY_REWRITE_INTENSITY, 3);
    }

    /**
     * 记录一下当前设定的改写强度
     */
    public static void setRewriteIntensity(int intensity) {
        PrefsUtils.putWriteData(KEY_REWRITE_INTENSITY, intensity);
    }


    /**
     * put多类型数据
     */
    public static void putValue(String prefsName, String key, Object value) {
        Context context = SdkManager.getInstance().getApplication();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null value matches none of the typed checks and goes to the serialization branch.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other values are written with ObjectOutputStream, so they must be Serializable; a
            // NotSerializableException is an IOException, is caught here, and leaves the key
            // unwritten.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                String productBase64 = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
                editor.putString(key, productBase64);
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * 获取多类型数据
     */
    public static Object getValue(String prefsName, String key, Object dValue) {
        Context context = SdkManager.getInstance().getApplication();
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The type of dValue, not what is stored, decides the getter, so the default must have the
        // same type as the stored value or the typed getters throw ClassCastException.
        if (dValue instanceof String) {
            return prefs.getString(key, (String) dValue);
        } else if (dValue instanceof Integer) {
            return prefs.getInt(key, (Integer) dValue);
        } else if (dValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) dValue);
        } else if (dValue instanceof Float) {
            return prefs.getFloat(key, (Float) dValue);
        } else if (dValue instanceof Long) {
            return prefs.getLong(key, (Long) dValue);
        } else {
            // 反序列化失败时返回默认值
            Object product = dValue;
            // A missing key reads as an empty string, which decodes to no bytes; the
            // ObjectInputStream constructor then fails with an EOFException and dValue is
            // returned, as it is when the class is not found.
            String productBase64 = prefs.getString(key, "");
            byte[] base64Bytes = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                product = ois.readObject();
            } catch (IOException e) {
            } catch (ClassNotFoundException e) {
            }
            return product;
        }
    }

    /**
     * 移除key
     */
    public static void removeValue(String prefsName, String key) {
        Context context = SdkManager.getInstance().getApplication();
        // Uses the file named by prefsName.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing a key that is absent changes nothing and raises no error.
        editor.remove(key);
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * 清空数据
     */
    public static void clearPrefs(String prefsName) {
        Context context = SdkManager.getInstance().getApplication();
        // Clears the file named by prefsName.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        ApplyCompat.applyOrCommit(editor);
    }

    private static class ApplyCompat {
        /**
         * Looked up once, when the nested class is first used; null means the Editor has no apply
         * method and every write falls back to commit.
         */
        private static final Method APPLY_METHOD = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background; commit writes synchronously and returns a success flag, which is
                    // ignored here.
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // 反射调用失败时退回 commit
            } catch (IllegalAccessException e) {
                // 反射调用失败时退回 commit
            } catch (InvocationTargetException e) {
                // 反射调用失败时退回 commit
            }
            // Reached when the lookup found no apply method or the reflective call threw; commit
            // performs the write on the calling thread.
            editor.commit();
        }
    }
}
