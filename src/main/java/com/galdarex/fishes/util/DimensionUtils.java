/*
 * Converts between dp and pixels using the density from DisplayHelper, rounds float products and
 * quotients to ints, and reports screen sizes from the window's default display.
 */
package com.galdarex.fishes.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DimensionUtils {
    public static int px2dp(float pxValue, Context context) {
        float scale = DisplayHelper.getDensity();
        // Adding 0.5 before the int cast rounds half up for non-negative values: 100 px at density
        // 3 gives 33.33 + 0.5, which becomes 33. Negative values are truncated toward zero
        // instead.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dp2px(float dpValue) {
        float scale = DisplayHelper.getDensity();
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2pxWithContext(float dpValue, Context context) {
        float scale = DisplayHelper.getDensity();
        return (int) (dpValue * scale + 0.5f);
    }

    public static int divideRound(float divide, float divisor) {
        return (int) ((divide / divisor) + 0.5f);
    }

    public static int multiplyRound(float multi, float times) {
        return (int) ((multi * times) + 0.5f);
    }

    public static int multiplyRoundHalf(float multi, float times) {
        return (int) ((multi * times) + 0.5f);
    }

    public static int divideRoundHalf(float divide, float divisor) {
        return (int) ((divide / divisor) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
    }

    /**
     * Filled by the first getScreenSize call that finds both entries zero, then returned
     * unchanged; callers receive this shared array itself.
     */
    private static int[] screenSize = new int[2];

    public static int[] getScreenSize(Context context) {
        if ((0 == screenSize[0]) && (0 == screenSize[1])) {
            // The context must be an Activity for the cast below.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        }

        return screenSize;
    }
}
