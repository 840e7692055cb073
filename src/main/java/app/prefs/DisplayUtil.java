/*
 * Static helpers that convert between dip, sp and pixels using DisplayHelper.getDensity, read the
 * default display's size, and round float results by adding 0.5 before the int cast.
 */
package app.prefs;

import android.content.Context;
import android.view.WindowManager;

import com.galdarex.fishes.util.DisplayHelper;

public class DisplayUtil {
    /**
     * Adding 0.5 and then truncating rounds halves up for positive results, so 7 / 2 = 3.5 gives
     * 4. Negative results truncate toward zero, so -3.5 gives -3.
     */
    public static int divideRounded(float n, float m) {
        return (int) (n / m + 0.5F);
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * DisplayHelper.getDensity(context) + 0.5F);
    }

    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService("window"))
                .getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Context context) {
        return ((WindowManager) context.getSystemService("window"))
                .getDefaultDisplay().getWidth();
    }

    public static int multiplyRounded(float n, float m) {
        return (int) (n * m + 0.5F);
    }

    public static int pxToDp(float px, Context context) {
        // px is divided by density, so 45 px at density 2.0 gives 22.5 + 0.5 = 23 dp.
        return (int) ((px / DisplayHelper.getDensity(context)) + 0.5F);
    }

    public static int ratioRounded(float n, float m) {
        return (int) ((n / m) + 0.5F);
    }

    public static int productRounded(float n, float m) {
        return (int) (n * m + 0.5F);
    }

    public static int scaleToPx(float value, Context context) {
        return (int) ((value * DisplayHelper.getDensity(context)) + 0.5F);
    }
    public static int spToPx(float sp, Context context){
    	return (int)(sp * DisplayHelper.getDensity(context) + 0.5F);
    }
}
