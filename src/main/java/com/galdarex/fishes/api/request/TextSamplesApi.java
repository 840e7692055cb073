/*
 * Loads sample texts in the background. fetchTextSamples starts a thread and sends one
 * ChatRequestHelper status request with an empty body. On status "0" the whole reply is parsed by
 * Gson into TextSamples and given to TextSamplesCallback.onSuccess. "100027" gives a fixed message
 * asking the user to check permissions or upgrade, and other statuses give the reply's descinfo.
 * Malformed replies and exceptions thrown while sending report the network_error string resource.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamples;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSamplesApi extends BaseApi {
    public TextSamplesApi(Context context) {
        this.context = context;
    }

    public interface TextSamplesCallback {
        void onSuccess(TextSamples result);

        void onFailed(String error);
    }

    public void fetchTextSamples(final TextSamplesCallback callback) {
        // This code does no thread switching itself, so the callback may run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1025", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                String status = jo.getString("status");
                                if (status.equals("0")) {
                                    // Gson maps the whole reply, so the status and descinfo fields
                                    // are read from the same text that feeds TextSamples.
                                    callback.onSuccess(new Gson().fromJson(response, TextSamples.class));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = jo.getString("descinfo");//错误描述。
                                    callback.onFailed(descinfo);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // This runs when the reply is not JSON, lacks status, or lacks
                                // descinfo on the error branch.
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);

                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The caller's callback is not called directly here. The code and
                            // message go to CallbackDispatcher with this inner callback.
                            CallbackDispatcher.handleFailure(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    // The string is resolved through the inherited context, which must be non-null
                    // by the time the worker thread fails.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }


}
