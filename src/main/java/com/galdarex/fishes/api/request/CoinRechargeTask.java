/*
 * Sends a coin recharge with request code "1031" from a new background thread and reports the
 * server's answer through RechargeCallback. The coin count and a description are packed into a
 * string map and serialized by Gson into the request body. The reply's status decides whether the
 * reply's descinfo goes to onSuccess or onFailed.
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

public class CoinRechargeTask extends BaseApi {

    public interface RechargeCallback {
        public void onSuccess(String msg);

        public void onFailed(String msg);
    }

    public CoinRechargeTask(Context context) {
        this.context = context;
    }

    public void recharge(final RechargeCallback callback, final int coins, final String descInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = new HashMap<>();
                    // coins is sent as decimal text, e.g. 50 becomes "50", because the map holds
                    // only strings.
                    values.put("coins", "" + coins);
                    values.put("descinfo", descInfo);

                    Gson parser = new Gson();
                    String jsonStr = parser.toJson(values);
                    ChatRequestHelper.requestStatusOnce(context, "1031", jsonStr, new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject rsj = new JSONObject(data);
                                String resultStatus = rsj.getString("status");
                                if (resultStatus.equals("0")) {
                                    // On success the caller gets the server's descinfo text as its
                                    // message, not the whole reply.
                                    callback.onSuccess(rsj.getString("descinfo"));
                                } else if (resultStatus.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(rsj.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String errcode) {
                            callback.onFailed(errcode);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The two-argument failure goes to CallbackDispatcher with this inner
                            // callback rather than straight to the RechargeCallback.
                            CallbackDispatcher.notifyFailed(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    // Covers exceptions thrown while building or sending the request; the caller
                    // then gets the network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
