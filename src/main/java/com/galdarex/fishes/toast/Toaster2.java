/*
 * Declares the toast calls: text or a string resource shown at once, and a message object sent now
 * or after a delay in milliseconds.
 */
package com.galdarex.fishes.toast;

import androidx.annotation.StringRes;

/**
 * Shows toasts for a class that is not an activity; each implementor hands itself on to ToastUtils.
 */
public interface Toaster2 {
    void showToast(CharSequence text);

    void showToastRes(@StringRes int resId);

    void sendDelayed(Object msg, long delayMillis);

    void send(Object msg);
}
