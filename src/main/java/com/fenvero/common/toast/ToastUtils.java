/*
 * Static helpers that show toasts through the static Toaster API: each method forwards its text,
 * resource id or object, with a delay where one is given, to Toaster.show, showLong or
 * delayedShow. The ToastProvider methods match that interface one for one, and the Toaster2
 * methods repeat the same calls.
 */
package com.fenvero.common.toast;

import com.galdarex.fishes.toast.Toaster2;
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

    /**
     * The delay is passed through unchanged, without the clamping that
     * MainThreadPosterUtils.postDelayedSafe applies.
     */
    public static void showDelayed(final ToastProvider provider, final Object object, final long delayMillis) {
        Toaster.delayedShow(object, delayMillis);
    }

    public static void showObject(final ToastProvider provider, final Object object) {
        Toaster.show(object);
    }

    public static void showToast(Toaster2 toaster, final CharSequence cs) {
        Toaster.show(cs);
    }

    public static void showToastRes(final Toaster2 toaster, final int resId) {
        Toaster.show(resId);
    }

    public static void sendDelayed(final Toaster2 toaster, final Object object, final long delayMillis) {
        Toaster.delayedShow(object, delayMillis);
    }

    public static void send(final Toaster2 toaster, final Object object) {
        Toaster.show(object);
    }
}
