/*
 * Logs a user in through one of two server paths and fills the shared AccountSession singleton
 * from the reply. login sends SMS, "weixin" and "WX" logins through LoginApi and ShareRequest, and
 * checks that the request key and any Activity context are still valid before touching the
 * session. Every other auth type, including null, goes to loginInternal, which posts request
 * "1096" through ChatRequestHelper on a new thread. On success both paths copy user fields into
 * AccountSession, push the user id and session id to SdkManager and CryptographicUtils, record the
 * sign-in with MobclickAgent, save the session, show a toast and call LoginCallback.onSuccess.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.JsonObject;
import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;

import app.prefs.CacheStore;

import com.fenvero.common.SdkManager;
import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.galdarex.fishes.toast.Toaster2;
import com.fenvero.common.toast.ToastUtils;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.login.GuestIds;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.login.RequestKeys;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import text.util.chars.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录请求
 */
public class UserLoginManager extends BaseApi implements Toaster2 {

    /**
     * The context drives request keys, device id lookup, cache removal and toasts. When it is an
     * Activity, its lifecycle also decides whether a reply is applied.
     */
    public UserLoginManager(Context context) {
        this.context = context;
    }

    /**
     * Result channel for both login paths: onSuccess gets an empty string from login's direct path
     * and the server "descinfo" from loginInternal, and onFailed gets a readable message.
     */
    public interface LoginCallback {
        void onSuccess(String desc);
        void onFailed(String error);
    }

    public void login(final LoginCallback callback, String authType, String authName, String authPassword,
                 String name, String sex, String qq, String telephone, String weixin, String email, String photo, String authUnionid) {
        // Putting the constant first makes a null authType fail all three tests, so null takes the
        // loginInternal path.
        if (!"SMS".equals(authType) && !"weixin".equals(authType) && !"WX".equals(authType)) {
            loginInternal(callback, authType, authName, authPassword, name, sex, qq, telephone, weixin, email, photo,
                    authUnionid);
            return;
        }

        final HashMap<String, Object> map;
        try {
            // SMS logins send authName as the identifier, while "weixin" and "WX" send
            // authUnionid. An IllegalArgumentException from parameter building is passed on with
            // its own message, and no request is made.
            map = LoginApi.buildLoginParams(authType, "SMS".equals(authType) ? authName : authUnionid, authPassword,
                    name, sex, photo);
        } catch (IllegalArgumentException e) {
            callback.onFailed(e.getMessage());
            return;
        }

        // The stored guest id is normalized before it goes into the request body and before it
        // picks the error code passed to the request.
        String guestId = GuestIds.normalizeId(AccountSession.getInstance().guestId);
        GuestIds.putGuestId(map, guestId);
        // The key is taken before sending so the reply handler can compare it with a key rebuilt
        // when the reply arrives.
        final String requestKey = RequestKeys.nextRequestKey(context);
        ShareRequest.requestWithVersion(context, ShareApiPath.BASE_API.getPath(), GuestIds.getGuestErrorCode(guestId),
                new Gson().toJson(map), "10.0", new ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // 请求期间登录状态或页面已变化时丢弃本次结果
                        if (!requestKey.equals(RequestKeys.buildRequestKey(context))) {
                            callback.onFailed("登录状态已变化，请重新登录");
                            return;
                        }
                        // A finishing or destroyed Activity gets the same message as a key
                        // mismatch, and the session is left unchanged.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                callback.onFailed("登录状态已变化，请重新登录");
                                return;
                            }
                        }

