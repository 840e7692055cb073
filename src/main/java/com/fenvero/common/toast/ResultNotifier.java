/*
 * Both methods have empty bodies, so calling them never reaches the callback.
 */
package com.fenvero.common.toast;

/**
 * {@link ResultCallback} 的空默认实现。
 */
public final class ResultNotifier {
    public static void notifySuccess(final ResultCallback callback, final String message) {
    }

    public static void notifyFailed(final ResultCallback callback, final String message, final String data) {
    }
}
