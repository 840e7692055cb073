/*
 * Static helpers that return the screen size in raw pixels and the dp-to-pixel factor. They read
 * the metrics fresh on every call and cache nothing.
 */
package com.galdarex.fishes.util;

import android.content.Context;

import com.galdarex.fishes.MyApplication;

/**
 * Screen size in pixels and density, read from the display metrics of the given context's
 * resources (the application's for getDensity).
 */
public class DisplayHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Pixels per dp, e.g. 3.0 on an xxhdpi screen.
     */
    public static float getDensity() {
        return MyApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    /**
     * Multiply a dp size by this to get pixels, e.g. 48 dp at density 3.0 is 144 px.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
