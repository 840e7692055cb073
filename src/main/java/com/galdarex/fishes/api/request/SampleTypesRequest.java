/*
 * Loads the recording sample types on a new worker thread by passing "1027" to
 * ChatRequestHelper.requestStatusOnce. The JSON reply is read twice: first as a JSONObject to
 * check status, then, when status is "0", in full by Gson into a RecordSamplesType handed to
 * SampleTypesCallback.onSuccess. Other statuses go to onFailed with descinfo. A malformed reply or
 * an exception while sending goes to onFailed with the network_error string.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RecordSamplesType;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleTypesRequest extends BaseApi {
    public SampleTypesRequest(Context context) {
        this.context = context;
    }

    /**
     * 获取样本类型
     */
    public void loadSampleTypes(final SampleTypesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1027", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String status = object.getString("status");
                                if (status.equals("0")) {
                                    // Gson fills RecordSamplesType from the whole reply by
                                    // matching its field names, unlike the status check above,
                                    // which reads a single key.
                                    RecordSamplesType recordSamplesType = new Gson().fromJson(result, RecordSamplesType.class);
                                    callback.onSuccess(recordSamplesType);
                                } else if (status.equals("")) callback.onFailed("");
                                else callback.onFailed(object.getString("descinfo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }
                        @Override
                        public void onFailed(String status, String descinfo) {
                            // Forwarded to CallbackDispatcher with this inner callback, not the
                            // caller's SampleTypesCallback.
                            CallbackDispatcher.notifyFailed(this, status, descinfo);
                        }
                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Both methods may be called on the worker thread started above, so UI updates must be posted
     * to the main thread.
     */
    public interface SampleTypesCallback {
        void onSuccess(RecordSamplesType recordSamplesType);

        void onFailed(String msg);
    }
}
