package com.fenvero.common.toast;

import com.hjq.toast.Toaster;

public final class ToastUtils {
    public static void showText(ToastProvider provider, final CharSequence cs) {
        Toaster.show(cs);
    }

    public static void showLongText(ToastProvider provider, final CharSequence cs) {
        Toaster.showLong(cs);
    }

    public static void showResId(final ToastProvider provider, final int resId) {
        Toaster.show(resId);
    }

    public static void showDelayed(final ToastProvider provider, final Object object, final long delayMillis) {
        Toaster.delayedShow(object, delayMillis);
    }

    public static void showObject(final ToastProvider provider, final Object object) {
        Toaster.show(object);
    }
}
