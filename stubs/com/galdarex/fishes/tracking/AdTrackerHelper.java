/*
 * Stand-in for the ad-attribution lookup (the id an app store's ad campaign tracked this install
 * with), a service that can't be had here: there is no tracked id, so it answers an empty one,
 * which its callers already treat as "no id yet".
 */
package com.galdarex.fishes.tracking;

public final class AdTrackerHelper {

    private AdTrackerHelper() {
    }

    public static String getAdTrackerId(String packageName) {
        return "";
    }
}
