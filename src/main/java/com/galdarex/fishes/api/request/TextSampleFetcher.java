/*
 * Fetches text samples on a background thread with ChatRequestHelper.requestStatusOnce. When the
 * reply's status is "0", it maps the same reply string into a TextSamplesType with Gson for a
 * TextSampleCallback. Other statuses, JSON errors and single-message request failures end in
 * onFailed, carrying descinfo, the network_error string or the helper's message.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamplesType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本示例API请求器
 */
public class TextSampleFetcher extends BaseApi {
    
    public interface TextSampleCallback {
        void onSuccess(TextSamplesType data);
        void onFailed(String descInfo);
    }
    
    public TextSampleFetcher(Context context) {
        this.context = context;
    }
    
    /**
     * 请求文本示例数据
     */
    public void fetchTextSamples(TextSampleCallback callback) {
        // Starting a new thread lets fetchTextSamples return at once; the result comes back only
        // through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty body is sent, so the request carries no parameters from the caller.
                    ChatRequestHelper.requestStatusOnce(context, "1026", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                // The reply is read twice: first by org.json just to check status,
                                // then in full by Gson. TextSamplesType fields therefore map to
                                // the reply's top-level keys.
                                JSONObject responseJsonObj = new JSONObject(data);
                                String status = responseJsonObj.getString("status");
                                if (status.equals("0")) {
                                    TextSamplesType textSamplesType = new Gson().fromJson(data, TextSamplesType.class);
                                    callback.onSuccess(textSamplesType);
                                } else if (status.equals("")) {
                                    callback.onFailed("");
                                } else {
                                    callback.onFailed(responseJsonObj.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or that lacks status or descinfo, is
                                // reported as the network_error string.
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // A single-message failure from the helper is forwarded unchanged.
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onFailed(String errorType, String errorMessage) {
                            // The two-argument failure goes to CallbackDispatcher with this inner
                            // callback rather than the TextSampleCallback.
                            CallbackDispatcher.notifyFailed(this, errorType, errorMessage);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions raised while the request is started on the worker thread are
                    // reported with the same network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
