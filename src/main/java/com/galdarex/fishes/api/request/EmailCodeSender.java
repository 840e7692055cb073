/*
 * Sends an email verification-code request through ChatRequestHelper.requestStatusOnce on a new
 * background thread and turns the JSON reply into a success or failure text for an
 * EmailCodeCallback. The reply's status field decides which callback method runs. The descinfo
 * field supplies the text in both the success case and most failure cases.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱验证码发送API请求器
 */
public class EmailCodeSender extends BaseApi {
    
    public interface EmailCodeCallback {
        void onSuccess(String descInfo);
        void onFailed(String descInfo);
    }
    
    public EmailCodeSender(Context context) {
        this.context = context;
    }
    
    /**
     * 提交邮箱验证码请求
     */
    public void sendEmailCode(EmailCodeCallback callback, String email) {
        // Each call starts its own thread, so sendEmailCode returns at once and the result arrives
        // later through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gson serializes this map as a flat JSON object with two string fields,
                    // authtype and authname; HashMap gives the keys no fixed order.
                    Map<String, String> body = new HashMap<>();
                    body.put("authtype", "email");
                    body.put("authname", email);
                    
                    ChatRequestHelper.requestStatusOnce(context, "1006",
                            new Gson().toJson(body),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        JSONObject responseJsonObj = new JSONObject(data);
                                        String status = responseJsonObj.getString("status");
                                        // Status "0" passes descinfo to onSuccess; every other
                                        // status goes to onFailed, which carries descinfo unless
                                        // the status is empty.
                                        if (status.equals("0")) {
                                            callback.onSuccess(responseJsonObj.getString("descinfo"));
                                        } else if (status.equals("")) {
                                            callback.onFailed("");
                                        } else {
                                            callback.onFailed(responseJsonObj.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    // A single-message failure from the helper is forwarded
                                    // unchanged.
                                    callback.onFailed(msg);
                                }

                                @Override
                                public void onFailed(String errorType, String errorMessage) {
                                    // The two-argument failure goes to CallbackDispatcher together
                                    // with this inner ResultCallback, not the EmailCodeCallback.
                                    CallbackDispatcher.notifyFailed(this, errorType, errorMessage);
                                }
                            });
                } catch (Exception e) {
                    // Catches exceptions raised on the worker thread while the body is built or
                    // the request is started, and reports them as the network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
