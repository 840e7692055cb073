/*
 * Loads the list of chargeable products: fetchChargeProducts starts a new thread that sends
 * request type "1124" with an empty body through ChatRequestHelper.requestStatusOnce. The
 * anonymous ResultCallback reads the reply's "status" field, deserializes a successful reply with
 * Gson into Data and hands its product list to a ChargeInfoCallback. Status "0" is the only
 * success value.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.bl.bizinterface.model.Data;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeInfoApi extends BaseApi {
    public ChargeInfoApi(Context context) {
        this.context = context;
    }


    public void fetchChargeProducts(final ChargeInfoCallback callback) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context, "1124", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String status = jsonObject.getString("status");

                                // Success here is status "0", not the "200" code used by the
                                // forwardRequestOnce requests in WorkApi.
                                if ("0".equals(status)) {
                                    Data data = new Gson().fromJson(json, Data.class);
                                    // A Gson result of null would make this line throw
                                    // NullPointerException, which is caught by the outer catch;
                                    // product may still be null and is passed on unchanged.
                                    List<ChargeInfo> products = data.product;
                                    callback.onSuccess(products);

                                } else if (status.equals("100027")) {
                                    callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                                } else {
                                    // Other statuses report the server's "descinfo"; if that field
                                    // is missing, getString throws and the catch below reports the
                                    // fixed message instead.
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException ex) {
                                // An unparseable reply gets the same fixed message as status
                                // "100027", not the network_error text.
                                callback.onFailed("\u8bf7\u68c0\u67e5\u6743\u9650\u6216\u5347\u7ea7\u7248\u672c");
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // The transport's message is passed through unchanged.
                            callback.onFailed(message);
                        }

                        @Override
                        public void onFailed(String errCode, String errMsg) {
                            CallbackDispatcher.notifyFailed(this, errCode, errMsg);
                        }
                    });
                } catch (Exception e) {
                    // Catches exceptions thrown while the request is issued on this thread and
                    // reports network_error.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        // The method returns as soon as the thread starts; results arrive only through the
        // callback.
        thread.start();
    }

    public interface ChargeInfoCallback {
        void onSuccess(List<ChargeInfo> products);

        void onFailed(String message);
    }
}
