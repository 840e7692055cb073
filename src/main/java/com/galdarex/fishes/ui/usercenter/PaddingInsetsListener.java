/*
 * A window insets listener that passes each insets pass, together with the base padding and extra
 * top offset fixed at construction, to HeaderInsetsHelper.applyTopInset for the target view.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.view.WindowInsets;

public final class PaddingInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;
    public final int extraTop;

    public PaddingInsetsListener(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int extraTop) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.extraTop = extraTop;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View target, WindowInsets windowInsets) {
        HeaderInsetsHelper.applyTopInset(paddingLeft, paddingTop, paddingRight, paddingBottom, extraTop, target, windowInsets);
        // The same insets object is returned, so what dispatch passes on is not changed by this
        // listener.
        return windowInsets;
    }
}
