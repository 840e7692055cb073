/*
 * Builds purchase-order requests and sends each one with ChatRequestHelper.requestStatusOnce on
 * its own new thread, reporting the outcome to an OrderCallback. Every submit method follows one
 * path: fill a map, serialize it with Gson and check the reply's status. On status "0" it reads
 * out_trade_no, records the order through the PayManager singleton against
 * MyApplication.getInstance(), then passes the reply's data field to onSuccess. The methods differ
 * in the fields and the type value they send; the only instance state they read is the context
 * inherited from BaseApi.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;

import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.pay.PayManager;
import com.galdarex.fishes.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单提交API请求器
 */
public class OrderSubmitter extends BaseApi {
    
    /**
     * onSuccess receives the data field of a status-0 reply, after the order has already been
     * recorded with PayManager. onFailed receives descinfo, the helper's message, an empty string
     * or the network_error text.
     */
    public interface OrderCallback {
        void onSuccess(String data);
        void onFailed(String descInfo);
    }
    
    /**
     * Keeps the context in the BaseApi field; it is used for the request and for the network_error
     * string.
     */
    public OrderSubmitter(Context context) {
        this.context = context;
    }
    
    /**
     * 提交订单
     */
    public void submitOrder(OrderCallback callback, RealInfo info) {
        // A new thread per call lets submitOrder return immediately; building the body and sending
        // the request both run on that thread, and results come back only through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> body = new HashMap<>();
                    body.put("", info.fee);
                    // paid is formatted with the "#.##" pattern by CommonUtils.formatDecimal,
                    // while the other RealInfo values go into the body as they are.
                    body.put("paid", CommonUtils.formatDecimal(
                            "#.##",
                            info.paid
                    ));
                    body.put("giftcard", info.giftcard);
                    body.put("neednotifyadd", "1");
                    body.put("originTradeNo", info.originTradeNo);
                    body.put("anchorid", info.anchorid);
                    body.put("anchorname", info.anchorname);
                    body.put("samplename", info.samplename);
                    body.put("sampleurl", info.sampleurl);
                    body.put("text", info.text);
                    body.put("textlength", info.textlength);
                    body.put("", info.bgmurl);
                    body.put("bgmname", info.bgmname);
                    body.put("videourl", info.videourl);
                    body.put("isaudition", info.isaudition);
                    body.put("note", info.note);
                    body.put("status", info.status);
                    body.put("telephone", info.telephone);
                    // The fixed type "6" is what sets this body apart; the other submit methods
                    // send "5", "4" or the caller's subject instead.
                    body.put("type", "6");
                    body.put("subject", "");
                    
                    // Request code 1175 is shared by all four submit methods; they differ only in
                    // the serialized body.
                    ChatRequestHelper.requestStatusOnce(context, "1175",
                            new Gson().toJson(body),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        JSONObject responseJsonObj = new JSONObject(data);
                                        String status = responseJsonObj.getString("status");
                                        // On status "0" the out_trade_no is read first; if it is
                                        // missing, getString throws and neither recordOrder nor
                                        // onSuccess runs.
                                        if (status.equals("0")) {
                                            String extra = responseJsonObj.getString("out_trade_no");
                                            // Records the order against the application instance
                                            // before the caller hears of success. It passes
                                            // info.fee turned into a string by concatenation, the
                                            // trade number and an empty name.
                                            PayManager.getInstance().recordOrder(
                                                    MyApplication.getInstance(),
                                                    info.fee + "",
                                                    extra,
                                                    ""
                                            );
                                            // onSuccess gets the reply's data field, not the whole
                                            // reply.
                                            callback.onSuccess(responseJsonObj.getString("data"));
                                        } else if (status.equals("")) {
                                            callback.onFailed("");
                                        } else {
                                            callback.onFailed(responseJsonObj.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    callback.onFailed(msg);
                                }

                                @Override
                                public void onFailed(String errorType, String errorMessage) {
                                    // The two-argument failure goes to CallbackDispatcher with
                                    // this inner ResultCallback, so the OrderCallback is not
                                    // called directly from here.
                                    CallbackDispatcher.notifyFailed(this, errorType, errorMessage);
                                }
                            });
                } catch (Exception e) {
                    // Exceptions raised on the worker thread while the body is built or the
                    // request is started are mapped to the network_error string. A null info is
                    // one example, since reading info.fee then throws.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
    
    public void notifyPriceChanged(OrderCallback callback, double price) {
    }
    
    /**
     * 提交产品订单
     */
    public void submitProduct(OrderCallback callback, double price, double originPrice, String subject, String productName) {
        // Same flow as submitOrder but for a named product: the caller's subject becomes the type
        // field, and productName fills both productName and subject.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> body = new HashMap<>();
                    body.put("type", subject);
                    body.put("productName", productName);
                    // price + "" gives Java's text form of the double before formatting, e.g. 19.9
                    // becomes "19.9", and formatDecimal then applies "#.##". originPrice below
                    // goes through the same two steps.
                    body.put("", CommonUtils.formatDecimal(
                            "#.##",
                            price + ""
                    ));
                    body.put("originPrice", CommonUtils.formatDecimal(
                            "#.##",
                            originPrice + ""
                    ));
                    body.put("neednotifyadd", "1");
                    body.put("subject", productName);
                    
                    ChatRequestHelper.requestStatusOnce(context, "1175",
                            new Gson().toJson(body),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        JSONObject responseJsonObj = new JSONObject(data);
                                        String status = responseJsonObj.getString("status");
                                        // The status check, the trade-number read and the
                                        // recordOrder call come in the same order as in
                                        // submitOrder.
                                        if (status.equals("0")) {
                                            String extra = responseJsonObj.getString("out_trade_no");
                                            // Unlike the body, recordOrder gets the unformatted
                                            // price + "" string, e.g. "19.9" or "20.0", with
                                            // productName as the name.
                                            PayManager.getInstance().recordOrder(
                                                    MyApplication.getInstance(),
                                                    price + "",
                                                    extra,
                                                    productName
                                            );
                                            callback.onSuccess(responseJsonObj.getString("data"));
                                        } else if (status.equals("")) {
                                            callback.onFailed("");
                                        } else {
                                            callback.onFailed(responseJsonObj.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    // A single-message failure from the helper is passed to
                                    // onFailed unchanged.
                                    callback.onFailed(msg);
                                }

                                @Override
                                public void onFailed(String errorType, String errorMessage) {
                                    CallbackDispatcher.notifyFailed(this, errorType, errorMessage);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
    
    public void notifyPriceDetail(OrderCallback callback, double price, String quantity) {
    }
    
    /**
     * 提交价格订单
     */
    public void submitPriceOrder(OrderCallback callback, double price, double originPrice, String subject, String productName) {
        // Same flow with the fixed type "5" and an empty subject; productName, price and
        // originPrice come from the arguments.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> body = new HashMap<>();
                    body.put("productName", productName);
                    body.put("", CommonUtils.formatDecimal(
                            "#.##",
                            price + ""
                    ));
                    body.put("originPrice", CommonUtils.formatDecimal(
                            "#.##",
                            originPrice + ""
                    ));
                    body.put("neednotifyadd", "1");
                    body.put("type", "5");
                    body.put("subject", "");
                    
                    ChatRequestHelper.requestStatusOnce(context, "1175",
                            new Gson().toJson(body),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        JSONObject responseJsonObj = new JSONObject(data);
                                        String status = responseJsonObj.getString("status");
                                        if (status.equals("0")) {
                                            String extra = responseJsonObj.getString("out_trade_no");
                                            // The order is recorded with the raw price string and
                                            // an empty name.
                                            PayManager.getInstance().recordOrder(
                                                    MyApplication.getInstance(),
                                                    price + "",
                                                    extra,
                                                    ""
                                            );
                                            callback.onSuccess(responseJsonObj.getString("data"));
                                        } else if (status.equals("")) {
                                            callback.onFailed("");
                                        } else {
                                            callback.onFailed(responseJsonObj.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply or a missing field is reported to the
                                        // caller as the network_error string.
                                        e.printStackTrace();
                                        callback.onFailed(context.getString(R.string.network_error));
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    callback.onFailed(msg);
                                }

                                @Override
                                public void onFailed(String errorType, String errorMessage) {
                                    CallbackDispatcher.notifyFailed(this, errorType, errorMessage);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
    
    /**
     * 提交数量订单
     */
    public void submitQuantityOrder(OrderCallback callback, double price, double originPrice, String subject, String quantity) {
        // Same flow with the fixed type "4"; subject is used for both productName and subject.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> body = new HashMap<>();
                    // Price and originPrice are formatted as in the other submit methods, e.g. 3.5
                    // becomes "3.5" before the "#.##" pattern is applied.
                    body.put("", CommonUtils.formatDecimal(
                            "#.##",
                            price + ""
                    ));
                    body.put("neednotifyadd", "1");
                    body.put("originPrice", CommonUtils.formatDecimal(
                            "#.##",
                            originPrice + ""
                    ));
                    body.put("productName", subject);
                    // quantity is sent as the caller's string, without parsing or checking.
                    body.put("quantity", quantity);
                    body.put("type", "4");
                    body.put("subject", subject);
                    
                    ChatRequestHelper.requestStatusOnce(context, "1175",
                            new Gson().toJson(body),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(String data) {
                                    try {
                                        JSONObject responseJsonObj = new JSONObject(data);
                                        String status = responseJsonObj.getString("status");
                                        if (status.equals("0")) {
                                            String extra = responseJsonObj.getString("out_trade_no");
                                            // The recorded name is subject, matching the
                                            // productName sent in the body.
                                            PayManager.getInstance().recordOrder(
                                                    MyApplication.getInstance(),
                                                    price + "",
                                                    extra,
                                                    subject
                                            );
                                            // The caller receives only the data field, once the
                                            // order has been recorded.
                                            callback.onSuccess(responseJsonObj.getString("data"));
                                        } else if (status.equals("")) {
                                            callback.onFailed("");
                                        } else {
                                            callback.onFailed(responseJsonObj.getString("descinfo"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailed(String msg) {
                                    callback.onFailed(msg);
                                }

                                @Override
                                public void onFailed(String errorType, String errorMessage) {
                                    // Two-argument failures go to CallbackDispatcher with this
                                    // inner callback, as in the other submit methods.
                                    CallbackDispatcher.notifyFailed(this, errorType, errorMessage);
                                }
                            });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
