/*
 * Guards actions behind login and availability state held by the AccountSession and ChargeCache
 * singletons, falling back to GuestLoginManager's automatic guest login otherwise.
 */
package com.galdarex.fishes.ui.tools;

import android.app.Activity;

import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.dialog.DeprecatedDialog;

final class VipGate {

    /**
     * Private constructor; only the static methods are used.
     */
    private VipGate() {}

    /**
     * 已登录且 checkAvailability() 为 false 时直接执行 action，否则交给自动访客登录处理。
     * @return 直接执行 action 时为 true，否则为自动访客登录的结果。
     */
    static boolean runIfAllowed(Activity activity, Runnable action) {
        if (AccountSession.getInstance().isGuestLoggedIn() && !ChargeCache.getInstance().checkAvailability()) {
            // The action runs synchronously on the calling thread before true is returned.
            action.run();
            return true;
        }
        return GuestLoginManager.getInstance().autoGuestLogin(activity);
    }

    /**
     * 条件满足时弹出对话框，否则交给自动访客登录处理。
     * @return 同 runIfAllowed。
     */
    static boolean requireVip(Activity activity) {
        // A new dialog is built for the given activity on every allowed call.
        return runIfAllowed(activity, () -> new DeprecatedDialog(activity).show());
    }
}
