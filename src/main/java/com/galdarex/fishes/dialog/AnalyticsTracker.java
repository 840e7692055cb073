/*
 * Static notification hooks for a dialog callback's show, click and event-with-mode calls; as
 * shown, the method bodies act on nothing.
 */
package com.galdarex.fishes.dialog;

public final class AnalyticsTracker {

    public static void trackShow(final DialogHelper.NoteCallback noteCallback) {
    }

    public static void trackClick(final DialogHelper.NoteCallback noteCallback) {
    }

    public static void trackEvent(final DialogHelper.NoteCallback noteCallback, final String vipMode) {
    }
}
