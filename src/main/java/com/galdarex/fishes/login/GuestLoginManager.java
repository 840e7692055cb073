/*
 * Runs a guest login against the share API at most once at a time and hands its outcome to every
 * caller that asked while it was pending. requestGuestLogin queues the callback and starts a
 * request only when none is in flight. On success it writes the returned ids and profile into
 * AccountSession, saves them, refreshes rights and posts refresh events, but only if the account
 * snapshot taken before the request still matches. notifyCallbacks clears the in-flight flag and
 * drains the queue. The prompt methods check remote config flags, run this login, then open
 * VisitorBindActivity for guest sessions.
 */
package com.galdarex.fishes.login;

import com.google.gson.JsonObject;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.content.Context;

import com.hwangjr.rxbus.RxBus;
import com.fenvero.common.SdkManager;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.usercenter.VisitorBindActivity;

import java.util.ArrayList;
import java.util.List;

public final class GuestLoginManager {
    /**
     * Eager singleton, so the queue and in-flight flag below are shared by every caller in the
     * process.
     */
    private static final GuestLoginManager INSTANCE = new GuestLoginManager();

    /**
     * Callbacks waiting on the current request; only notifyCallbacks empties it.
     */
    private final List<LoginCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Set when a request starts and cleared by notifyCallbacks on any of the three ShareRequest
     * outcomes, so a second request cannot start in between.
     */
    private boolean loginInProgress;

    private GuestLoginManager() {
    }

    public static GuestLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * An empty string passed to a callback means success and any other text is an error message; a
     * logged-in session answers at once without a request or queueing, and a null callback still
     * starts a request.
     */
    public void requestGuestLogin(LoginCallback callback) {
        if (AccountSession.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        // A caller arriving mid-request is only queued and gets the same result as the first
        // caller.
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        // Ids and request key are captured now and compared on success, so a reply that arrives
        // after the account changed is dropped instead of overwriting the newer session.
        final String requestUserId = AccountSession.userId;
        final String requestGuestId = AccountSession.getInstance().guestId;
        final Context requestContext = MyApplication.getInstance();
        final String requestKey = RequestKeys.buildRequestKey(requestContext);
        ShareRequest.requestWithVersion(requestContext, ShareApiPath.BASE_API.getPath(), "10008", "{}", "10.0", new ResultCallback() {
            @Override
            public void onSuccess(String jsonResult) {
                String result = "";
                try {
                    // Any exception from here to the end of the apply block becomes the fixed
                    // failure message, and the callbacks are still notified.
                    JsonObject user = GuestIds.requireGuestLogin(jsonResult);
                    final AccountSession userInfoStore = AccountSession.getInstance();
                    // Apply the result only if the account did not change while the request was pending
                    if (requestKey.equals(RequestKeys.buildRequestKey(requestContext))
                            && GuestIds.isSameIds(requestUserId, requestGuestId,
                            AccountSession.userId, userInfoStore.guestId)
                            && !userInfoStore.isLoggedIn()) {
                        AccountSession coreInstance = AccountSession.getInstance();
                        coreInstance.guestId = GuestIds.normalizeId(LoginApi.getString(user, "guestid"));
                        AccountSession.userId = GuestIds.getUserOrGuestId(user);
                        AccountSession.sessionId = LoginApi.getString(user, "sid");
                        coreInstance.isUserApiLogin = true;
                        coreInstance.userCode = LoginApi.getString(user, "usercode");
                        // Guest sessions get the literal "游客" followed by the guest id as
                        // nickname; other sessions take the server's name field.
                        coreInstance.nickname = coreInstance.isGuestLoggedIn() ? "游客" + coreInstance.guestId : LoginApi.getString(user, "name");
                        coreInstance.photo = LoginApi.getString(user, "photo");
                        coreInstance.deviceId = CommonUtils.getDeviceIdOrGenerate(requestContext);
                        CacheStore.put(requestContext, "guestid", coreInstance.guestId);
                        new CryptographicUtils().setUserId(AccountSession.userId, requestContext);
                        // SDK config failures are swallowed so the session is still saved and the
                        // refresh events still go out.
                        try {
                            SdkManager.getInstance().getConfig().setUserId(AccountSession.userId);
                            SdkManager.getInstance().getConfig().setSid(AccountSession.sessionId);
                        } catch (Exception ignored) {
                        }
                        // Saving, the rights refresh and the two events come after every field is
                        // set, so listeners see the complete new session.
                        coreInstance.saveToFile();
                        RightsManager.getInstance(requestContext).refreshRights("", null);
                        RxBus.get().post("refresh", new TagMessage("userinfo"));
                        RxBus.get().post("refresh", new TagMessage("login"));
                    }
                } catch (Exception e) {
                    result = "游客登录失败，请稍后重试";
                }
                // When the snapshot check fails nothing is applied, yet the result stays empty and
                // callbacks are told the login succeeded.
                notifyCallbacks(result);
            }

            @Override
            public void onFailed(String s) {
                // Request failures forward the message unchanged and also end the in-flight state.
                notifyCallbacks(s);
            }

            @Override
            public void onFailed(String code, String s) {
                notifyCallbacks(s);
            }
        });
    }

    private void notifyCallbacks(String message) {
        loginInProgress = false;
        // The queue is copied and cleared before any callback runs, so a callback that calls
        // requestGuestLogin again is queued for a fresh request and does not change the list being
        // looped over.
        List<LoginCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (LoginCallback callback : callbacks) {
            callback.onResult(message);
        }
    }

    /**
     * Returns true only when it has started a prompt: the bind-by-func flag is on and the user is
     * either logged out or a guest.
     */
    public boolean autoGuestLogin(Activity activity) {
        if (RemoteConfig.getInstance().isBindVisitorByFunc()
                && (!AccountSession.getInstance().isLoggedIn() || AccountSession.getInstance().isGuestLoggedIn())) {
            promptLogin(activity, true);
            return true;
        }
        return false;
    }

    public boolean tryAutoLogin(Activity activity) {
        // Unlike autoGuestLogin, a logged-out user does not qualify here; only an existing guest
        // session does.
        if (RemoteConfig.getInstance().isBindVisitorByPay() && AccountSession.getInstance().isGuestLoggedIn()) {
            promptLogin(activity, true);
            return true;
        }
        return false;
    }

    /**
     * Skips dead activities and the bind screen itself so the bind screen is not stacked on top of
     * itself.
     */
    public void promptLogin(Activity activity, boolean forceBind) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (activity instanceof VisitorBindActivity) {
            return;
        }
        requestGuestLogin(errorMessage -> {
            // The login is asynchronous, so the activity's state is checked again before a toast
            // or screen is shown.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (!errorMessage.isEmpty()) {
                ToastUtil.showToast(activity, errorMessage);
                return;
            }
            // A full account after login opens nothing; only guest sessions are sent to bind.
            if (AccountSession.getInstance().isGuestLoggedIn()) {
                VisitorBindActivity.start(activity, forceBind);
            }
        });
    }

    public void checkLoginOnResume(Activity activity) {
        ChargeCache chargeCache = ChargeCache.getInstance();
        // The prompt runs only when chargeCache reports true and the session is a guest.
        boolean shouldCheck = chargeCache.checkAvailability();
        if (shouldCheck && AccountSession.getInstance().isGuestLoggedIn()) {
            promptLogin(activity, true);
        }
    }

    public void requestGuestLoginSilently() {
        // With a null callback nothing is queued, but a request still starts unless one is already
        // in flight.
        requestGuestLogin(null);
    }

    public interface LoginCallback {
        void onResult(String errorMessage);
    }
}
