/*
 * Sends request code "1080" with an empty body from a new background thread and hands the raw
 * reply text to the caller only when its status field is "0". The inner ResultCallback parses the
 * reply and turns each other outcome into one failure message. Status "100027" gets a fixed text,
 * other statuses pass on the server's descinfo, and unparseable JSON or an exception while sending
 * gives the network_error string.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigLoader extends BaseApi {
    public AppConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the request is issued from a new thread rather than the caller's.
     */
    public void fetchConfig(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1080", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject rsj = new JSONObject(data);
                                String resultStatus = rsj.getString("status");
                                if (resultStatus.equals("0")) {
                                    // On success the whole unparsed reply, not just one field of
                                    // it, is handed on, so the caller parses it again.
                                    callback.onSuccess(data);
                                } else if (resultStatus.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(rsj.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String errcode) {
                            callback.onFailed(errcode);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The two-argument failure goes to CallbackDispatcher along with this
                            // inner callback, not straight to the caller's callback.
                            CallbackDispatcher.notifyFailed(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
