/*
 * Signs a user out and wipes their local state. createCallback returns a LogoutCallback with two
 * steps. onLogout revokes the WeChat and QQ authorizations held by UMShareAPI, blanks the SDK
 * token and sid, clears the user id in CryptographicUtils and ends the MobclickAgent profile.
 * clearLocalData empties the app's cache, databases and shared_prefs directories. clearUserData
 * separately resets the AccountSession singleton and its static ids, two CacheStore keys,
 * UserSettings membership fields and KeychainManager counters, then saves the session.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.CacheStore;

import android.app.Activity;
import android.content.Context;

import com.fenvero.common.SdkManager;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.galdarex.fishes.api.session.KeychainManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.UserSettings;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

final class AccountLogoutHelper {
    static LogoutCallback createCallback() {
        return new LogoutCallback() {
            @Override
            public void onLogout(Activity activity) {
                // Each platform is revoked in its own try, so a RuntimeException from WeChat still
                // lets the QQ revocation run. The null listener means the outcome is never
                // observed.
                for (SHARE_MEDIA platform : new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ}) {
                    try {
                        UMShareAPI.get(activity).deleteOauth(activity, platform, null);
                    } catch (RuntimeException ignored) {
                    }
                }
                // Token and sid share one try. If getConfig or setToken throws, setSid is skipped
                // and the error is swallowed, so sign-off still goes on.
                try {
                    SdkManager.getInstance().getConfig().setToken("");
                    SdkManager.getInstance().getConfig().setSid("");
                } catch (Exception ignored) {
                }
                new CryptographicUtils().setUserId("", activity);
                MobclickAgent.onProfileSignOff();
            }

            @Override
            public void clearLocalData(Activity activity) {
                try {
                    PrivateCacheCleaner.clearDirectory(new File("/data/data/com.galdarex.fishes/cache"));
                    PrivateCacheCleaner.clearDirectory(new File("/data/data/com.galdarex.fishes/databases"));
                    PrivateCacheCleaner.clearDirectory(new File("/data/data/com.galdarex.fishes/shared_prefs"));
                } catch (IOException exception) {
                    // An IOException from any directory is rethrown unchecked, so a failure on
                    // cache leaves databases and shared_prefs uncleared.
                    throw new IllegalStateException("Private data cleanup did not finish", exception);
                }
            }
        };
    }

    static void clearUserData(Context activity) {
        AccountSession store = AccountSession.getInstance();
        store.nickname = "";
        store.email = "";
        // userLevel resets to 2, not 0, while netCoins goes to 0 and the profile strings become
        // empty.
        store.userLevel = 2;
        store.qq = "";
        store.telephone = "";
        store.weixin = "";
        store.photo = "";
        store.netCoins = 0;
        store.authType = "";
        store.district = "";
        store.authPassword = "";
        store.authUnionid = "";
        store.province = "";
        store.city = "";
        store.area = "";
        store.serverUpdateIndex = "";
        // userId and sessionId are static, so they are cleared on the class rather than through
        // store.
        AccountSession.userId = "";
        AccountSession.sessionId = "";
        store.isUserApiLogin = false;
        store.guestId = "";
        store.userCode = "";
        store.isSyncing = false;
        // A new list replaces musicIds, so anything still holding the old list keeps its contents.
        store.musicIds = new ArrayList<>();
        CacheStore.remove(activity, "guestid");
        CacheStore.remove(activity, "access_token");
        UserSettings settings = UserSettings.getInstance();
        settings.setVipEndTime("");
        // The status fields reset to "-1" and the month count to "0", not to empty strings.
        settings.setVipStatus("-1");
        settings.setRightsUserId("");
        settings.setRightsSnapshot("");
        settings.setSVipEndTime("");
        settings.setSVipStatus("-1");
        settings.setUpSVipMonth("0");
        settings.clearVoiceList2();
        settings.clearMultiVoiceList();
        // All session fields are reset before saveToFile, so what it writes is the cleared state.
        store.saveToFile();
        KeychainManager.getInstance(activity).setLocalCoinCount(0);
        KeychainManager.getInstance(activity).setVoicePurchaseBit(0);
        settings.setIsDelAds(false);
    }

    public interface LogoutCallback {
        void onLogout(Activity activity);

        void clearLocalData(Activity activity);
    }
}
