/*
 * Loads the bill history with request code "1030" and maps the reply onto a Bills model with Gson.
 * Unlike the other request classes here it starts no thread, so the request is issued on whatever
 * thread calls loadBills. The reply's "history" value is first normalized into a JSON array, then
 * the whole reply object is re-serialized and parsed by Gson. Status "0" with a non-null history
 * reaches onBillsLoaded, and every other outcome ends in onError.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.audio.callback.ResultCallback;

import text.util.log.TtsLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillHistoryLoader extends BaseApi {
    private static final String TAG = "IliI\u4e28\u4e28LIl";

    /**
     * Receives either the parsed Bills or a message explaining why none could be built.
     */
    public interface BillsCallback {
        public void onBillsLoaded(Bills b);

        public void onError(String msg);
    }

    public BillHistoryLoader(Context context) {
        this.context = context;
    }

    public void loadBills(final BillsCallback callback) {
        try {
            ChatRequestHelper.requestStatus(context, "1030", "", Integer.MAX_VALUE, new ResultCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject rsj = new JSONObject(data);
                        String status = rsj.getString("status");
                        if (status.equals("0")) {
                            Object obj = rsj.opt("history");

                            // A missing or blank history becomes an empty array; a string history is parsed as JSON
                            if (obj == null || obj == JSONObject.NULL || (obj instanceof String && ((String) obj).trim().isEmpty())) {
                                rsj.put("history", new JSONArray());
                            } else {
                                // A history already sent as an array is left as is; only a string
                                // is parsed, e.g. "[{...}]" becomes a JSONArray, and a malformed
                                // string throws into the catch below.
                                if (obj instanceof String) {
                                    rsj.put("history", new JSONArray((String) obj));
                                }
                            }
                            Gson parser = new Gson();
                            // Re-serializing lets Gson see history as a real array instead of a
                            // quoted string.
                            Bills b = parser.fromJson(rsj.toString(), Bills.class);
                            if (b == null || b.getHistory() == null) {
                                callback.onError("账单数据异常，请重试");
                                return;
                            }
                            callback.onBillsLoaded(b);

                        } else if (status.equals("100027")) {
                            callback.onError("请检查权限或升级版本");
                        } else {
                            callback.onError(rsj.getString("descinfo"));
                        }
                    } catch (Exception e) {
                        callback.onError("");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errcode) {
                    callback.onError(errcode);
                }

                @Override
                public void onFailed(String code, String message) {
                    // Only the code is passed on; the message argument is dropped.
                    onFailed(code);
                }
            });
        } catch (Exception e) {
            TtsLogger.error(TAG, "err: " + e.getMessage());
            callback.onError(context.getString(R.string.network_error));
        }
    }
}
