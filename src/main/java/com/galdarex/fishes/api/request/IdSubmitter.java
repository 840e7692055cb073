/*
 * Submits one ID value to the server as the JSON body {"ID": value} through ChatRequestHelper and
 * reports the outcome to an IdSubmitCallback. Unlike the other request classes in this package, it
 * starts no thread of its own and sends from the caller's thread. The status handling matches
 * theirs. "100027" gives a fixed message asking the user to check permissions or upgrade, and any
 * other status other than "0" gives the reply's descinfo.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdSubmitter extends BaseApi {
    public IdSubmitter(Context context) {
        this.context = context;
    }

    public interface IdSubmitCallback {
        void onSuccess();

        void onFailed(String error);
    }

    public void submitId(String idValue, final IdSubmitCallback callback) {
        try {
            // For example, an idValue of "A1" gives the body {"ID":"A1"}.
            HashMap<String, String> reqMap = new HashMap<>();
            reqMap.put("ID", idValue);
            ChatRequestHelper.requestStatusOnce(context, "1021",
                    new Gson().toJson(reqMap), new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jo = new JSONObject(result);
                                String status = jo.getString("status");
                                // On status "0" the success callback is invoked.
                                if (status.equals("0")) { // 成功
                                    // Only the success branch checks for a null callback. The
                                    // failure branches call it directly, so callers must pass a
                                    // non-null callback.
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }

                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = jo.getString("descinfo");//错误描述。
                                    // A reply without descinfo throws here and goes to the catch
                                    // below.
                                    callback.onFailed(descinfo);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The caller's callback is not called directly on this path. The code
                            // and message go to CallbackDispatcher with this inner callback.
                            CallbackDispatcher.handleFailure(this, code, message);
                        }
                    });
        } catch (Exception e) {
            // Do nothing.
        }
    }
}
