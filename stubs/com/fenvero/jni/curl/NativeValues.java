/*
 * Stand-in part of the native HTTP client (native_net): reads back the values that CryptographicUtils'
 * native functions were given (deviceId, df, ua, userId, token), for the HTTP layer's stand-in.
 */
package com.fenvero.jni.curl;

import com.fenvero.jni.curl.utils.CryptographicUtils;

public final class NativeValues {
    static {
        // Loading CryptographicUtils loads native_net, which holds the values.
        new CryptographicUtils();
    }

    private NativeValues() {
    }

    public static native String get(String name);
}