                        JsonObject object;
                        try {
                            // Any exception from checkLogin counts as a failed login. No
                            // AccountSession field is written before this point, so a bad response
                            // leaves the previous session untouched.
                            object = LoginApi.checkLogin(result);
                        } catch (Exception e) {
                            callback.onFailed("登录信息异常，请重试");
                            return;
                        }
                        // From here on the singleton is overwritten field by field. userId and
                        // sessionId are static fields, and the rest are instance fields.
                        AccountSession userInfo = AccountSession.getInstance();
                        AccountSession.userId = LoginApi.getString(object, "userid");
                        AccountSession.sessionId = LoginApi.getString(object, "sid");
                        userInfo.isUserApiLogin = true;
                        // The guest id is cleared both in memory and in CacheStore once the
                        // account reply has been accepted.
                        userInfo.guestId = "";
                        userInfo.userCode = LoginApi.getString(object, "usercode");
                        CacheStore.remove(context, "guestid");
                        userInfo.nickname = LoginApi.getString(object, "name");
                        // An empty server name falls back to the name the caller passed, or to an
                        // empty string when that was null.
                        if (userInfo.nickname.isEmpty()) {
                            userInfo.nickname = name == null ? "" : name;
                        }
                        // A blank server uuid is replaced by the device id from CommonUtils.
                        userInfo.deviceId = LoginApi.getString(object, "uuid");
                        if (StringUtil.isEmptyText(userInfo.deviceId)) {
                            userInfo.deviceId = CommonUtils.getDeviceIdOrGenerate(context);
                        }
                        // LoginApi.parseSex turns the sex string into a number, which is stored in
                        // userLevel.
                        userInfo.userLevel = LoginApi.parseSex(LoginApi.getString(object, "sex"));
                        userInfo.qq = LoginApi.getString(object, "qq");
                        userInfo.weixin = LoginApi.getString(object, "weixin");
                        userInfo.telephone = LoginApi.getString(object, "telephone");
                        // For SMS logins authName was the identifier sent, so it fills an empty
                        // telephone. Other types keep the empty value.
                        if (userInfo.telephone.isEmpty() && "SMS".equals(authType)) {
                            userInfo.telephone = authName;
                        }
                        userInfo.email = LoginApi.getString(object, "email");
                        userInfo.photo = LoginApi.getString(object, "photo");
                        // Stores "WX" as "weixin" so both spellings leave one stored auth type.
                        userInfo.authType = "WX".equals(authType) ? "weixin" : authType;
                        userInfo.authName = authName;
                        userInfo.authPassword = authPassword;
                        userInfo.authUnionid = authUnionid;
                        // Either key spelling holding the text "true", in any letter case, sets
                        // isSyncing. An absent key or any other value gives false.
                        userInfo.isSyncing = "true".equalsIgnoreCase(LoginApi.getString(object, "isfirstlogin"))
                                || "true".equalsIgnoreCase(LoginApi.getString(object, "isFirstLogin"));
                        // A failure while updating the SdkManager config is only printed, so the
                        // login still completes.
                        try {
                            SdkManager.getInstance().getConfig().setUserId(AccountSession.userId);
                            SdkManager.getInstance().getConfig().setSid(AccountSession.sessionId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CryptographicUtils cryptographicUtils = new CryptographicUtils();
                        cryptographicUtils.setUserId(AccountSession.userId, context);
                        MobclickAgent.onProfileSignIn(AccountSession.userId);
                        // The session is saved only after every field is set, and the toast and
                        // success callback come after the save.
                        userInfo.saveToFile();
                        showToast("登录成功");
                        callback.onSuccess("");
                    }

                    @Override
                    public void onFailed(String error) {
                        // Both failure forms pass only the message to the caller, and the code in
                        // the two-argument form is dropped.
                        callback.onFailed(error);
                    }

                    @Override
                    public void onFailed(String code, String error) {
                        callback.onFailed(error);
                    }
                });
    }

    /**
     * Used for every auth type other than SMS, "weixin" and "WX". It runs on a new thread, so
     * login returns at once.
     */
    private void loginInternal(final LoginCallback callback, final String authType, final String authName, final String authPassword,
                 final String name, final String sex, final String qq, final String telephone, final String weixin,
                 final String email, final String photo, final String authUnionid) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("authtype", authType);
                    map.put("authname", authName);
                    map.put("authpassword", authPassword);
                    map.put("name", name);
                    map.put("sex", sex);
                    map.put("qq", qq);
                    map.put("telephone", telephone);
                    map.put("weixin", weixin);
                    map.put("email", email);
                    map.put("photo", photo);
                    // authType.equals throws when authType is null, and the outer catch then
                    // reports the text "Exception".
                    if (authType.equals("weixin") || authType.equals("qq") || authType.equals("SMS")) {
                        map.put("authunionid", authUnionid);}
                    ChatRequestHelper.requestStatusOnce(context, "1096", new Gson().toJson(map),
                            new ResultCallback() {

                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        String status = object.getString("status");
                                        // Any status other than "0" ends here and leaves the
                                        // session untouched. "100027" gets a fixed message, and
                                        // any other status gets the server's "descinfo".
                                        if (!status.equals("0")) {
                                            if (status.equals("100027")) {
                                                callback.onFailed("请检查权限或升级版本");
                                                return;
                                            }
                                            callback.onFailed(object.getString("descinfo"));
                                            return;
                                        }

                                        // Fields are written one at a time. If a later key such as
                                        // "qq" is missing, the JSONException leaves the fields set
                                        // so far in place, and saveToFile is not reached.
                                        AccountSession userInfo = AccountSession.getInstance();
                                        // False marks this path, whereas login's direct path sets
                                        // true.
                                        userInfo.isUserApiLogin = false;
                                        AccountSession.userId = object.getString("userid");
                                        AccountSession.sessionId = object.getString("sid");
                                        userInfo.nickname = object.getString("name");
                                        try {
                                            SdkManager.getInstance().getConfig().setUserId(AccountSession.userId);
                                            SdkManager.getInstance().getConfig().setSid(AccountSession.sessionId);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        CryptographicUtils cryptographicUtils = new CryptographicUtils();
                                        cryptographicUtils.setUserId(AccountSession.userId, context);
                                        userInfo.deviceId = object.getString("uuid");
                                    	if(StringUtil.isEmptyText(userInfo.deviceId)){
                                    		userInfo.deviceId = CommonUtils.getDeviceIdOrGenerate(context);
                                    	}
                                        MobclickAgent.onProfileSignIn (AccountSession.userId);
                                        // The sex text is lower-cased first. Examples: empty
                                        // becomes "0" and so userLevel 0; "1" gives 1; "M" or
                                        // "man" gives 0; any other text, such as "f", gives 1.
                                        String userSex = object.getString("sex").toLowerCase();
                                        if(StringUtil.isEmptyText(userSex)){
                                        	userSex = "0";
                                        }
                                        if(StringUtil.isDigits(userSex)){
                                        	userInfo.userLevel = Integer.parseInt(userSex);
                                        }else{
                                        	if (userSex.equals("m") || userSex.equals("man")) {                     	
                                        		userInfo.userLevel = 0;
                                        	}else {
                                        		userInfo.userLevel = 1;
                                        	}
                                        }
                                        userInfo.qq = object.getString("qq");
                                        userInfo.weixin = object.getString("weixin");
                                        userInfo.telephone = object.getString("telephone");
                                        userInfo.email = object.getString("email");
                                        userInfo.photo = object.getString("photo");
                                        // The caller's credentials are stored unchanged alongside
                                        // the server fields.
                                        userInfo.authType = authType;
                                        userInfo.authName = authName;
                                        userInfo.authPassword = authPassword;
                                        userInfo.authUnionid = authUnionid;
                                        // getBoolean throws on a missing or non-boolean
                                        // "isFirstLogin". That exception, like any missing key, is
                                        // caught below and reported through callback.onFailed.
                                        userInfo.isSyncing = object.getBoolean("isFirstLogin");
                                        userInfo.saveToFile();
                                        showToast("登录成功");
                                        // "descinfo" is read last, so if it is missing the login
                                        // is reported as failed after the session has already been
                                        // saved.
                                        callback.onSuccess(object.getString("descinfo"));
                                    } catch (JSONException jsonE) {
                                        jsonE.printStackTrace();
                                        callback.onFailed("登录信息异常，请重试");
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    callback.onFailed(message);
                                }

                                @Override
                                public void onFailed(String status, String message) {
                                    // Two-argument failures are handed to CallbackDispatcher with
                                    // this inner callback instead of the caller's callback.
                                    CallbackDispatcher.notifyFailed(this, status, message);
                                }
                            });

                } catch (Exception e) {
                    // Exceptions thrown on this thread, such as one caused by a null authType,
                    // reach the caller as the plain text "Exception".
                    callback.onFailed("Exception");
                }
            }
        }).start();
    }

    /**
     * Each Toaster2 method forwards to the matching ToastUtils method, with this instance as the
     * target.
     */
    @Override
    public void showToast(CharSequence text) {
        ToastUtils.showToast(this, text);
    }

    @Override
    public void showToastRes(int resId) {
        ToastUtils.showToastRes(this, resId);
    }

    @Override
    public void sendDelayed(Object msg, long delay) {
        ToastUtils.sendDelayed(this, msg, delay);
    }

    @Override
    public void send(Object msg) {
        ToastUtils.send(this, msg);
    }
}
