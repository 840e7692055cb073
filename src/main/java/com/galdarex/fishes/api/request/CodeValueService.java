/*
 * Looks up an integer value for a code string by sending request type "1012" on a new background
 * thread, and reports the result through the caller's CodeCallback. This reply shape differs from
 * the song requests: "status" "0" means success, and the integer is read from "value". A failure
 * carries "descinfo", a fixed built-in message for status "100027", or the text of the JSON
 * exception. Transport failure messages are passed on unchanged.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeValueService extends BaseApi {

    public interface CodeCallback {

        void onValue(int value);

        void onFailed(String message);
    }

    public CodeValueService(Context context) {
        this.context = context;
    }

    /**
     * Returns at once and starts a new thread on every call. This code does not switch callbacks
     * back to the calling thread.
     */
    public void requestCodeValue(final CodeCallback callback, final String code) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                // The request goes through requestStatusOnce, unlike the song tasks, which use
                // forwardRequestOnce.
                ChatRequestHelper.requestStatusOnce(context, "1012", new Gson().toJson(params), new ResultCallback() {

                    @Override
                    public void onFailed(String message) {
                        // The helper's own message goes to the caller, whereas the song callbacks
                        // replace it with the network error string.
                        callback.onFailed(message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            String status = resultObj.getString("status");
                            if (status.equals("0")) {
                                // If "value" is missing or cannot be read as an int, getInt
                                // throws, and the caller gets onFailed with that exception's
                                // message.
                                callback.onValue(resultObj.getInt("value"));
                            } else if (status.equals("100027")) {
                                callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                            } else {
                                callback.onFailed(resultObj.getString("descinfo"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The caller gets the raw exception text here, not a localized string.
                            callback.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(String message, String detail) {
                        CallbackDispatcher.notifyFailed(this, message, detail);
                    }
                });
            }
        }).start();
    }
}
