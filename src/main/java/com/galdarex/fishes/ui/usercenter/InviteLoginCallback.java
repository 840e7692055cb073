/*
 * Receives the result of an invite request made through WeChatLinkClient for
 * InviteToEarnCashActivity. On success, the poster URL goes to onPosterRequested with the request
 * this callback was built with. The error-and-message failure goes to
 * CallbackDispatcher.notifyFailed.
 */
package com.galdarex.fishes.ui.usercenter;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.api.request.WeChatLinkClient;

public final class InviteLoginCallback implements ResultCallback {
    public final InviteToEarnCashActivity activity;
    public final WeChatLinkClient request;

    public InviteLoginCallback(InviteToEarnCashActivity activity, WeChatLinkClient request) {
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

    @Override
    public final void onSuccess(String posterUrl) {
        activity.onPosterRequested(request, posterUrl);
    }
}
