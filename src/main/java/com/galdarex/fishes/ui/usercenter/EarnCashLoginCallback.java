/*
 * Carries the WeChatLinkClient request of InviteToEarnCashActivity through an async
 * ResultCallback. The two-argument failure goes to CallbackDispatcher.notifyFailed with this
 * callback as source.
 */
package com.galdarex.fishes.ui.usercenter;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.api.request.WeChatLinkClient;

public final class EarnCashLoginCallback implements ResultCallback {
    public final InviteToEarnCashActivity activity;
    public final WeChatLinkClient request;

    public EarnCashLoginCallback(InviteToEarnCashActivity activity, WeChatLinkClient request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onFailed(String message) {
        CallbackDispatcher.notifySuccess(this, message);
    }

    @Override
    public void onFailed(String error, String message) {
        CallbackDispatcher.notifyFailed(this, error, message);
    }

    /**
     * The stored request is handed back with the URL, so onPosterRequested receives both together.
     */
    @Override
    public final void onSuccess(String shareUrl) {
        activity.onPosterRequested(request, shareUrl);
    }
}
