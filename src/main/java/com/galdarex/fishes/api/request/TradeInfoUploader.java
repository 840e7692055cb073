/*
 * Uploads a trade record on a new worker thread. It copies fields of a RealInfo into a string map,
 * serializes the map to JSON with Gson and sends it with "1082" through
 * ChatRequestHelper.requestStatusOnce. The reply's status decides the outcome: "0" passes the raw
 * reply to the caller's onSuccess, and other statuses pass descinfo to onFailed. Parse errors, or
 * exceptions while building or sending the request, become the network_error string.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import text.util.chars.StringUtil;

public class TradeInfoUploader extends BaseApi {
    public TradeInfoUploader(Context context) {
        this.context = context;
    }

    /**
     * 上传交易信息
     */
    public void uploadTradeInfo(final String type, final  RealInfo tradeInfo, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null type or tradeInfo throws NullPointerException inside this try and so ends
                // in onFailed with network_error.
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", type);
                    map.put("out_trade_no", tradeInfo.out_trade_no);
                    map.put("status", tradeInfo.status);
                    // Only type "4" adds the fee, payment and content fields; any other type sends
                    // just type, out_trade_no and status.
                    if (type.equals("4")) {
                        map.put("", tradeInfo.fee);
                        // An empty paid value leaves the paid key out of the request and writes
                        // "0" back into the caller's RealInfo. Otherwise paid is sent reformatted
                        // with the pattern "#.##".
                        if (StringUtil.isEmptyText(tradeInfo.paid)) {
                            tradeInfo.paid = "0";
                        } else map.put("paid", CommonUtils.formatDecimal("#.##", tradeInfo.paid));
                        map.put("giftcard", tradeInfo.giftcard);
                        map.put("originTradeNo", tradeInfo.originTradeNo);
                        map.put("anchorid", tradeInfo.anchorid);
                        map.put("anchorname", tradeInfo.anchorname);
                        map.put("samplename", tradeInfo.samplename);
                        map.put("sampleurl", tradeInfo.sampleurl);
                        map.put("text", tradeInfo.text);
                        map.put("textlength", tradeInfo.textlength);
                        map.put("", tradeInfo.bgmurl);
                        map.put("bgmname", tradeInfo.bgmname);
                        map.put("videourl", tradeInfo.videourl);
                        map.put("note", tradeInfo.note);
                        map.put("telephone", tradeInfo.telephone);
                    }

                    // HashMap keeps no key order, so the JSON fields are sent in no fixed order.
                    ChatRequestHelper.requestStatusOnce(context, "1082", new Gson().toJson(map), new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String status = object.getString("status");
                                // On success the caller receives the whole reply string, not a
                                // single field of it.
                                if (status.equals("0")) callback.onSuccess(result);
                                else if (status.equals("")) callback.onFailed("");
                                else callback.onFailed(object.getString("descinfo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }
                        @Override
                        public void onFailed(String status, String descinfo) {
                            // Handed to CallbackDispatcher with this inner callback rather than
                            // the caller's.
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
}
