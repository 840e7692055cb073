/*
 * Receives a single int code through onCode.
 */
package com.fenvero.common.toast;

public interface ToastCodeListener {
    void onCode(int code);
}
