/*
 * Requests the sample list on a background thread through ChatRequestHelper.forwardRequestOnce and
 * checks the reply's code field. On success it passes the unmodified reply string to a plain
 * ResultCallback. Unlike the status-based requesters, success here is the code "200", and error
 * text comes from the message field.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 样本列表API请求器
 */
public class SampleListFetcher extends BaseApi {
    
    public SampleListFetcher(Context context) {
        this.context = context;
    }
    
    /**
     * 请求样本列表
     */
    public void fetchSampleList(ResultCallback callback) {
        // The thread lets fetchSampleList return at once; the outcome arrives only through the
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.forwardRequestOnce(context, "1001", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject descontentJsonObject = new JSONObject(data);
                                String code = descontentJsonObject.getString("code");
                                // Only code "200" counts as success, and the whole reply string is
                                // forwarded rather than a parsed part, so the caller has to parse
                                // it again.
                                if (code.equals("200")) {
                                    callback.onSuccess(data);
                                } else if (code.equals("")) {
                                    callback.onFailed("");
                                } else {
                                    callback.onFailed(descontentJsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callback.onFailed(context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // The helper's message is discarded here and replaced by
                            // network_error, so this path never passes the underlying failure text
                            // to the caller.
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onFailed(String errorType, String errorMessage) {
                            // CallbackDispatcher receives this inner callback, not the caller's,
                            // along with the error type and message.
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
