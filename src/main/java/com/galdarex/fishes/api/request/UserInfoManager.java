/*
 * Saves an edited user profile to the server and mirrors it into the shared AccountSession once
 * the server accepts it. The constructor snapshots the session's user id, session id and cached
 * access_token. isLoggedIn compares those snapshots with the current values both before sending
 * and when the reply arrives, so a logout or account switch in between fails the save instead of
 * writing into another account. fetchUserInfo lets only one request run at a time through the
 * requesting flag, and dispose cancels the pending request and makes every later callback return
 * early. On success the session fields are updated and saved to file, a "refresh" RxBus event
 * tagged userinfo is posted, and the caller's onSuccess runs last.
 */
package com.galdarex.fishes.api.request;

import io.reactivex.rxjava3.disposables.Disposable;

import com.google.gson.Gson;

import android.content.Context;

import app.prefs.CacheStore;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.login.GuestIds;
import com.galdarex.fishes.login.ProfileForm;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;

import java.util.Map;
import java.util.Objects;

/**
 * 用户信息更新管理器
 */
public class UserInfoManager extends BaseApi implements Disposable {

    public interface UserInfoCallback {
        void onSuccess(String response);
        void onFailed(String error);
    }

    /**
     * This is the session instance captured at construction; isLoggedIn fails once
     * AccountSession.getInstance() returns a different object.
     */
    private final AccountSession userInfo;
    private final String appKey;
    private final String appSecret;
    private final String accessToken;
    private Disposable pendingRequest;
    private boolean requesting;
    private boolean disposed;

    public UserInfoManager(Context context) {
        // Keeping the application context avoids holding an Activity beyond its lifetime.
        this.context = context.getApplicationContext();
        this.userInfo = AccountSession.getInstance();
        // 记录快照用于登录态复核
        this.appKey = AccountSession.userId;
        this.appSecret = AccountSession.sessionId;
        this.accessToken = readAccessToken();
    }

    private String readAccessToken() {
        // The cast assumes the cached access_token value is a String.
        return (String) CacheStore.get(context, "access_token", "");
    }

    /**
     * Pre-fills a form from the current session values, without needing a manager instance.
     */
    public static ProfileForm buildRequest() {
        AccountSession userInfo = AccountSession.getInstance();
        return new ProfileForm(userInfo.nickname, userInfo.userLevel, userInfo.qq,
                userInfo.telephone, userInfo.weixin, userInfo.email, userInfo.photo);
    }

    // 释放当前请求并阻止后续回调继续执行。
    @Override
    public void dispose() {
        // The flag is set before cancelling, so callbacks arriving afterwards return early.
        disposed = true;
        Disposable currentRequest = pendingRequest;
        if (currentRequest != null) {
            currentRequest.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    // 向服务端更新用户资料并同步本地缓存。
    public void fetchUserInfo(ProfileForm form, UserInfoCallback callback) {
        // Calls made while a request is in flight, or after dispose, are dropped without any
        // callback.
        if (disposed || requesting) return;
        if (!isLoggedIn()) {
            callback.onFailed("登录状态已变化，请返回后重试");
            return;
        }

        // The flag is cleared only in onSuccess and reportFailure, so a request that never calls
        // back keeps later saves blocked.
        requesting = true;
        // The inner callback captures params and later copies them into the session, so the
        // session receives exactly the values that were sent.
        final Map<String, String> params = form.toMap();
        pendingRequest = ShareRequest.requestDefault(context,
                ShareApiPath.BASE_API.getPath(), "", new Gson().toJson(params),
                new ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (disposed) return;
                        // Login state is rechecked on arrival because it may have changed while
                        // the request was in flight.
                        if (!isLoggedIn()) {
                            reportFailure("登录状态已变化，请返回后重试");
                            return;
                        }
                        final String successMessage;
                        try {
                            // checkSaveResult either returns the text handed to onSuccess or
                            // throws IllegalArgumentException, whose message becomes the failure
                            // text.
                            successMessage = ProfileForm.checkSaveResult(response);
                        } catch (IllegalArgumentException exception) {
                            reportFailure(exception.getMessage());
                            return;
                        }
                        // Session fields are overwritten only after the server has accepted the
                        // save.
                        userInfo.nickname = (String) params.get("name");
                        try { // the level's key is a hidden string (""): the level stays as it was
                            userInfo.userLevel = Integer.parseInt((String) params.get(""));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        userInfo.qq = (String) params.get("qq");
                        userInfo.telephone = (String) params.get("telephone");
                        userInfo.weixin = (String) params.get("weixin");
                        userInfo.email = (String) params.get("email");
                        userInfo.photo = (String) params.get("photo");
                        // 持久化到本地缓存
                        userInfo.saveToFile();
                        // requesting is cleared before the caller is notified, so the callback may
                        // start another save.
                        requesting = false;

                        // 发送RxBus事件通知订阅者用户信息已更新
                        RxBus.get()
                                .post("refresh", new TagMessage("userinfo"));
                        callback.onSuccess(successMessage);
                    }

                    @Override
                    public void onFailed(String code, String error) {
                        reportFailure(error);
                    }

                    @Override
                    public void onFailed(String error) {
                        reportFailure(error);
                    }

                    // This is the shared failure exit. It is ignored after dispose; otherwise it
                    // unlocks requesting before notifying the caller.
                    private void reportFailure(String error) {
                        if (disposed) return;
                        requesting = false;
                        // A null error is mapped to the empty string, so the callback never
                        // receives null.
                        callback.onFailed(error == null || error.isEmpty()
                                ? "" : error);
                    }
                });
    }

    public boolean isLoggedIn() {
        // Every condition must hold: a non-empty normalized id, the same session instance, no
        // guest login, and a user id, session id and cached token all equal to the constructor
        // snapshots.
        return !GuestIds.normalizeId(appKey).isEmpty() && userInfo == AccountSession.getInstance()
                && !userInfo.isGuestLoggedIn()
                && Objects.equals(appKey, AccountSession.userId)
                && Objects.equals(appSecret, AccountSession.sessionId)
                && Objects.equals(accessToken, readAccessToken());
    }
}
