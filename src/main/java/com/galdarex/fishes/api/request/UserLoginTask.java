/*
 * Packs the auth type, name and password into a Gson-built JSON body, sends it from a background
 * thread, and on status "0" turns the reply into a signed-in account state that is written to
 * file. The user id is set first and passed to CryptographicUtils. The device id falls back to one
 * from CommonUtils when the reply's uuid is empty, and the analytics sign-in is recorded before
 * the profile fields are read. LoginCallback gets the server's descinfo on success and a single
 * message on any failure.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.fenvero.jni.curl.utils.CryptographicUtils;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.umeng.analytics.MobclickAgent;
import text.util.chars.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginTask extends BaseApi {
    public UserLoginTask(Context context) {
        this.context = context;
    }

    /**
     * Receives the server's descinfo on success, or one message on failure.
     */
    public interface LoginCallback {
        public void onSuccess(String msg);

        public void onFailed(String msg);
    }

    /**
     * Logs in with request "1004" on a new thread and fills AccountSession from the reply.
     */
    public void login(final LoginCallback callback, final String authType, final String authName,
                      final String authPassword) {
        // login returns at once; all the work, including the reply handling, follows from this new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = new HashMap<>();
                    values.put("authtype", authType);
                    values.put("authname", authName);
                    values.put("authpassword", authPassword);

                    Gson parser = new Gson();
                    String jsonStr = parser.toJson(values);
                    ChatRequestHelper.requestStatusOnce(context, "1004", jsonStr, new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject rsj = new JSONObject(data);
                                String resultStatus = rsj.getString("status");
                                if (resultStatus.equals("0")) {
                                    // userId must be set before the next two steps, which read it
                                    // back from AccountSession.
                                    AccountSession.getInstance().userId = rsj.getString("userid");
                                    CryptographicUtils cryptographicUtils = new CryptographicUtils();
                                    cryptographicUtils.setUserId(AccountSession.getInstance().userId, context);
                                    AccountSession.getInstance().deviceId = rsj.getString("uuid");
                                    // When the reply's uuid is empty, CommonUtils supplies a
                                    // device id from the context instead.
                                    if (StringUtil.isEmptyText(AccountSession.getInstance().deviceId)) {
                                        AccountSession.getInstance().deviceId = CommonUtils.getDeviceIdOrGenerate(context);
                                    }
                                    // The analytics sign-in is recorded before the profile fields
                                    // are read, so it stays recorded even when a later field is
                                    // missing.
                                    MobclickAgent.onProfileSignIn(AccountSession.getInstance().userId);
                                    // Every field read below is required; a missing one throws
                                    // JSONException, which leaves the store partly filled, skips
                                    // saveToFile and reports a failure.
                                    AccountSession.getInstance().sessionId = rsj.getString("sid");
                                    AccountSession.getInstance().nickname = rsj.getString("name");
                                    // "sex" may be digits or text; LoginApi.parseSex maps it as the
                                    // other login route does.
                                    AccountSession.getInstance().userLevel = LoginApi.parseSex(rsj.getString("sex"));
                                    AccountSession.getInstance().qq = rsj.getString("qq");
                                    AccountSession.getInstance().weixin = rsj.getString("weixin");
                                    AccountSession.getInstance().telephone = rsj.getString("telephone");
                                    AccountSession.getInstance().email = rsj.getString("email");
                                    AccountSession.getInstance().photo = rsj.getString("photo");

                                    // The session is saved before onSuccess is called.
                                    AccountSession.getInstance().saveToFile();
                                    callback.onSuccess(rsj.getString("descinfo"));
                                } else if (resultStatus.equals("100027")) {
                                    // Status "100027" gets a fixed message instead of the server's
                                    // descinfo.
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(rsj.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String errcode) {
                            callback.onFailed(errcode);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The two-argument failure goes to CallbackDispatcher with this inner
                            // callback, not to the LoginCallback.
                            CallbackDispatcher.notifyFailed(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions while building or sending the request reach the caller as the
                    // network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
