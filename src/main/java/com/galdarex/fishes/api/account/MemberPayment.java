/*
 * Runs one membership purchase at a time through WeChat Pay or Alipay and reports progress to a
 * single weakly held listener. startPayment asks the server to create an order, saves it with the
 * owning user and guest ids in private SharedPreferences, then hands off to the chosen payment
 * app. When the app returns through handleAlipayResult or onPayReturn, checkMemberStatus polls the
 * server to confirm the order, and syncRights then refreshes the account's rights. A sequence
 * counter is advanced on every reset, so each asynchronous callback can tell that it is stale and
 * drop its result.
 */
package com.galdarex.fishes.api.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.util.UserSettings;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class MemberPayment {
    /**
     * checking is true only while an order is being created; notifyStatus copies it into pending,
     * so any call with checking false ends the pending state.
     */
    public interface PayStatusListener {
        void onPayStatus(boolean checking, boolean isMember, String message);
    }

    private static MemberPayment instance;

    /**
     * Synchronized lazy singleton; only the application context is kept, so the activity passed by
     * the first caller is not retained.
     */
    public static synchronized MemberPayment getInstance(Context context) {
        if (instance == null) {
            instance = new MemberPayment(context);
        }
        return instance;
    }

    // Drops the stored order once it no longer belongs to the current account.
    private void retryQuery() {
        // Together with the increment inside resetOrder this advances the sequence twice, so any
        // callback holding the older value is ignored.
        requestSeq++;
        resetOrder();
        notifyStatus(false, false, "");
    }

    private void queryPendingOrder() {
        // paying stays true from the first status query until resetOrder, so a second return from
        // a payment app cannot start a parallel polling loop.
        if (paying || prefs.getString(KEY_ORDER, "").isEmpty()) {
            return;
        }
        if (!isOrderValid()) {
            retryQuery();
            return;
        }
        // Clears pending before polling begins; after this the listener hears nothing until the
        // poll or the rights sync reports.
        notifyStatus(false, false, "");
        // Uses the current requestSeq, so the poll belongs to the live order generation, and index
        // 0 starts a fresh attempt count.
        checkMemberStatus(requestSeq,
                prefs.getString(KEY_USER, ""),
                prefs.getString(KEY_GUEST, ""),
                prefs.getString(KEY_ORDER, ""),
                0);
    }

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a registered screen can be collected without unregistering; notifyStatus then
     * skips the callback.
     */
    private WeakReference<PayStatusListener> listenerRef = new WeakReference<>(null);
    /**
     * Generation counter that every asynchronous step captures and isCurrentRequest compares.
     */
    private int requestSeq;
    private boolean paying;
    /**
     * Mirrors the checking flag of the last notifyStatus call; startPayment refuses to run while
     * it is set.
     */
    private boolean pending;

    private static final String PREF_NAME = "member_payment";
    private static final String KEY_USER = "owner";
    private static final String KEY_GUEST = "guest";
    private static final String KEY_ORDER = "order";
    private static final String KEY_PREFIX = "previous_end";
    private static final String KEY_AMOUNT = "";
    private static final String KEY_METHOD = "method";

    private MemberPayment(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void syncRights(int seq, String user, String guest) {
        // force is the inverse of the flag stored under KEY_AMOUNT; the order prefs are still
        // intact here because resetOrder runs only in the callbacks below.
        boolean force = !prefs.getBoolean(KEY_AMOUNT, false);
        // Passes the value that was saved as KEY_PREFIX when the order was created.
        RightsManager.getInstance(appContext).requestPayment(force, prefs.getString(KEY_PREFIX, ""), new RightsManager.ResultCallback() {
            @Override
            public void onFailed(String reason) {
                if (!isCurrentRequest(seq, user, guest)) {
                    return;
                }
                // The payment was already confirmed at this point, so the order is dropped even
                // though rights did not sync, and the listener gets a non-member result with a
                // message.
                resetOrder();
                notifyStatus(false, false, "\u652f\u4ed8\u5df2\u786e\u8ba4\uff0c\u6743\u76ca\u540c\u6b65\u4e2d\uff0c\u8bf7\u7a0d\u540e\u5237\u65b0");
            }

            @Override
            public void onSuccess() {
                if (!isCurrentRequest(seq, user, guest)) {
                    return;
                }
                resetOrder();
                // Broadcasts on the refresh tag so other subscribers can reload membership before
                // the listener hears isMember true.
                RxBus.get().post("refresh", new TagMessage("pay_vip_success"));
                notifyStatus(false, true, "\u652f\u4ed8\u6210\u529f\uff0c\u6743\u76ca\u5df2\u66f4\u65b0");
            }
        });
    }

    // Polls the order status once per second, giving up after 20 retries.
    private void checkMemberStatus(final int seq, final String user, final String guest, final String order, final int index) {
        if (!isCurrentRequest(seq, user, guest)) {
            return;
        }

        // Set on every poll; only resetOrder clears it.
        paying = true;
        JsonObject payload = new JsonObject();
        payload.addProperty("outtradeno", order);

        ShareRequest.requestDefault(appContext, ShareApiPath.BASE_PAY.getPath(), "", payload.toString(), new ResultCallback() {
            // Advances the attempt index; it is reached only through the delayed post below, so
            // each later attempt starts on the main looper.
            private void retryQueryOrder(int n, String m, String o, String q, int p) {
                checkMemberStatus(n, m, o, q, p + 1);
            }

            @Override
            public void onFailed(String reason) {
                if (!isCurrentRequest(seq, user, guest)) {
                    return;
                }
                resetOrder();
                notifyStatus(false, false, "");
            }

            @Override
            public void onSuccess(String response) {
                if (!isCurrentRequest(seq, user, guest)) {
                    return;
                }
                try {
                    // A paid order goes straight to rights sync and ends the polling.
                    if (PayUtils.isOrderPaid(response, order)) {
                        syncRights(seq, user, guest);
                        return;
                    }
                    // Example: the first query uses index 0, and unpaid answers repost with 1, 2
                    // and so on; an unpaid answer at index 20 ends the loop, so at most 21 queries
                    // run about a second apart.
                    if (index < 20) {
                        mainHandler.postDelayed(() -> retryQueryOrder(seq, user, guest, order, index), 1000);
                    } else {
                        resetOrder();
                        notifyStatus(false, false, "");
                    }
                } catch (Exception e) {
                    // Parse errors are handled like a request failure, which discards the order.
                    onFailed("");
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                onFailed(msg);
            }
        });
    }

    public void setListener(PayStatusListener listener) {
        // Replaces any earlier listener.
        this.listenerRef = new WeakReference<>(listener);
    }

    public void unregisterListener(PayStatusListener listener) {
        // Reference comparison, so a screen that was already replaced cannot clear its successor.
        if (listenerRef.get() != listener) {
            return;
        }
        listenerRef.clear();
        // Without this, losing the listener while order creation is pending and no order was saved
        // would leave pending set and block startPayment.
        clearPendingIfDone();
    }

    public void startPayment(final Activity activity, MemberCatalog.MemberProduct product, String domain, boolean useOil, int method) {
        // Only one order creation runs at a time.
        if (pending) {
            return;
        }
        // Discards any stored order and invalidates older callbacks before the guards below run,
        // even when one of those guards returns.
        resetOrder();
        if (GuestLoginManager.getInstance().tryAutoLogin(activity)) {
            return;
        }
        if (AccountSession.getInstance().isGuestLoggedIn() && ChargeCache.getInstance().checkAvailability()) {
            GuestLoginManager.getInstance().checkLoginOnResume(activity);
            return;
        }
        if (method == 1 && !RemoteConfig.getInstance().isShowWechatPay()) {
            notifyStatus(false, false, "\u5f53\u524d\u6e20\u9053\u6682\u4e0d\u652f\u6301\u5fae\u4fe1\u652f\u4ed8");
            return;
        }
        if (!AccountSession.getInstance().isLoggedIn() || (useOil && !ChargeCache.getInstance().checkAvailability())) {
            notifyStatus(false, false, "\u8bf7\u5148\u5f00\u901a\u4f1a\u5458\u6216\u5237\u65b0\u8d26\u53f7\u6743\u76ca");
            return;
        }

        final String currentUser = AccountSession.userId;
        final String currentGuest = AccountSession.getInstance().guestId;
        // Captured together with the user and guest ids so the creation callback can detect a
        // newer attempt or an account switch.
        final int seq = ++requestSeq;
        final JsonElement payload;
        try {
            // The message of a buildPayParams failure is passed to the listener unchanged.
            payload = PayUtils.buildPayParams(product, domain, method);
        } catch (Exception e) {
            notifyStatus(false, false, e.getMessage());
            return;
        }

        // Created before the order request so that a missing WeChat app fails before any server
        // order exists.
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(appContext, "");
        if (method == 1 && !wxApi.isWXAppInstalled()) {
            notifyStatus(false, false, "");
            return;
        }

        // Sets pending; every later exit path reports with checking false.
        notifyStatus(true, false, "\u6b63\u5728\u521b\u5efa\u8ba2\u5355");
        // Keeps the stored VIP end time only when the rights belong to the same user and is empty
        // otherwise; with useOil the value is replaced by the oil value from the rights snapshot.
        String prefix = currentUser.equals(UserSettings.getInstance().getRightsUserId()) ? UserSettings.getInstance().getVipEndTime() : "";

        if (useOil) {
            try {
                prefix = VipInfo.parse(UserSettings.getInstance().getRightsSnapshot()).oil.toPlainString();
            } catch (Exception e) {
                notifyStatus(false, false, "");
                return;
            }
        }

        final String previousEnd = prefix;
        // The request code depends on method: 1 selects WeChat and any other value selects Alipay.
        ShareRequest.requestDefault(appContext, ShareApiPath.BASE.getPath(), method == 1 ? "10401" : "10402", payload.toString(), new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                if (!isCurrentRequest(seq, currentUser, currentGuest)) {
                    return;
                }
                try {
                    JsonObject root = MemberCatalog.fetchData(response).getAsJsonObject();
                    String orderNo = MemberCatalog.getString(root, "outtradeno");
                    JsonObject param = root.getAsJsonObject("paydata");
                    if (orderNo.isEmpty() || param == null) {
                        throw new IllegalArgumentException();
                    }

                    // clear() keeps exactly one order in storage; apply() updates the in-memory
                    // map at once, so startWechatPay can read KEY_ORDER right after.
                    prefs.edit().clear()
                            .putString(KEY_USER, currentUser)
                            .putString(KEY_GUEST, currentGuest)
                            .putString(KEY_ORDER, orderNo)
                            .putString(KEY_PREFIX, previousEnd)
                            .putInt(KEY_METHOD, method)
                            .putBoolean("", useOil)
                            .apply();

                    if (method == 1) {
                        startWechatPay(wxApi, root, param);
                    } else {
                        startAlipay(activity, MemberCatalog.getString(param, "body"), seq, currentUser, currentGuest);
                    }
                } catch (Exception e) {
                    // Covers malformed responses as well as the IllegalArgumentException thrown by
                    // startAlipay or startWechatPay.
                    resetOrder();
                    notifyStatus(false, false, "");
                }
            }

            @Override
            public void onFailed(String msg) {
                // prefs are left as they are because nothing was saved yet; only the listener is
                // told.
                if (isCurrentRequest(seq, currentUser, currentGuest)) {
                    notifyStatus(false, false, msg);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                onFailed(msg);
            }
        });
    }

    private void startAlipay(final Activity activity, final String payload, final int seq, final String user, final String guest) {
        // An empty body throws back into the creation callback, which resets the order.
        if (payload.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // payV2 blocks until the Alipay screen returns, so it runs off the main thread.
        new Thread(() -> runAlipayTask(activity, payload, seq, user, guest), "member-alipay").start();
    }

    private void runAlipayTask(Activity activity, String payload, int seq, String user, String guest) {
        Map<String, String> result = null;
        try {
            // An SDK exception leaves result null, which handleAlipayResult treats as an
            // unfinished payment.
            result = new PayTask(activity).payV2(payload, true);
        } catch (Exception ignored) {
        }
        final Map<String, String> finalResult = result;
        // Hands the result back to the main looper, where all shared state is changed.
        mainHandler.post(() -> handleAlipayResult(seq, user, guest, finalResult));
    }

    private void handleAlipayResult(int seq, String user, String guest, Map<String, String> result) {
        if (!isCurrentRequest(seq, user, guest)) {
            return;
        }

        String status = result == null ? "" : result.get("resultStatus");
        // 6001 resets without a message. The three codes below do not rely on the client result
        // and go to the server query. Any other status, including a null result, resets with a
        // failure message.
        if ("6001".equals(status)) {
            resetOrder();
            notifyStatus(false, false, "");
        } else if ("9000".equals(status) || "8000".equals(status) || "6004".equals(status)) {
            queryPendingOrder();
        } else {
            resetOrder();
            notifyStatus(false, false, "\u652f\u4ed8\u672a\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
    }

    private void startWechatPay(IWXAPI wxApi, JsonObject root, JsonObject param) {
        String appId = MemberCatalog.getString(root, "payAppId");
        if (!"".equals(appId)) {
            throw new IllegalArgumentException("支付应用配置不匹配");
        }

        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = MemberCatalog.getString(root, "");
        request.prepayId = MemberCatalog.getString(param, "prepayId");
        request.nonceStr = MemberCatalog.getString(root, "nonceStr");
        request.timeStamp = MemberCatalog.getString(root, "timestamp");
        request.sign = MemberCatalog.getString(root, "sign");
        request.packageValue = "Sign=WXPay";
        // The order number is tagged into transaction so that onPayReturn can match the WeChat
        // callback to the stored order.
        request.transaction = "member:" + prefs.getString(KEY_ORDER, "");

        // A rejected request throws into the creation callback's catch, which resets the order.
        if (request.partnerId.isEmpty() || request.prepayId.isEmpty() || request.sign.isEmpty()) {
            throw new IllegalArgumentException();
        }

        wxApi.registerApp(appId);
        // sendReq returning false means WeChat was not opened, so the order is dropped at once
        // instead of being left for polling.
        if (!wxApi.sendReq(request)) {
            resetOrder();
            notifyStatus(false, false, "未能打开微信支付，请重试");
        }
    }

    /**
     * Returns false only when PayUtils.isMemberTag rejects the transaction. Every other path
     * returns true, even when the callback is ignored because it does not match the stored order
     * or the stored method is not WeChat.
     */
    public boolean onPayReturn(int errCode, String transaction) {
        if (!PayUtils.isMemberTag(transaction)) {
            return false;
        }

        if (!PayUtils.isMemberOf(prefs.getString(KEY_ORDER, ""), transaction) || prefs.getInt(KEY_METHOD, 0) != 1) {
            return true;
        }

        if (!isOrderValid()) {
            retryQuery();
            return true;
        }

        // errCode 0 leads to a server query; any other code drops the order.
        if (errCode == 0) {
            queryPendingOrder();
        } else {
            resetOrder();
            notifyStatus(false, false, errCode == -2 ? "" : "");
        }
        return true;
    }

    /**
     * With no stored order, a leftover pending state is cleared and reported; with an order from
     * another account, the order is dropped; otherwise only a non-checking status is sent and no
     * query runs here.
     */
    public void checkOrderOnResume() {
        if (prefs.getString(KEY_ORDER, "").isEmpty()) {
            if (clearPendingIfDone()) {
                notifyStatus(false, false, "");
            }
            return;
        }

        if (!isOrderValid()) {
            retryQuery();
            return;
        }
        notifyStatus(false, false, "");
    }

    private boolean clearPendingIfDone() {
        // True only when a creation attempt is still marked pending but no order was saved.
        if (!pending || !prefs.getString(KEY_ORDER, "").isEmpty()) {
            return false;
        }
        resetOrder();
        pending = false;
        return true;
    }

    private void resetOrder() {
        // Every reset advances the sequence, so polls, rights syncs and Alipay results already in
        // flight stop at isCurrentRequest.
        requestSeq++;
        // Wipes all keys in this preferences file, not only the order.
        prefs.edit().clear().apply();
        paying = false;
    }

    private boolean isOrderValid() {
        return VipInfo.verifySignature(prefs.getString(KEY_USER, ""), prefs.getString(KEY_GUEST, ""), AccountSession.userId, AccountSession.getInstance().guestId);
    }

    private boolean isCurrentRequest(int seq, String user, String guest) {
        if (seq != requestSeq) {
            return false;
        }
        // When the sequence matches but the account differs, retryQuery drops the order before the
        // request is reported as stale.
        if (VipInfo.verifySignature(user, guest, AccountSession.userId, AccountSession.getInstance().guestId)) {
            return true;
        }
        retryQuery();
        return false;
    }

    private void notifyStatus(boolean checking, boolean isMember, String message) {
        // pending is updated even when no listener is registered.
        pending = checking;
        PayStatusListener listener = listenerRef.get();
        if (listener != null) {
            listener.onPayStatus(checking, isMember, message);
        }
    }

    public boolean isPending() {
        return pending;
    }
}
