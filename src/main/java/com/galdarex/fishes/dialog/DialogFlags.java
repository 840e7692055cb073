/*
 * Gates LoadingDialog back-press listeners; isEnabled ignores its argument, so it returns true
 * even for null.
 */
package com.galdarex.fishes.dialog;

/**
 * Check for {@link LoadingDialog} back-press listeners; every listener is accepted.
 */
public final class DialogFlags {
    public static boolean isEnabled(LoadingDialog.BackPressedListener listener) {
            return true;
    }
}
