/*
 * Gates playback features behind membership or purchase state for a TrackInfo record. The static
 * checks combine the charge cache, the record's VIP and purchase flags, and the anchor price.
 * checkMembershipOrPrompt shows at most one upgrade dialog at a time. verifyOrder queries the
 * order server for records that are checked but not yet purchased, with a 20-second timeout. Every
 * outcome is funnelled through mainHandler into handleResult, which applies it only when its
 * sequence number is still current and the account, activity and displayed record have not
 * changed. reset invalidates any query in flight and dismisses the dialog.
 */
package com.galdarex.fishes.ui.exportshare;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.api.account.BooleanUtils;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.request.PayOrderChecker;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.dialog.AskDialog;

public final class PlaybackAccessChecker {
    private final OrderQuerier orderQuerier;
    /**
     * Bound to the main looper, so timeouts and query results are handled on the main thread
     * whatever thread the querier calls back on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AskDialog confirmDialog;
    /**
     * Incremented by verifyOrder, by reset and by each applied result. Every query captures its
     * value, so at most one outcome per query is acted on.
     */
    private int requestSeq;
    /**
     * querying and pendingOrder are set together while a query is outstanding and cleared
     * together. verifyOrder uses them to drop a repeat call for the same record.
     */
    private boolean querying;
    private TrackInfo pendingOrder;

    public interface OrderProvider {
        /**
         * Returns the record the caller is showing now. handleResult compares it by identity with
         * the queried record.
         */
        TrackInfo get();
    }

    public interface OrderQuerier {
        void queryOrder(Activity activity, String tradeNo, ResultCallback callback);
    }

    public PlaybackAccessChecker() {
        // The default querier builds a new PayOrderChecker for each query. The other constructor
        // lets a caller supply its own.
        this((activity, tradeNo, callback) -> new PayOrderChecker(activity).checkPayOrder(tradeNo, callback));
    }

    public PlaybackAccessChecker(OrderQuerier orderQuerier) {
        this.orderQuerier = orderQuerier;
    }

    public static boolean isEligible(TrackInfo record, boolean applyFreePlayType) {
        if (record == null) {
            return false;
        }

        String avatarId = "";
        if (record.rawPcmFileName != null) {
            // The -1 limit keeps empty fields, and the first element always exists: "a;b" gives
            // "a", and an empty name gives "".
            String[] split = record.rawPcmFileName.split(";", -1);
            avatarId = split[0];
        }

        // The anchor counts as free only when a price array is returned and its first element is
        // 0. A null array does not count as free.
        int[] anchorPrice = AnchorManager.instance().getAnchorPriceById(avatarId, record.voicePerson);
        return BooleanUtils.isAnyOfFive(
                ChargeCache.getInstance().checkAvailability(),
                record.isVip,
                record.isMp3Purchased,
                anchorPrice != null && anchorPrice[0] == 0,
                applyFreePlayType
        );
    }

    /**
     * A null record is never purchased. Unlike isEligible, this check ignores anchor price and the
     * free-play flag.
     */
    public static boolean isPurchased(TrackInfo record) {
        return record != null
                && BooleanUtils.isAnyOfThree(
                        ChargeCache.getInstance().checkAvailability(), record.isVip, record.isMp3Purchased);
    }

    private static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Returns true only for a live activity and a purchased record. An unpurchased record opens
     * the charge screen with argument 0 and returns false. A dead activity or null record returns
     * false without opening anything.
     */
    public static boolean ensurePurchased(Activity owner, TrackInfo record) {
        if (!isActivityAlive(owner) || record == null) {
            return false;
        }
        if (isPurchased(record)) {
            return true;
        }
        CommonUtils.openChargeActivity(owner, 0);
        return false;
    }

    public boolean checkMembershipOrPrompt(
            Activity owner,
            TrackInfo record,
            boolean applyFreePlayType
    ) {
        if (!isActivityAlive(owner)) {
            return false;
        }
        if (isEligible(record, applyFreePlayType)) {
            return true;
        }
        // While a dialog is still showing, repeated calls return false without creating a second
        // one.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return false;
        }

