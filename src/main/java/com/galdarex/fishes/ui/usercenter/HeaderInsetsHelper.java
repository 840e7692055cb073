/*
 * Moves a header view below the status bar and display cutout. It adds the top inset to the
 * header's top padding and, when the header has a fixed height, to that height. applyTopInset gets
 * the original padding and height as arguments, so each inset pass recomputes from them rather
 * than growing the view again. applyHeaderInsets records those originals once, installs a
 * PaddingInsetsListener built from them, and asks for insets to be applied.
 */
package com.galdarex.fishes.ui.usercenter;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

final class HeaderInsetsHelper {
    private HeaderInsetsHelper() {
    }

    // Restores the original padding and height, each grown by the status bar / cutout inset.
    static WindowInsets applyTopInset(int start, int top, int end, int bottom, int height, View header,
                                      WindowInsets insets) {
        int sdk = Build.VERSION.SDK_INT;
        int insetTop;
        // From API 30 the combined status bar and cutout inset is read directly. Below that, the
        // system window top is used, and on API 28–29 the larger of it and the cutout's safe
        // inset. For example, a 24px status bar with a 32px cutout gives 32.
        if (sdk >= 30) {
            insetTop = insets.getInsets(WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout()).top;
        } else {
            insetTop = insets.getSystemWindowInsetTop();
            if (sdk >= 28 && insets.getDisplayCutout() != null) {
                insetTop = Math.max(insetTop, insets.getDisplayCutout().getSafeInsetTop());
            }
        }
        header.setPadding(start, top + insetTop, end, bottom);
        // Only a fixed height grows, for example 56 + 24 = 80. MATCH_PARENT and WRAP_CONTENT are
        // negative constants, so those layouts are left alone.
        if (height > 0) {
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            int currentHeight = layoutParams.height;
            int targetHeight = height + insetTop;
            // Params are reassigned only when the target differs, which avoids a needless relayout
            // on repeated passes.
            if (currentHeight != targetHeight) {
                layoutParams.height = targetHeight;
                header.setLayoutParams(layoutParams);
            }
        }
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }

    static void applyHeaderInsets(View header) {
        if (header == null) {
            throw new IllegalArgumentException("Feedback header missing");
        }
        int start = header.getPaddingLeft();
        int top = header.getPaddingTop();
        int end = header.getPaddingRight();
        int bottom = header.getPaddingBottom();
        // The header must already have layout params; a null there throws NullPointerException.
        int height = header.getLayoutParams().height;
        header.setOnApplyWindowInsetsListener(new PaddingInsetsListener(start, top, end, bottom, height));
        // Posting defers the request until the view's message queue runs it, after the listener is
        // in place.
        header.post(header::requestApplyInsets);
    }
}
