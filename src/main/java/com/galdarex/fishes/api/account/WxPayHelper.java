/*
 * Starts WeChat payments for several kinds of purchase. Each start method lets the guest-login
 * manager take over when it is given an Activity. Otherwise it stores the purchase details on the
 * shared singleton, shows a progress dialog and asks PaymentApi for a prepay order. On success the
 * callback copies the prepay fields into a PayReq and sends it through the WeChat API. On failure
 * the message is shown as a toast through a Handler. handlePayResult later reads the payScene and
 * vipLevel left by the most recent start call, so a start call and its result handling must run on
 * this one instance in that order.
 */
package com.galdarex.fishes.api.account;

import app.prefs.CacheStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.request.PaymentApi;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信支付
 */

public class WxPayHelper {

    /**
     * Shared by all callers; every start call overwrites the fields below, so only the latest
     * purchase's scene and level reach handlePayResult.
     */
    private static WxPayHelper instance;
    /**
     * Created once in the constructor, with the context passed to the first getInstance call.
     */
    private IWXAPI wxApi;
    private PayReq payReq;
    private Context context;
    private double amount;
    /**
     * Chooses the branch in handlePayResult. startVipPay sets it to 1, which, like any value other
     * than 0, 3, 4 and 5, falls to the delayed VIP branch.
     */
    private int payScene = 0;
    private double price;
    /**
     * Read only by the delayed VIP branch: "2" refreshes paySVip, and any other value, null
     * included, refreshes payVip.
     */
    String vipLevel;

    /**
     * Holds the prn returned by the cash order, which is also posted as the URL of the pay_cash
     * event.
     */
    String cashInfo;
    RealInfo realInfo;
    private int maxCount = 10;

