/*
 * Fetches a list of ChargeInfo products on a background thread through one ChatRequestHelper
 * status request with an empty body. On status "0" the whole reply is mapped to Data, and its
 * product list goes to ChargeInfoCallback.onSuccess. "100027" gives a fixed message asking the
 * user to check permissions or upgrade, and any other status passes on the reply's descinfo. Parse
 * failures and exceptions thrown while sending both report the network_error string resource,
 * which is resolved through the context kept in context3.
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

public class ChargeInfoFetcher extends BaseApi {

    public interface ChargeInfoCallback {
        void onSuccess(List<ChargeInfo> infoList);

        void onFailed(String error);
    }

    /**
     * The context is kept in this class's own field context3, not in the inherited one. Every
     * lookup in this class, including the error string, goes through context3.
     */
    public ChargeInfoFetcher(Context context) {
        context3 = context;
    }

    public void fetchChargeInfo(final ChargeInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatRequestHelper.requestStatusOnce(context3, "1150", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                String status = jo.getString("status");
                                if (status.equals("0")) {
                                    Data data = new Gson().fromJson(response, Data.class);
                                    // Only the product list is handed on, and any other fields of
                                    // the reply are dropped.
                                    List<ChargeInfo> infoList = data.product;
                                    callback.onSuccess(infoList);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = jo.getString("descinfo");
                                    callback.onFailed(descinfo);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not JSON, or that lacks status, or that lacks
                                // descinfo on the error branch, ends here with the localized
                                // network_error text.
                                callback.onFailed(context3.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);

                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The caller's callback is not called directly here. The code and
                            // message go to CallbackDispatcher along with this inner callback.
                            CallbackDispatcher.handleFailure(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context3.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * This is set only by the constructor and read on the worker thread. It must be non-null,
     * because both failure paths call getString on it.
     */
    Context context3;
}
