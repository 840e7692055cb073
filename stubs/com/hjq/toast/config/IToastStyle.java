/* Stand-in for com.hjq.toast.config.IToastStyle (Toaster, served only by JitPack): a toast look. */
package com.hjq.toast.config;

public interface IToastStyle {
    /** Whether the toast text shows on a light background. */
    boolean isLight();
}
