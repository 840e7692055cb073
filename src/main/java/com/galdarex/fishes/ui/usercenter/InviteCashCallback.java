/*
 * Adapts ResultCallback results for InviteToEarnCashActivity: success goes straight to the
 * activity's onLinkFetched, while both failure forms go to CallbackDispatcher, with the
 * one-argument form passing an empty first argument.
 */
package com.galdarex.fishes.ui.usercenter;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;

public final class InviteCashCallback implements ResultCallback {
    public final InviteToEarnCashActivity activity;

    public InviteCashCallback(InviteToEarnCashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(String s) {
        CallbackDispatcher.notifyFailed(this, "", s);
    }

    @Override
    public void onFailed(String s, String s1) {
        CallbackDispatcher.notifyFailed(this, s, s1);
    }

    @Override
    public final void onSuccess(String s) {
        activity.onLinkFetched(s);
    }
}
