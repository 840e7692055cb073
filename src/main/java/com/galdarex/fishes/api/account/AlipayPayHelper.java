/*
 * Each public pay method first calls begin, which may hand the tap to a guest auto-login. It then
 * submits an order through OrderSubmitter with a callback from orderCallback. That callback shows
 * a progress dialog and runs PayTask on a new thread with the returned order string. It posts the
 * status back to the main thread, where onPayResult and handlePayResult act on the scene saved by
 * begin. The single instance holds context, payScene and vipLevel from begin until the result is
 * handled, and each new pay call replaces them.
 */
package com.galdarex.fishes.api.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.request.OrderSubmitter;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.util.UserSettings;

import java.util.Map;

/**
 * 支付宝支付：向服务端下单（OrderSubmitter）取得订单串，交给支付宝 PayTask，按支付场景处理结果。
 * The Alipay twin of WxPayHelper; the scenes are the same (0 coins, 3 real-person dubbing, 4 export,
 * 5 character pack, anything else VIP).
 */
public class AlipayPayHelper {
    private static final String RESULT_PAID = "9000";
    private static final String RESULT_CANCELLED = "6001";

    /**
     * Created with the first caller's context; begin later replaces that context with the paying
     * activity.
     */
    private static AlipayPayHelper instance;
    /**
     * Toasts, dialog dismissal and result handling are posted here, so they run on the main thread
     * whatever thread the callbacks arrive on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private int payScene;
    /**
     * Set only by payMember and read only in the VIP branch of handlePayResult.
     */
    private String vipLevel;

    private AlipayPayHelper(Context context) {
        this.context = context;
    }

    public synchronized static AlipayPayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlipayPayHelper(context);
        }
        return instance;
    }

    /** VIP plan (VipFragment): fee to pay, original price, plan level as the order type. */
    public void payMember(String goodsId, String vipLevel, double fee, double price, int scene, Activity activity) {
        if (!begin(activity, scene)) {
            return;
        }
        this.vipLevel = vipLevel;
        new OrderSubmitter(activity).submitProduct(orderCallback(activity), fee, price, vipLevel, goodsId);
    }

    /** Coins (CoinFragment): a quantity of coins for the given amount. */
    public void checkPayLimit(String goodsId, double rmb, int scene, int quantity, Activity activity) {
        if (!begin(activity, scene)) {
            return;
        }
        // The amount is passed twice, as both the charge and the original price, and the quantity
        // is sent as text.
        new OrderSubmitter(activity).submitQuantityOrder(orderCallback(activity), rmb, rmb, goodsId, String.valueOf(quantity));
    }

    /** A paid work or export (PayCenterActivity3). */
    public void checkPayable(Activity activity, double amount, int scene) {
        if (!begin(activity, scene)) {
            return;
        }
        // The scene number fills the slot payMember uses for the plan level, and a fixed label
        // fills the goods id slot.
        new OrderSubmitter(activity).submitProduct(orderCallback(activity), amount, amount, String.valueOf(scene), "付费作品");
    }

    /** Real-person dubbing order (RealPayActivity). */
    public void payRealInfo(RealInfo realInfo, int scene, Activity activity) {
        if (!begin(activity, scene)) {
            return;
        }
        new OrderSubmitter(activity).submitOrder(orderCallback(activity), realInfo);
    }

    /** Character pack (CharacterActivity): promotion price to pay and the list price. */
    public void payOrder(String goodsId, double rmb, double price, int scene, Activity activity) {
        if (!begin(activity, scene)) {
            return;
        }
        // goodsId fills both trailing slots of submitPriceOrder.
        new OrderSubmitter(activity).submitPriceOrder(orderCallback(activity), rmb, price, goodsId, goodsId);
    }

    // A guest auto-login started here takes over the tap, as in WxPayHelper.
    private boolean begin(Activity activity, int scene) {
        // When tryAutoLogin returns true, no order is submitted and neither scene nor context is
        // stored.
        if (GuestLoginManager.getInstance().tryAutoLogin(activity)) {
            return false;
        }
        // Binding the activity here makes later toasts use the paying screen.
        this.context = activity;
        this.payScene = scene;
        return true;
    }

    private OrderSubmitter.OrderCallback orderCallback(final Activity activity) {
        // The dialog is shown before the order request starts and is dismissed in both onSuccess
        // and onFailed.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "获取订单中...");
        return new OrderSubmitter.OrderCallback() {
            @Override
            public void onSuccess(final String orderInfo) {
                mainHandler.post(progressDialog::dismiss);
                // An empty order string ends the flow with a message, and PayTask is never called.
                if (TextUtils.isEmpty(orderInfo)) {
                    showMessage("订单信息异常，请重试");
                    return;
                }
                // PayTask blocks until Alipay answers, so it runs off the main thread.
                new Thread(() -> {
                    Map<String, String> result = null;
                    try {
                        // Any exception leaves result null, which is handled like an unknown
                        // status.
                        result = new PayTask(activity).payV2(orderInfo, true);
                    } catch (Exception ignored) {
                    }
                    // A null map gives "", and a missing key gives null. Both fall to the
                    // not-completed message in onPayResult.
                    final String status = result == null ? "" : result.get("resultStatus");
                    mainHandler.post(() -> onPayResult(status));
                }, "alipay-pay").start();
            }

            @Override
            public void onFailed(String descInfo) {
                mainHandler.post(progressDialog::dismiss);
                showMessage(descInfo);
            }
        };
    }

    private void onPayResult(String status) {
        // Only a status equal to RESULT_PAID triggers the follow-up. RESULT_CANCELLED gets its own
        // message, and every other value, including empty or null, gets the generic one.
        if (RESULT_PAID.equals(status)) {
            handlePayResult();
        } else if (RESULT_CANCELLED.equals(status)) {
            showMessage("支付已取消");
        } else {
            showMessage("支付未完成，请稍后重试");
        }
    }

    /** Same follow-up per scene as WxPayHelper.handlePayResult. */
    private void handlePayResult() {
        // Scene 0 resets the consume count and refreshes rights as payCoin. The default VIP branch
        // also resets the count and refreshes as paySVip when vipLevel is "2", else as payVip.
        if (payScene == 0) {
            UserSettings.getInstance().setConsumeNum(0);
            RightsManager.getInstance(context).refreshRights("payCoin", null);
        } else if (payScene == 3) {
            // Scenes 3, 4 and 5 post a "refresh" event whose tag tells the listening screens which
            // payment finished.
            RxBus.get().post("refresh", new TagMessage("pay_real_success"));
        } else if (payScene == 4) {
            RxBus.get().post("refresh", new TagMessage("pay_export_success"));
        } else if (payScene == 5) {
            RxBus.get().post("refresh", new TagMessage("pay_char_success"));
            RightsManager.getInstance(context).refreshRights("", null);
        } else {
            UserSettings.getInstance().setConsumeNum(0);
            RxBus.get().post("refresh", new TagMessage("pay_vip_success"));
            RightsManager.getInstance(context).refreshRights("2".equals(vipLevel) ? "paySVip" : "payVip", null);
        }
    }

    private void showMessage(final String message) {
        // A null or empty message shows nothing, for example an onFailed without a description.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        mainHandler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
