/*
 * Fetches a sign value on a background thread. requestSign sends the given type as action 1079
 * through ChatRequestHelper.requestStatusOnce, and an adapter unwraps the reply. Unlike the other
 * request classes, it reports through the caller's own ResultCallback and passes the sign string
 * to onSuccess.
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

public class SignRequester extends BaseApi {

    public SignRequester(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. Status 0 yields the sign field, 100027 a fixed message, and other statuses
     * the descinfo text. Malformed JSON or a missing field yields the network_error string.
     */
    public void requestSign(final ResultCallback callback, final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, String> serviceParams = new HashMap<>();
                    // Gson's default null handling leaves out a null type, giving an empty JSON
                    // object.
                    serviceParams.put("type", type);
                    Gson jsonParser = new Gson();
                    ResultCallback callbackAdapter = new ResultCallback() {
                        @Override
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    String sign = jsonObject.getString("sign");
                                    callback.onSuccess(sign);
                                }else if(status.equals("100027")){
                                    callback.onFailed("请检查权限或升级版本");

                                }else{
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }

                        }

                        @Override
                        public void onFailed(String status, String message) {
                            // Two-argument failures are handed to CallbackDispatcher with the
                            // adapter, so the caller's callback does not receive them from here.
                            CallbackDispatcher.notifyFailed(this, status, message);
                        }

                    };
                    String action = "1079";
                    ChatRequestHelper.requestStatusOnce(context, action,
                            jsonParser.toJson(serviceParams), callbackAdapter);

                }catch (Exception e){
                    // Exceptions while building or sending are reported as network_error rather
                    // than the exception message, unlike AliTokenFetcher.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
