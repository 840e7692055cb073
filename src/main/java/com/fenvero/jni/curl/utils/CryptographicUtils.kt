/*
 * Declares native methods, implemented in the native_net library, that pass device, user, agent
 * and token values into native code.
 */
package com.fenvero.jni.curl.utils

import android.content.Context

class CryptographicUtils {

    companion object {
        init {
            // Runs when the class is initialized, so the library loads before any external method
            // is called.
            System.loadLibrary("native_net")
        }
    }

    external fun initAppinfo(
        deviceId: String?,
        df: String?,
        ua: String?,
        userid: String?,
        context_object: Context
    )

    external fun setUserId(user_id: String?, context_object: Context)

    external fun setDeviceId(deviceId: String?)

    external fun setToken(token: String?)

}
