/*
 * Asks the server, on a background thread, to check the current permission state. checkPermission
 * sends request code 1083 with an empty body through ChatRequestHelper.requestStatusOnce and
 * reports to the caller's callback. Status "0" passes the raw reply to onSuccess, and other
 * statuses fail with a message.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求权限加载
 * 
 */
public class PermissionChecker extends BaseApi {

    /**
     * 初始化
     * 
     * @param context
     *            执行上下文
     */
    public PermissionChecker(Context context) {
        // Keeps the context in the BaseApi field for the request and for the network_error lookup.
        this.context = context;
    }

    /**
     * 检查权限
     * 
     * @param callback
     */
    public void checkPermission(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No parameters are needed, so an empty string is sent as the body instead of
                    // Gson JSON.
                    ChatRequestHelper.requestStatusOnce(context, "1083", "",
                            new ResultCallback() {

                                @Override
                                public void onFailed(String errorMessage) {
                                    // The transport's message reaches the caller as it is.
                                    callback.onFailed(errorMessage);
                                }

                                @Override
                                public void onSuccess(String message) {
                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(message);
                                        String error = jsonObject.getString("status");
                                        if (error.equals("0")) {
                                            callback.onSuccess(message);
                                        } else if (error.equals("100027")) {
                                            // Status 100027 gets the fixed prompt to check
                                            // permissions or upgrade, and any other non-zero
                                            // status shows descinfo.
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(jsonObject.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailed(String errorMessage, String responseString) {
                                    // Two-argument failures go to CallbackDispatcher together with
                                    // this inner callback and the raw response.
                                    CallbackDispatcher.notifyFailed(this, errorMessage, responseString);
                                }
                            });

                } catch (Exception e) {
                    // Exceptions thrown while sending are reported as network_error.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
