/* Stand-in for com.dmcbig.mediapicker.utils.ScreenUtils (MediaPicker, not served by Maven Central): dp to pixels. */
package com.dmcbig.mediapicker.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
