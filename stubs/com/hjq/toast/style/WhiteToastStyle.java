/* Stand-in for com.hjq.toast.style.WhiteToastStyle (Toaster, served only by JitPack): dark text on a light background. */
package com.hjq.toast.style;

import com.hjq.toast.config.IToastStyle;

public class WhiteToastStyle implements IToastStyle {
    @Override
    public boolean isLight() {
        return true;
    }
}