        // The session is captured when the dialog is built, so confirming after the account has
        // changed opens nothing.
        SessionSnapshot session = new SessionSnapshot();
        confirmDialog = new AskDialog(owner, "温馨提示", "开通会员，即可使用循环播放功能！", "去开通", "取消");
        confirmDialog.setListener(new AskDialog.AskDialogListener() {
            @Override
            public void onConfirm() {
                if (isActivityAlive(owner) && session.matchesSession()) {
                    CommonUtils.openChargeActivity(owner, 0);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
        return false;
    }

    /**
     * Bumping requestSeq makes any in-flight result stale. Removing all callbacks also drops the
     * pending 20-second timeout and any result already posted.
     */
    public void reset() {
        requestSeq++;
        mainHandler.removeCallbacksAndMessages(null);
        querying = false;
        pendingOrder = null;
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }

    public void verifyOrder(
            Activity owner,
            TrackInfo record,
            OrderProvider currentRecordProvider,
            Runnable onOrderActive
    ) {
        if (!isActivityAlive(owner) || record == null) {
            return;
        }
        // A second call for the same record while its query is running is ignored. A call for a
        // different record falls through and replaces it.
        if (querying && pendingOrder == record) {
            return;
        }

        // The sequence is bumped before any early return, so even a call that ends without
        // querying still invalidates an older query in flight.
        final int requestId = ++requestSeq;

        querying = false;
        pendingOrder = null;

        // Purchased records, and records with isChecked false, skip the server. ensurePurchased
        // then either runs onOrderActive or opens the charge screen.
        if (isPurchased(record) || !record.isChecked) {
            if (ensurePurchased(owner, record)) {
                onOrderActive.run();
            }
            return;
        }

        // answerText is sent as the trade number. When it is empty the user sees a toast, and
        // querying has already been cleared above.
        if (TextUtils.isEmpty(record.answerText)) {
            ToastUtil.showToast(owner, "订单信息不完整，请联系客服");
            return;
        }

        SessionSnapshot session = new SessionSnapshot();
        final String answerText = record.answerText;
        querying = true;
        pendingOrder = record;

        // The instance initializer posts the timeout while the callback object is built, before
        // queryOrder runs, so the timer is armed even if the querier answers synchronously.
        orderQuerier.queryOrder(owner, answerText, new ResultCallback() {
            {
                // 20 秒内无结果则按超时处理
                mainHandler.postDelayed(() -> onTimeout(), 20000L);
            }

            // The two-argument failure discards the code and reuses the message-only path.
            @Override public void onFailed(String code, String message) { onFailed(message); }
            @Override public void onFailed(String message) {
                postResult(null, TextUtils.isEmpty(message) ? "订单查询失败，请重试" : message);
            }
            @Override public void onSuccess(String type) { postResult(type, null); }

            private void onTimeout() {
                postResult(null, "订单查询超时，请重试");
            }

            // Every outcome, including the timeout, is re-posted to the main thread, so the shared
            // fields are read and written only there.
            private void postResult(String type, String errReason) {
                mainHandler.post(() -> handleResult(requestId, owner, session,
                        currentRecordProvider, record, answerText, errReason, type, onOrderActive));
            }

            private void handleResult(int requestId, Activity owner, SessionSnapshot session,
                                      OrderProvider provider, TrackInfo record,
                                      String answerText, String errReason,
                                      String type, Runnable callback) {
                // Stale outcomes stop here. For example, a success at 5 s carrying id 3 finds
                // requestSeq 3 and bumps it to 4. The timeout at 20 s also carries 3, sees 4, and
                // is dropped.
                if (requestId != requestSeq) return;
                querying = false;
                pendingOrder = null;
                // 消费当前序列号：超时/失败回调在此后到达时 requestId != requestSeq，直接丢弃
                ++requestSeq;
                // Nothing is shown if the activity is gone, the account session changed, the
                // caller now displays another record, or the record's trade number changed since
                // the query began.
                if (!isActivityAlive(owner) || !session.matchesSession()
                        || provider.get() != record
                        || !TextUtils.equals(answerText, record.answerText)) return;
                if (errReason != null) { ToastUtil.showToast(owner, errReason); return; }
                // Only type "2" marks the mp3 as purchased and persists the record. Any other
                // success type leaves the flags unchanged, so ensurePurchased opens the charge
                // screen.
                if ("2".equals(type)) {
                    record.isMp3Purchased = true;
                    TTSDataManager.getInstance(owner).updateRecordFields(record);
                }
                if (ensurePurchased(owner, record)) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Captures the account singleton, userId, guestId, sessionId and the cached access token at
     * one moment. matchesSession is true only when all five are still equal.
     */
    private static final class SessionSnapshot {
        final AccountSession appInstance;
        final String appId;
        final String appChannel;
        final String platformId;
        final String accessToken;

        SessionSnapshot() {
            appInstance = AccountSession.getInstance();
            appId = AccountSession.userId;
            // guestId is read from the captured instance both here and in matchesSession, so a
            // change made on the same instance is still detected.
            appChannel = appInstance.guestId;
            platformId = AccountSession.sessionId;
            accessToken = readAccessToken();
        }

        private static String readAccessToken() {
            // Falls back to an empty string when no token is cached, so two missing tokens compare
            // equal.
            return (String) CacheStore.get(MyApplication.getInstance(), "access_token", "");
        }

        boolean matchesSession() {
            return appInstance == AccountSession.getInstance()
                    && TextUtils.equals(appId, AccountSession.userId)
                    && TextUtils.equals(appChannel, appInstance.guestId)
                    && TextUtils.equals(platformId, AccountSession.sessionId)
                    && TextUtils.equals(accessToken, readAccessToken());
        }
    }
}
