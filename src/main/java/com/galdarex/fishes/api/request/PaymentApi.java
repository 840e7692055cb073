/*
 * Places payment orders with the backend and returns the prepay fields that a payment SDK needs to
 * start paying. Each submit method starts its own thread, builds a string map of order fields,
 * serialises it with Gson and sends it once through ChatRequestHelper under a numeric command.
 * Every method reads the reply the same way: status "0" records the order in PayManager and passes
 * the prepay fields to the caller. Other statuses and transport errors reach
 * PaymentCallback.onFailed. No result is posted back to the main thread by this code.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.pay.PayManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to the Context given at construction, which is used to send requests and
 * to look up the network error string.
 */
public class PaymentApi extends BaseApi {
    public PaymentApi(Context context) {
        this.context = context;
    }

    /**
     * Only one of the two methods is called for a given order outcome, and only if the reply
     * parses. Callers must switch threads themselves before touching UI.
     */
    public interface PaymentCallback {
        void onFailed(String message);

        /**
         * The arguments are copied unchanged from the reply fields of the same names. extdata is
         * always passed as an empty string.
         */
        void onPrepaySuccess(String partnerid, String prepayid, String noncestr, String timestamp, String packagevalue, String extdata, String sign);
    }

    /**
     * Sends command "1152" with type, fee, originPrice and productName, plus neednotifyadd fixed
     * to "1". On success the order number from the reply is recorded against the unformatted fee.
     */
    public void submitTypedOrder(@androidx.annotation.NonNull
                                 final PaymentCallback callback,
                                 final double fee, final double originPrice, final String type, final String productName
    ) {
        // The request runs off the caller's thread, so this method returns at once and its outcome
        // arrives only through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", type);
                    // The amounts go out as whatever CommonUtils.formatDecimal returns for the
                    // pattern "#.##" and the double's string form, for example fee 9.9 is passed
                    // in as "9.9".
                    map.put("fee", CommonUtils.formatDecimal("#.##", fee + ""));
                    map.put("originPrice", CommonUtils.formatDecimal("#.##", originPrice + ""));
                    map.put("neednotifyadd", "1");
                    map.put("productName", productName);
                    // requestStatusOnce receives the context, the command code and the JSON text
                    // of the map, for example {"type":"a","fee":"9.9",...}; the field order
                    // follows HashMap iteration, not insertion.
                    ChatRequestHelper.requestStatusOnce(context, "1152", new Gson().toJson(map), new ResultCallback() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws if "status" is missing. The catch below then
                                // only prints the trace, and the caller receives neither
                                // onPrepaySuccess nor onFailed.
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    String out_trade_no = jsonObject.getString("out_trade_no");
                                    // The order is recorded before the caller is told about the
                                    // prepay fields, so the local record exists by the time
                                    // payment starts. The recorded fee is the plain string form of
                                    // the double, for example "9.9".
                                    PayManager.getInstance().recordOrder(MyApplication.getInstance(), fee + "", out_trade_no, productName);
                                    callback.onPrepaySuccess(jsonObject.getString("partnerid"), jsonObject.getString("prepayid"), jsonObject.getString("noncestr"), jsonObject.getString("timestamp"), jsonObject.getString("packagevalue"), "", jsonObject.getString("sign"));
                                } else if (status.equals("100027")) {
                                    // This status gets a fixed message asking the user to check
                                    // permissions or upgrade, instead of the server's description.
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    // Any other non-zero status passes the server's "descinfo"
                                    // text through; if that field is absent, getString throws and
                                    // nothing reaches the caller.
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            // A one-argument transport failure is forwarded unchanged to the
                            // caller.
                            callback.onFailed(result);
                        }

                        @Override
                        public void onFailed(String status, String result) {
                            // A status-plus-message failure is handed to CallbackDispatcher
                            // together with this anonymous ResultCallback; the PaymentCallback is
                            // not invoked directly on this path.
                            CallbackDispatcher.notifyFailed(this, status, result);
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while building or sending the request reach here.
                    // Reply handling runs inside onSuccess, which has its own catch.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }


    /**
     * Sends command "1010" with only fee, productName and neednotifyadd. Unlike the other order
     * methods it has no type or originPrice, and it formats the fee differently.
     */
    public void submitSimpleOrder(@androidx.annotation.NonNull
                                  final PaymentCallback callback,
                                  final double fee, final String productName
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // String.format with "%f" always gives six decimals in the default locale, for
                    // example 9.9 becomes "9.900000", while recordOrder below still receives
                    // "9.9".
                    map.put("fee", String.format("%f", fee));
                    map.put("neednotifyadd", "1");
                    map.put("productName", productName);
                    // The reply is read exactly as in submitTypedOrder, but only a JSONException
                    // is caught there; any other runtime exception thrown inside onSuccess escapes
                    // to whatever invoked it.
                    ChatRequestHelper.requestStatusOnce(context, "1010", new Gson().toJson(map), new ResultCallback() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    String out_trade_no = jsonObject.getString("out_trade_no");
                                    PayManager.getInstance().recordOrder(MyApplication.getInstance(), fee + "", out_trade_no, productName);
                                    callback.onPrepaySuccess(jsonObject.getString("partnerid"), jsonObject.getString("prepayid"), jsonObject.getString("noncestr"), jsonObject.getString("timestamp"), jsonObject.getString("packagevalue"), "", jsonObject.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            callback.onFailed(result);
                        }

                        @Override
                        public void onFailed(String status, String result) {
                            CallbackDispatcher.notifyFailed(this, status, result);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }


    /**
     * Builds the same fields as submitTypedOrder and reads the reply the same way; the only
     * difference is the command code "1122".
     */
    public void submitSpecialOrder(@androidx.annotation.NonNull
                                   final PaymentCallback callback,
                                   final double fee, final double originPrice, final String type, final String productName
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", type);
                    map.put("fee", CommonUtils.formatDecimal("#.##", fee + ""));
                    map.put("originPrice", CommonUtils.formatDecimal("#.##", originPrice + ""));
                    map.put("neednotifyadd", "1");
                    map.put("productName", productName);
                    // The command code is the only value that sets this request apart from
                    // submitTypedOrder.
                    ChatRequestHelper.requestStatusOnce(context, "1122", new Gson().toJson(map), new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    String out_trade_no = jsonObject.getString("out_trade_no");
                                    PayManager.getInstance().recordOrder(MyApplication.getInstance(), fee + "", out_trade_no, productName);
                                    callback.onPrepaySuccess(jsonObject.getString("partnerid"), jsonObject.getString("prepayid"), jsonObject.getString("noncestr"), jsonObject.getString("timestamp"), jsonObject.getString("packagevalue"), "", jsonObject.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            callback.onFailed(result);
                        }

                        @Override
                        public void onFailed(String status, String result) {
                            CallbackDispatcher.notifyFailed(this, status, result);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Sends command "1087" carrying the whole RealInfo record as order fields. The map holds
     * Objects, so Gson writes each value with its own JSON type rather than forcing strings.
     */
    public void submitOrder(final PaymentCallback callback, final RealInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fields are copied one by one from RealInfo; a field added there is not sent
                    // unless it is also put here.
                    Map<String, Object> map = new HashMap<String, Object>();

                    map.put("fee", info.fee);
                    // Only "paid" goes through the "#.##" formatting; fee and giftcard are sent as
                    // RealInfo holds them.
                    map.put("paid", CommonUtils.formatDecimal("#.##", info.paid));
                    map.put("giftcard", info.giftcard);
                    map.put("neednotifyadd", "1");

                    map.put("originTradeNo", info.originTradeNo);
                    map.put("anchorid", info.anchorid);
                    map.put("anchorname", info.anchorname);
                    map.put("samplename", info.samplename);
                    map.put("sampleurl", info.sampleurl);
                    map.put("text", info.text);
                    map.put("textlength", info.textlength);
                    map.put("bgmurl", info.bgmurl);
                    map.put("bgmname", info.bgmname);
                    map.put("videourl", info.videourl);
                    map.put("isaudition", info.isaudition);
                    map.put("note", info.note);
                    // The RealInfo "status" field is sent under the request key "status"; the
                    // reply also has a "status" key, but that one is read from the separate
                    // response object.
                    map.put("status", info.status);
                    map.put("telephone", info.telephone);
                    ChatRequestHelper.requestStatusOnce(context, "1087", new Gson().toJson(map), new ResultCallback() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    String out_trade_no = jsonObject.getString("out_trade_no");
                                    // Unlike the other order methods, the product name recorded
                                    // here is a fixed label rather than one supplied by the
                                    // caller, and the fee is info.fee in its string form.
                                    PayManager.getInstance().recordOrder(MyApplication.getInstance(), info.fee + "", out_trade_no, "真人配音");
                                    callback.onPrepaySuccess(jsonObject.getString("partnerid"), jsonObject.getString("prepayid"), jsonObject.getString("noncestr"), jsonObject.getString("timestamp"), jsonObject.getString("packagevalue"), "", jsonObject.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            callback.onFailed(result);
                        }

                        @Override
                        public void onFailed(String status, String result) {
                            CallbackDispatcher.notifyFailed(this, status, result);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }


    /**
     * Sends command "1097" with fee, originPrice, productName and a quantity, plus neednotifyadd
     * fixed to "1"; the quantity string is sent unchanged.
     */
    public void submitQuantityOrder(@androidx.annotation.NonNull
                                    final PaymentCallback callback,
                                    final double fee, final double originPrice, final String productName, final String quantity
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("fee", CommonUtils.formatDecimal("#.##", fee+""));
                    map.put("originPrice", CommonUtils.formatDecimal("#.##", originPrice+""));
                    map.put("neednotifyadd", "1");
                    map.put("productName", productName);
                    map.put("quantity", quantity);
                    // The reply is handled the same way as in the other order methods, recording
                    // the order against the unit fee given here, not a fee multiplied by quantity.
                    ChatRequestHelper.requestStatusOnce(context, "1097", new Gson().toJson(map), new ResultCallback() {

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    String out_trade_no = jsonObject.getString("out_trade_no");
                                    PayManager.getInstance().recordOrder(MyApplication.getInstance(), fee + "", out_trade_no, productName);
                                    callback.onPrepaySuccess(jsonObject.getString("partnerid"), jsonObject.getString("prepayid"), jsonObject.getString("noncestr"), jsonObject.getString("timestamp"), jsonObject.getString("packagevalue"), "", jsonObject.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String result) {
                            callback.onFailed(result);
                        }

                        @Override
                        public void onFailed(String status, String result) {
                            CallbackDispatcher.notifyFailed(this, status, result);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }


    public void cancelPayment(PaymentCallback callback, double fee) {

    }
}
