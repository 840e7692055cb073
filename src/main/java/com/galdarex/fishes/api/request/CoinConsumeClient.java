/*
 * Spends user coins through server command 1043 on a new background thread and translates the JSON
 * reply for a two-method callback. consumeCoins packs the amount, description and consume type
 * into a map, serialises it with Gson and passes it to ChatRequestHelper.requestStatusOnce. The
 * reply's status decides the outcome: "0" passes the coins field to onSuccess, and anything else
 * goes to onFailed.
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
 * 金币消费客户端
 */
public class CoinConsumeClient extends BaseApi {

    /**
     * Narrower than ResultCallback, because it has no coded onFailed(code, error) overload.
     */
    public interface CoinConsumeCallback {
        void onSuccess(String response);
        void onFailed(String error);
    }

    public CoinConsumeClient(Context context) {
        this.context = context;
    }

    /**
     * Returns before the request finishes; results arrive later through callback.
     */
    public void consumeCoins(final CoinConsumeCallback callback, final String coins,
                             final String descInfo, final String consumeType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final Map<Object, Object> params = new HashMap<>();
                    params.put("consumecoins", coins);
                    params.put("descinfo", descInfo);
                    params.put("consumetype", consumeType);
                    ChatRequestHelper.requestStatusOnce(context, "1043",
                            new Gson().toJson(params),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("status");
                                        // "0" is the only success status. An empty status yields
                                        // an empty failure message, and any other status reports
                                        // the reply's descinfo.
                                        if (status.equals("0")) {
                                            // 金币消费成功
                                            callback.onSuccess(jsonObject.getString("coins"));

                                        } else if (status.equals("")) {

                                            callback.onFailed("");
                                        } else {

                                            callback.onFailed(jsonObject.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {

                                        // A malformed reply or missing key is only logged, so
                                        // callback receives no result in that case.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String code, String error) {
                                    // Coded failures go to CallbackDispatcher together with this
                                    // inner callback, not straight to the caller's callback.
                                    CallbackDispatcher.notifyFailed(this, code, error);
                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }
                            });
                } catch (Exception e) {

                    // Exceptions thrown while building or starting the request are reported with
                    // the localized network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