    /**
     * Failure text is routed through this Handler so the toast runs on the looper of the thread
     * that created the instance, using whatever context the field holds at that moment.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    private WxPayHelper(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context here, and the start methods replace the stored context anyway.
     */
    public synchronized static WxPayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayHelper(context);
        }
        return instance;
    }

    /**
     * Only a positive result is cached. After WeChat has been seen once, later calls return true
     * without scanning, while a miss rescans the package list on every call.
     */
    public static boolean isWeixinInstalled(Context context) {
        boolean isWxInstalled = (boolean) CacheStore.get(context, "isWeixinInstalled", false);
        if(isWxInstalled){
            return true;
        }

        // Flag 0 asks for basic package info only, which is enough to compare package names.
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                if (pInfo.get(i).packageName.equals("com.tencent.mm")) {
                    CacheStore.put(context, "isWeixinInstalled", true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * years is stored as amount and sent with price, vipLevel and goodsId as a typed order.
     */
    public void startPay(String goodsId, String vipLevel, double years, double price, int scene,
                         Context context) {
        // When tryAutoLogin returns true, the method returns without creating any order, and the
        // caller has to start the purchase again.
        if (context instanceof Activity) {
            if (GuestLoginManager.getInstance().tryAutoLogin((Activity) context)) {
                return;
            }
        }
        // These fields are set before the request because handlePayResult reads payScene and
        // vipLevel after WeChat returns, long after this call has ended.
        this.context = context;
        this.payScene = scene;
        this.amount = years;
        this.vipLevel = vipLevel;
        this.price = price;
        // Both callback paths dismiss this dialog, so it closes whether the order succeeds or
        // fails.
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        new PaymentApi(this.context).submitTypedOrder(new PaymentApi.PaymentCallback() {
            @Override
            public void onPrepaySuccess(String appId, String preid, String nonceStr, String timestamp, String prepackage, String prn, String sign) {
                // partnerId takes the callback's appId argument, while appId is set to the fixed
                // app id. prn is not used in this flow.
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = appId;
                payReq.prepayId = preid;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;
                payReq.packageValue = prepackage;
                payReq.sign = sign;
                payReq.extData = "app data"; // optional
                Log.d("PAY_GET", "PayReq end");
                // The app is registered with the WeChat API right before each sendReq call.
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String info) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        }, amount, price, vipLevel, goodsId);
    }

    /**
     * Like startPay, but rmb becomes amount and a special order is submitted. vipLevel is not set
     * here, so the field's current value is sent.
     */
    public void startPayOrder(String goodsId, double rmb, double price, int scene,
                         Context context) {
        if (context instanceof Activity) {
            if (GuestLoginManager.getInstance().tryAutoLogin((Activity) context)) {
                return;
            }
        }
        this.context = context;
        this.payScene = scene;
        this.amount = rmb;
        this.price = price;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        new PaymentApi(this.context).submitSpecialOrder(new PaymentApi.PaymentCallback() {
            @Override
            public void onPrepaySuccess(String appId, String preid, String nonceStr, String timestamp, String prepackage, String prn, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = appId;
                payReq.prepayId = preid;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;
                payReq.packageValue = prepackage;
                payReq.sign = sign;
                payReq.extData = "app data"; // optional
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String info) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        }, amount, price, vipLevel, goodsId);
    }

    /**
     * Called after a payment completes. It reacts to the stored payScene: some branches post an
     * RxBus "refresh" event, some refresh rights, and scene 5 does both.
     */
    public void handlePayResult() {
        if (payScene == 0) {//简单订单
            // Simple orders reset the consume count before refreshing the payCoin right.
            UserSettings.getInstance().setConsumeNum(0);
            RightsManager.getInstance(context).refreshRights("payCoin", null);
        } else if (payScene == 3) {//购买现实容量
            RxBus.get().post("refresh", new TagMessage("pay_real_success"));
        } else if (payScene == 4) {//购买导出容量
            RxBus.get().post("refresh", new TagMessage("pay_export_success"));
        } else if (payScene == 5) {//购分身
            RxBus.get().post("refresh", new TagMessage("pay_char_success"));
            RightsManager.getInstance(context).refreshRights("", null);
        } else {
            // The VIP branch waits 2000 ms on a new Handler, which requires that handlePayResult
            // is called on a thread that has a Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserSettings.getInstance().setConsumeNum(0);
                    RxBus.get().post("refresh", new TagMessage("pay_vip_success"));
                    if ("2".equals(vipLevel)) {
                        RightsManager.getInstance(context).refreshRights("paySVip", null);
                    } else {
                        RightsManager.getInstance(context).refreshRights("payVip", null);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Cash orders send only amount through cancelPayment; price, vipLevel and goodsId are left as
     * they were.
     */
    public void startCashPay(Context context, double years, int payScene) {
        if (context instanceof Activity) {
            if (GuestLoginManager.getInstance().tryAutoLogin((Activity) context)) {
                return;
            }
        }
        this.context = context;
        this.amount = years;
        this.payScene = payScene;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        new PaymentApi(this.context).cancelPayment(new PaymentApi.PaymentCallback() {
            @Override
            public void onPrepaySuccess(String appId, String preid, String nonceStr, String timestamp, String prepackage, String prn, String sign) {
                payReq = new PayReq();
                // The returned prn is stored and posted as a pay_cash event before the WeChat
                // request is built, so listeners receive it even if sendReq fails.
                cashInfo = prn;
                TagMessage message1 = new TagMessage("pay_cash");
                message1.setUrl(cashInfo);
                RxBus.get().post("refresh", message1);
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = appId;
                payReq.prepayId = preid;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;
                payReq.packageValue = prepackage;
                payReq.sign = sign;
                payReq.extData = "app data"; // optional
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String info) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        }, amount);
    }

    /**
     * Sends the RealInfo object as the order instead of the amount, price and level fields, which
     * keep their earlier values.
     */
    public void startRealPay(RealInfo realInfo, int payScene, Context context) {
        if (context instanceof Activity) {
            if (GuestLoginManager.getInstance().tryAutoLogin((Activity) context)) {
                return;
            }
        }
        this.context = context;
        this.realInfo = realInfo;
        this.payScene = payScene;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        new PaymentApi(this.context).submitOrder(new PaymentApi.PaymentCallback() {
            @Override
            public void onPrepaySuccess(String appId, String preid, String nonceStr, String timestamp, String prepackage, String prn, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = appId;
                payReq.prepayId = preid;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;
                payReq.packageValue = prepackage;
                payReq.sign = sign;
                payReq.extData = "app data"; // optional
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String info) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        }, realInfo);
    }


    /**
     * payScene is fixed to 1 and vipLevel to "2", so handlePayResult always takes the delayed
     * branch and refreshes paySVip. score becomes amount, and category is passed where the other
     * orders pass vipLevel.
     */
    public void startVipPay(String goodsId, String category, double score, double price, Context context) {
        if (context instanceof Activity) {
            if (GuestLoginManager.getInstance().tryAutoLogin((Activity) context)) {
                return;
            }
        }
        this.context = context;
        this.amount = score;
        this.payScene = 1;
        this.vipLevel = "2";
        this.price = price;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        new PaymentApi(this.context).submitQuantityOrder(new PaymentApi.PaymentCallback() {
            @Override
            public void onPrepaySuccess(String appId, String preid, String nonceStr, String timestamp, String prepackage, String prn, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = appId;
                payReq.prepayId = preid;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;
                payReq.packageValue = prepackage;
                payReq.sign = sign;
                payReq.extData = "app data"; // optional
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String info) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        }, amount, price, category, goodsId);
    }

    /**
     * rmb becomes amount and is sent with goodsId alone as a simple order; price and vipLevel keep
     * their earlier values. maxCount replaces the default of 10.
     */
    public void startPayWithCount(String goodsId, double rmb, int scene, int maxCount,
                              Context context) {
        if (context instanceof Activity) {
            if (GuestLoginManager.getInstance().tryAutoLogin((Activity) context)) {
                return;
            }
        }
        this.context = context;
        this.amount = rmb;
        this.payScene = scene;
        this.maxCount = maxCount;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        new PaymentApi(this.context).submitSimpleOrder(new PaymentApi.PaymentCallback() {
            @Override
            public void onPrepaySuccess(String appId, String preid, String nonceStr, String timestamp, String prepackage, String prn, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = appId;
                payReq.prepayId = preid;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timestamp;
                payReq.packageValue = prepackage;
                payReq.sign = sign;
                payReq.extData = "app data"; // optional
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String info) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = info;
                messageHandler.sendMessage(message);
            }
        }, rmb, goodsId);
    }
}
