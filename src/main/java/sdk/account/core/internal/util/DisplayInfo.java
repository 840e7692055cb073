/*
 * Captures the screen density once init has run; until then the fields stay zero.
 */
package sdk.account.core.internal.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 获取屏幕dpi信息
 */
public final class DisplayInfo {
    private static DisplayMetrics dm = null;
    private static float dmDensity;
    private static float dmDensityDpi;
    
    public static void init(Context context) {
        dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        dmDensityDpi = dm.densityDpi;
        // Density is dpi over the 160 baseline, so 480 dpi gives 3.0.
        dmDensity = dmDensityDpi / 160; 
    }

    @Override
    public String toString() {
    	 return " dmDensityDpi:" + dmDensityDpi;
    }
}
