/*
 * Routes the result of a link fetch for InviteToEarnCashActivity. A URL on success goes to
 * onLinkFetched, and the two-argument failure goes to CallbackDispatcher.notifyFailed with this
 * callback as source.
 */
package com.galdarex.fishes.ui.usercenter;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;

public final class EarnCashResultCallback implements ResultCallback {
    public final InviteToEarnCashActivity activity;

    public EarnCashResultCallback(InviteToEarnCashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(String message) {
        CallbackDispatcher.notifySuccess(this, message);
    }

    @Override
    public void onFailed(String message, String lookupFailed) {
        CallbackDispatcher.notifyFailed(this, message, lookupFailed);
    }

    @Override
    public final void onSuccess(String url) {
        activity.onLinkFetched(url);
    }
}
