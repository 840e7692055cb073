/*
 * Holds one stateless static method that reads login state from AccountSession and availability
 * from ChargeCache fresh on each call.
 */
package com.galdarex.fishes.ui.usercenter;

import android.app.Activity;
import android.content.Intent;

import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.charge.cache.ChargeCache;

/** Opens the feedback screen, sending signed-out users to login first. */
public final class FeedbackNavigator {
    private FeedbackNavigator() {
    }

    public static void openFeedback(Activity activity) {
        // A null, finishing or destroyed activity is ignored, so neither the login nor the
        // feedback screen is started from it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(activity);
            return;
        }
        // When ChargeCache reports availability, the user goes to FeedBackTypeActivity; otherwise
        // straight to FeedBackActivity.
        Class<?> target = ChargeCache.getInstance().checkAvailability()
                ? FeedBackTypeActivity.class : FeedBackActivity.class;
        activity.startActivity(new Intent(activity, target));
    }
}
