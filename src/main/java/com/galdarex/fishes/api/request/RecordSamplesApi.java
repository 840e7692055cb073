/*
 * Loads recording samples: fetchRecordSamples starts a new thread that sends request type "1024"
 * with an empty body through ChatRequestHelper.requestStatusOnce. It then checks the reply's
 * "status" field, and on "0" deserializes the whole reply with Gson into RecordSamples for a
 * RecordSamplesCallback. It follows the same status and descinfo scheme as ChargeInfoApi.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RecordSamples;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSamplesApi extends BaseApi {
    public RecordSamplesApi(Context context) {
        this.context = context;
    }


    public void fetchRecordSamples(final RecordSamplesCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1024", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String status = jsonObject.getString("status");

                                // status is read with getString, so a missing field throws
                                // JSONException and lands in the catch below.
                                if (status.equals("0")) {
                                    // The full response is parsed a second time into
                                    // RecordSamples; if Gson returns null, the caller
                                    // receives null.
                                    RecordSamples recordSamples = new Gson().fromJson(json, RecordSamples.class);
                                    callback.onSuccess(recordSamples);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                                } else {
                                    // Any status other than "0" and "100027" reports the server's
                                    // "descinfo" text.
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                // Unlike ChargeInfoApi, an unparseable reply is reported with the
                                // network_error text rather than the fixed message.
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // The transport's message reaches the caller unchanged, whereas
                            // WorkApi replaces it with network_error.
                            callback.onFailed(message);
                        }

                        @Override
                        public void onFailed(String errCode, String errMsg) {
                            CallbackDispatcher.notifyFailed(this, errCode, errMsg);
                        }
                    });
                } catch (Exception e) {
                    // Covers exceptions thrown while the request is being issued on this thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        thread.start();
    }

    /**
     * Implemented by callers to receive the parsed samples, which may be null, or a failure
     * message.
     */
    public interface RecordSamplesCallback {
        void onSuccess(RecordSamples recordSamples);

        void onFailed(String message);
    }
}
