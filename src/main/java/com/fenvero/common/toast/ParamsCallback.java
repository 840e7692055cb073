/*
 * Receives either a string-to-string parameter map or an error message.
 */
package com.fenvero.common.toast;

import java.util.HashMap;

public interface ParamsCallback {
    void onParams(HashMap<String, String> params);

    void onError(String message);
}
