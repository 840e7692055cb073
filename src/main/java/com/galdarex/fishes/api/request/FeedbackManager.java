/*
 * Submits a user feedback form to the server on a background thread and reports the outcome
 * through a ResultCallback. submitFeedback packs the five fields into JSON with Gson and sends
 * them through ChatRequestHelper.requestStatusOnce. It then reads the reply's "status": "0" passes
 * "descinfo" to onSuccess, and every other outcome ends in onFailed or goes to CallbackDispatcher.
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

/**
 * 意见反馈请求
 */
public class FeedbackManager extends BaseApi {

    /**
     * The context is kept for the request call and for reading the network error string resource.
     */
    public FeedbackManager(Context context) {
        this.context = context;
    }

    public void submitFeedback(final String title,final String type,final String advice,final String contact,
                                final String url,final ResultCallback callback){

        // Each call starts its own thread, so submitFeedback returns at once without waiting for
        // the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", title);
                    map.put("type", type);
                    map.put("advice", advice);
                    map.put("contact", contact);
                    map.put("url", url);
                    // Null fields are still put in the map, but Gson's default settings leave null
                    // values out of the JSON.
                    ChatRequestHelper.requestStatusOnce(context, "1088", new Gson().toJson(map),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        String status = object.getString("status");
                                        if (status.equals("0")) {
                                            callback.onSuccess(object.getString("descinfo"));
                                        } else if (status.equals("100027")) {
                                                    // Status "100027" gets a fixed message instead of
                                                    // the server text.
                                                    callback.onFailed("请检查权限或升级版本");
                                        } else {
                                            callback.onFailed(object.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not JSON, or that lacks "status" or
                                        // "descinfo", ends here.
                                        callback.onFailed("反馈结果异常，请稍后重试");
                                    }
                                }

                                @Override
                                public void onFailed(String message) {
                                    callback.onFailed(message);
                                }

                                @Override
                                public void onFailed(String status, String message) {
                                    // Two-argument failures go to CallbackDispatcher with this
                                    // inner callback, not straight to the caller's callback.
                                    CallbackDispatcher.notifyFailed(this, status, message);
                                }
                            });
                } catch (Exception e) {
                    // Exceptions thrown on this thread while building the map or making the
                    // request call are reported as the network error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
