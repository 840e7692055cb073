/*
 * Toast operations for text, long text, a string resource, or any object, shown now or after a
 * delay; ToastUtils has matching static versions.
 */
package com.fenvero.common.toast;

import androidx.annotation.StringRes;

public interface ToastProvider {
    void showText(CharSequence cs);

    void showLongText(CharSequence cs);

    void showResId(@StringRes int resId);

    void showDelayed(Object object, long delayMillis);

    void showObject(Object object);

}
