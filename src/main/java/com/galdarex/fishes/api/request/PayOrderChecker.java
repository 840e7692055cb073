/*
 * Checks a payment order by its id through server command 1091 on its own background thread.
 * checkPayOrder sends out_trade_no with isCheck set to "1" through
 * ChatRequestHelper.requestStatusOnce. It maps the reply's status onto the caller's
 * ResultCallback: "0" passes the result field, and other values produce a failure message.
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
 * 支付订单验证器
 */
public class PayOrderChecker extends BaseApi {

    public PayOrderChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the outcome arrives later through callback.
     */
    public void checkPayOrder(final String orderId, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final Map<Object, Object> params = new HashMap<>();
                    params.put("out_trade_no", orderId);
                    params.put("isCheck", "1");
                    ChatRequestHelper.requestStatusOnce(context, "1091",
                            new Gson().toJson(params),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String status = jsonObject.getString("status");
                                        // "0" is the only success status. An empty status gives an
                                        // empty failure, and any other status forwards descinfo.
                                        if (status.equals("0")) {
                                            callback.onSuccess(jsonObject.getString("result"));
                                        } else if (status.equals("")) {
                                            callback.onFailed("");
                                        } else {
                                            callback.onFailed(jsonObject.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        // A reply that fails to parse or lacks a key still reaches
                                        // callback, as an empty failure.
                                        callback.onFailed("");
                                    }
                                }

                                @Override
                                public void onFailed(String code, String error) {
                                    // Coded failures are handed to CallbackDispatcher with this
                                    // inner callback, not directly to callback.
                                    CallbackDispatcher.notifyFailed(this, code, error);
                                }

                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }
                            });
                } catch (Exception e) {
                    // Errors raised before or while dispatching the request surface as the
                    // localized network_error text.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
