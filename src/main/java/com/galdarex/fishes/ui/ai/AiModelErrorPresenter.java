/*
 * Turns an API error into feedback on a resumed activity. If points are insufficient it shows the
 * writing prompt. Any other error shows a toast, and if membership is required it also opens the
 * charge screen. If the activity is missing, finishing, destroyed or not resumed, nothing is shown
 * and the method returns false.
 */
package com.galdarex.fishes.ui.ai;

import app.prefs.ToastUtil;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.dialog.PromptDialog;

final class AiModelErrorPresenter {
    private AiModelErrorPresenter() {
    }

    static boolean handleResult(FragmentActivity activity,
                                AiTextApi.ApiException error) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return false;
        }
        if (error.isPointsInsufficient()) {
            PromptDialog.showWriting(activity);
            return true;
        }
        ToastUtil.showToast(activity, formatMessage(error));
        if (error.isMemberRequired()) {
            CommonUtils.openChargeActivity(activity, 0);
        }
        return true;
    }

    static String formatMessage(AiTextApi.ApiException error) {
        // The friendly wording depends on the current availability flag from ChargeCache.
        return error.getFriendlyMessage(ChargeCache.getInstance().checkAvailability());
    }
}
