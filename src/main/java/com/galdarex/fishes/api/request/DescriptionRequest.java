/*
 * Fetches a description text on a new worker thread by passing "1048" to
 * ChatRequestHelper.requestStatusOnce and parsing the JSON reply. Status "0" hands the descinfo
 * field to DescriptionCallback.onSuccess. Other statuses send descinfo to onFailed, and parse
 * errors or exceptions while sending send the network_error string.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DescriptionRequest extends BaseApi {

    public DescriptionRequest(Context context) {
        this.context = context;
    }

    /**
     * 获取说明文本
     */
    public void loadDescription(final DescriptionCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1048", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // A reply missing the status or descinfo field throws
                                // JSONException and is reported as a network error.
                                JSONObject object = new JSONObject(result);
                                String status = object.getString("status");
                                if (status.equals("0")) callback.onSuccess(object.getString("descinfo"));
                                else if (status.equals("")) callback.onFailed("");
                                else callback.onFailed(object.getString("descinfo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }
                        @Override
                        public void onFailed(String status, String descinfo) {
                            // Passes this inner callback, not the caller's, to CallbackDispatcher,
                            // so whether the caller hears of this failure depends on that
                            // dispatcher.
                            CallbackDispatcher.notifyFailed(this, status, descinfo);
                        }
                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }
                    });
                } catch (Exception e) {
                    // Catches what requestStatusOnce throws; the caller's callback then runs on
                    // this worker thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    public interface DescriptionCallback {
        void onSuccess(String msg);
        void onFailed(String msg);
    }
}
