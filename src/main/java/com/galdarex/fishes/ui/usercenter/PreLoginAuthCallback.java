/*
 * Implements PreLoginActivity.AuthHelper by delegation. startAuth calls authorize on the stored
 * PreLoginActivity, which may differ from the activity argument. Activity results go to
 * ShareResultHandler so UMShareAPI can finish the auth flow.
 */
package com.galdarex.fishes.ui.usercenter;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMAuthListener;

public final class PreLoginAuthCallback implements PreLoginActivity.AuthHelper {
    public final PreLoginActivity loginActivity;

    public PreLoginAuthCallback(PreLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public final void startAuth(Activity activity, UMAuthListener listener) {
        loginActivity.authorize(activity, listener);
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ShareResultHandler.handleActivityResult(this, activity, requestCode, resultCode, data);
    }
}
