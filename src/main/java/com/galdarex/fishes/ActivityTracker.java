/*
 * Holds one process-wide tracker of the most recently resumed activity, which MyApplication
 * updates from its resume callback.
 */
package com.galdarex.fishes;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityTracker {
    private static ActivityTracker instance = new ActivityTracker();
    /**
     * Weak, so the tracker never keeps a finished activity alive; getCurrentActivity returns null
     * before the first set or after collection.
     */
    private WeakReference<Activity> currentActivityRef;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();
        }
        return null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }
}
