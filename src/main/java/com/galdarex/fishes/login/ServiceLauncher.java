/*
 * Sends the user to a support screen, first routing anyone not logged in to login. A remote flag
 * decides between the general customer-service entry and the WeChat service screen.
 */
package com.galdarex.fishes.login;

import android.app.Activity;
import android.content.Intent;

import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.usercenter.WeChatServiceActivity;

public final class ServiceLauncher {
    private ServiceLauncher() {
    }

    public static void openServiceEntry(Activity activity) {
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(activity);
            return;
        }
        if (RemoteConfig.getInstance().isCustomerServiceEnabled()) {
            CommonUtils.openCustomerService(0, activity);
        } else {
            openWeChatService(activity);
        }
    }

    public static void openWeChatService(Activity activity) {
        // Login is checked again because this method can be called directly, not only through
        // openServiceEntry.
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(activity);
            return;
        }
        activity.startActivity(new Intent(activity, WeChatServiceActivity.class));
    }
}
