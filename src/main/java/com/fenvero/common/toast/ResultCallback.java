/*
 * Reports success with a message, or failure with a message, optionally plus data.
 */
package com.fenvero.common.toast;

public interface ResultCallback {
    void onSuccess(String message);

    void onFailed(String message);
    void onFailed(String message, String data);
}
