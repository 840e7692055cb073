/*
 * Sends a recommendation request for one user ID on a background thread. The ID goes as the JSON
 * body {"recommenduserid": userId} through one ChatRequestHelper status request. Unlike its
 * sibling classes, a success hands the caller only the reply's descinfo text. "100027" gives a
 * fixed message asking the user to check permissions or upgrade. Any other status gives descinfo
 * as the error. Parse failures and exceptions thrown while sending both report the network_error
 * string resource.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUserRequester extends BaseApi {

    public RecommendUserRequester(Context context) {
        this.context = context;
    }

    public interface RecommendCallback {
        void onSuccess(String result);

        void onFailed(String error);
    }

    /**
     * The callback comes first and the user ID second. The callback must be non-null, because
     * every branch calls it without a check.
     */
    public void requestRecommendation(final RecommendCallback callback, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, String> reqMap = new HashMap<>();
                    reqMap.put("recommenduserid", userId);
                    ChatRequestHelper.requestStatusOnce(context, "1008",
                            new Gson().toJson(reqMap),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jo = new JSONObject(result);
                                        String status = jo.getString("status");//status=0成功，其他失败
                                        if (status.equals("0")) {
                                            // descinfo is required even on success. A status "0"
                                            // reply without it throws here, and the caller gets
                                            // network_error instead of onSuccess.
                                            String descinfo = jo.getString("descinfo");
                                            callback.onSuccess(descinfo);
                                        } else if (status.equals("100027")) {
                                            callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            // For example, the reply {"status":"3","descinfo":"x"}
                                            // gives onFailed("x").
                                            String descinfo = jo.getString("descinfo");
                                            callback.onFailed(descinfo);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // The message is resolved through the inherited context on
                                        // the worker thread, so that context must still be usable
                                        // when the reply arrives.
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }

                                @Override
                                public void onFailed(String code, String message) {
                                    // The caller's callback is not called directly here. The code
                                    // and message go to CallbackDispatcher with this inner
                                    // callback.
                                    CallbackDispatcher.handleFailure(this, code, message);
                                }
                            });
                } catch (Exception e) {
                    // This catches exceptions thrown while the request is being sent, including
                    // ones from building the body.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
