/*
 * Passes an activity result's request code, result code and data to the UMShareAPI instance for
 * the given activity, so it can deliver the pending auth outcome.
 */
package com.galdarex.fishes.ui.usercenter;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.UMShareAPI;

public final class ShareResultHandler {
    public static void handleActivityResult(PreLoginActivity.AuthHelper authHelper, Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
}
