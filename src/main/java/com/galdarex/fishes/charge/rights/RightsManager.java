/*
 * Keeps the signed-in account's VIP rights and coin balance in step with the server and with local
 * storage. Rights requests start in refreshRightsWithCallback or requestPayment and run through
 * verifyRightsWithRetry. That method polls again while the reply still signals a pending change,
 * then writes the result into UserSettings, syncs coins and posts RxBus "refresh" events. Each
 * request captures the user id, guest id and request key when it starts, and drops its result if
 * they no longer match the current session. Coin spending goes to the server through consumeCoins;
 * if that fails, the spend is written to an encrypted file and taken off the local balance, and
 * while that file exists later spends are only added to it.
 */
package com.galdarex.fishes.charge.rights;

import com.google.gson.Gson;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.prefs.CacheStore;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.api.session.KeychainManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DesCipher;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.login.RequestKeys;
import com.galdarex.fishes.api.request.CoinConsumeClient;
import com.galdarex.fishes.bl.bizinterface.model.ConsumeCoinInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.charge.cache.ConsumeCoinCache;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;


import text.util.log.LogSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class RightsManager {
    /**
     * Created once by getInstance, so the Context from the first call is kept in this static
     * instance and later Contexts are ignored.
     */
    private static RightsManager instance;
    /**
     * Incremented once for each rights request, including every retry, so server replies can be
     * ordered against each other.
     */
    private final java.util.concurrent.atomic.AtomicLong requestSeq = new java.util.concurrent.atomic.AtomicLong();
    /**
     * Sequence number of the last reply whose data was written to UserSettings; replies with a
     * lower number count as stale.
     */
    private long lastAppliedSeq;
    CoinConsumeClient coinRepository;
    private Context context;

    private RightsManager(Context context) {
        this.context = context;
        coinRepository = new CoinConsumeClient(context);
    }

    /**
     * True only while the current request key equals the one captured when the request began and
     * VipInfo.verifySignature accepts the captured ids against AccountSession's current ids. A
     * logout or account switch in between makes each later step report failure with an empty
     * message.
     */
    private boolean isValidSession(String expectedUserId, String expectedGuestId, String expectedRequestKey) {
        return expectedRequestKey.equals(RequestKeys.buildRequestKey(context))
                && VipInfo.verifySignature(expectedUserId, expectedGuestId, AccountSession.userId, AccountSession.getInstance().guestId);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized RightsManager getInstance(Context context) {
        if (instance == null) {
            instance = new RightsManager(context);
        }
        return instance;
    }

    /**
     * fallbackVipEndTime is handed to VipInfo's checks: refreshRightsWithCallback passes the
     * stored VIP end time and requestPayment passes its payCoins. Both public callers start
     * retryCount at 0.
     */
    private void verifyRightsWithRetry(String payParam, final RightsCallback callback, final ResultCallback resultCallback, String expectedUserId, String expectedGuestId, String expectedRequestKey, String fallbackVipEndTime, int retryCount) {
        if (!isValidSession(expectedUserId, expectedGuestId, expectedRequestKey)) {
            if (resultCallback != null) {
                resultCallback.onFailed("");
            }
            return;
        }

        // Taken before the request is sent, so a retry always gets a higher number than the call
        // that scheduled it.
        final long seq = requestSeq.incrementAndGet();
        ShareRequest.requestDefault(context, ShareApiPath.RIGHTS.getPath(), "", "", new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // Checked again because the session may have changed while the request was in
                // flight.
                if (!isValidSession(expectedUserId, expectedGuestId, expectedRequestKey)) {
                    if (resultCallback != null) {
                        resultCallback.onFailed("");
                    }
                    return;
                }

                UserSettings settings = UserSettings.getInstance();
                // A newer response was already applied; read the stored snapshot instead of this one
                boolean stale = seq < lastAppliedSeq;
                VipInfo info;
                try {
                    info = VipInfo.parse(stale ? settings.getRightsSnapshot() : jsonString);
                } catch (Exception e) {
                    // This resolves to the anonymous callback's own onFailed, so a parse error
                    // reaches callback as code 400 with an empty message.
                    onFailed("");
                    return;
                }

                // With an empty payParam (plain refreshes and non-VIP payments), hasEnoughOil is
                // checked as well, and polling continues if either check holds.
                boolean needRetry = info.canPay(payParam, fallbackVipEndTime) || ("".equals(payParam) && info.hasEnoughOil(fallbackVipEndTime));
                // Rights may not be active yet; poll again up to 20 times, one second apart
                if (needRetry && retryCount < 20) {
                    // Each retry re-enters with retryCount + 1. Because the first call passes 0,
                    // at most 21 requests go out, and the one that sees retryCount 20 falls
                    // through to the message below. The delayed call is posted to the main looper.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> verifyRightsWithRetry(payParam, callback, resultCallback, expectedUserId, expectedGuestId, expectedRequestKey, fallbackVipEndTime, retryCount + 1), 1000);
                    return;
                }

                // Reached only when retryCount is 20; it goes through onFailed, so callback gets
                // code 400 with this message.
                if (needRetry) {
                    onFailed("会员权益暂未生效，请稍后刷新");
                    return;
                }

                // A stale reply skips every write and broadcast, but callers below are still
                // notified.
                if (!stale) {
                    lastAppliedSeq = seq;
                    // The rights user id is blanked first and set again only after the snapshot,
                    // status and end time are written. refreshRightsWithCallback therefore reuses
                    // the stored end time only once all these fields belong to that user.
                    settings.setRightsUserId("");
                    settings.setRightsSnapshot(info.token);
                    settings.setVipStatus(info.vipStatus);
                    settings.setVipEndTime(info.vipEndTime);
                    resetUserState();
                    settings.setRightsUserId(expectedUserId);
                    // Passes the raw reply, because coins are read from its data object rather
                    // than from info.
                    syncCoins(jsonString);
                    if (info.isVip()) {
                        // A VIP reply resets the counter that notifyVipStatus uses to limit expiry
                        // reminders to three.
                        CacheStore.put(context, "charge_num", 0);
                    }
                    sendRefreshEvents();
                }

                notifyVipStatus(callback, info);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }

            @Override
            public void onFailed(String err) {
                if (!isValidSession(expectedUserId, expectedGuestId, expectedRequestKey)) {
                    if (resultCallback != null) {
                        resultCallback.onFailed("");
                    }
                    return;
                }

                // Code 400 marks failure for RightsCallback, and resultCallback gets the same
                // message.
                if (callback != null) {
                    callback.onRightsResult(400, err);
                }
                if (resultCallback != null) {
                    resultCallback.onFailed(err);
                }
            }

            @Override
            public void onFailed(String str, String s) {
                // The two-argument form forwards only its second argument.
                onFailed(s);
            }
        });
    }

    /**
     * Reports code 1 when the user is VIP and the end time is less than 259200 seconds (three
     * days) away; for example, 172800 seconds left gives code 1. Reports code 3 when status is "0"
     * and the end time has passed, at most three times until a VIP reply resets charge_num. An end
     * time that fails to parse is ignored silently.
     */
    private void notifyVipStatus(RightsCallback callback, VipInfo info) {
        if (callback == null || info.vipEndTime.isEmpty()) {
            return;
        }
        try {
            long endTimestamp = Long.parseLong(CommonUtils.dateStringToTimestamp(info.vipEndTime, "yyyy-MM-dd HH:mm:ss"));
            // Treats the parsed end time as seconds since the epoch, matching currentTimeMillis
            // divided by 1000.
            long secondsLeft = endTimestamp - System.currentTimeMillis() / 1000;
            if (info.isVip() && secondsLeft > 0 && secondsLeft < 259200) {
                callback.onRightsResult(1, info.vipEndTime);
            } else if ("0".equals(info.vipStatus) && secondsLeft < 0) {
                int count = (int) CacheStore.get(context, "charge_num", 0);
                if (count < 3) {
                    CacheStore.put(context, "charge_num", count + 1);
                    callback.onRightsResult(3, info.vipEndTime);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // The rights reply also carries the account's coins (bought, earned or spent): they become the
    // balance that CoinHelper spends from and checkCoinSync compares.
    private void syncCoins(String jsonString) {
        try {
            // A reply without a data object or without a coins key leaves the balance unchanged,
            // and a non-numeric value is swallowed by the catch.
            org.json.JSONObject data = new org.json.JSONObject(jsonString).optJSONObject("data");
            if (data == null || !data.has("coins")) {
                return;
            }
            int coins = Integer.parseInt(data.getString("coins"));
            // Sets the in-memory balance and the stored local count to the same value, then tells
            // listeners to reload coins.
            AccountSession.getInstance().netCoins = coins;
            KeychainManager.getInstance(context).setLocalCoinCount(coins);
            RxBus.get().post("refresh", new TagMessage("coin"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Resets the SVIP fields to their empty values: status "-1", no end time and upgrade month
     * "0".
     */
    private void resetUserState() {
        UserSettings.getInstance().setSVipStatus("-1");
        UserSettings.getInstance().setSVipEndTime("");
        UserSettings.getInstance().setUpSVipMonth("0");
    }

    /**
     * Called after fresh rights are stored and after the logged-out clearing in
     * refreshRightsWithCallback.
     */
    private void sendRefreshEvents() {
        RxBus.get().post("refresh", new TagMessage("userinfo"));
        RxBus.get().post("refresh", new TagMessage("vip"));
        RxBus.get().post("refresh", new TagMessage("export"));
    }

    /**
     * Appends one spend to the pending file. An existing file is read with the key "consumeCache",
     * parsed as a ConsumeCoinInfo whose list holds the entries, extended, and written back
     * encrypted with the same key. A missing file starts a new list holding just this entry.
     */
    private void saveConsumeRecord(String coinNum, String infoValue, String type) {
        String consumeFilePath = PathConfig.consumeCachePath();
        File consumeFile = new File(consumeFilePath);
        Gson parser = new Gson();
        ConsumeCoinInfo coinInfo = new ConsumeCoinInfo();
        coinInfo.consumecoins = coinNum;
        coinInfo.consumetype = type;
        coinInfo.descinfo = infoValue;

        ConsumeCoinInfo stored;
        if (!consumeFile.exists()) {
            stored = new ConsumeCoinInfo();
            List<ConsumeCoinInfo> list = new ArrayList<>();
            list.add(coinInfo);
            stored.list = list;
        } else {
            String cacheData = CommonUtils.readFileContent(consumeFilePath, "consumeCache");
            stored = parser.fromJson(cacheData, ConsumeCoinInfo.class);
            stored.list.add(coinInfo);
        }

        String encryptedData = DesCipher.encryptMy(parser.toJson(stored), "consumeCache");
        FileUtil.writeTextToFile(consumeFilePath, encryptedData, false);
    }

    /**
     * Does nothing, and calls no listener method, when no one is logged in.
     */
    public void consumeCoins(final ConsumeListener listener, final String coinNum, final String infoValue, final String type) {
        if (!AccountSession.getInstance().isLoggedIn()) {
            return;
        }

        String consumeFilePath = PathConfig.consumeCachePath();
        File consumeFile = new File(consumeFilePath);
        // While earlier spends are still pending, this one joins the file instead of going to the
        // server, so the queue keeps its order. ConsumeCoinCache.restoreQueue is then called, and
        // the listener is not called on this path.
        if (consumeFile.exists()) {
            saveConsumeRecord(coinNum, infoValue, type);
            ConsumeCoinCache.getInstance(context).restoreQueue();
            return;
        }

        coinRepository.consumeCoins(new CoinConsumeClient.CoinConsumeCallback() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onConsumeSuccess();
                }
                // The server's result string is taken as the new balance.
                AccountSession.getInstance().netCoins = Integer.parseInt(result);
                KeychainManager.getInstance(context).setLocalCoinCount(Integer.parseInt(result));
                RxBus.get().post("refresh", new TagMessage("coin"));
                RxBus.get().post("refresh", new TagMessage("userinfo"));
            }

            @Override
            public void onFailed(String error) {
                // The spend is kept for later and deducted locally so the shown balance reflects
                // it; for example, a local count of 50 and coinNum "10" leave 40.
                saveConsumeRecord(coinNum, infoValue, type);
                int localCoins = KeychainManager.getInstance(context).getLocalCoinCount();
                KeychainManager.getInstance(context).setLocalCoinCount(localCoins - Integer.parseInt(coinNum));
                RxBus.get().post("refresh", new TagMessage("coin"));
                RxBus.get().post("refresh", new TagMessage("userinfo"));
                if (listener != null) {
                    listener.onConsumeFailed();
                }
                LogSwitch.verbose("PayInfoManage", "onFailed info==" + error);
            }
        }, coinNum, infoValue, type);
    }

    public void checkCoinSync(final ResultCallback callback) {
        AccountSession userInfo = AccountSession.getInstance();
        CoinHelper coinHelper = CoinHelper.getInstance(context);
        // Compares the session's server balance with CoinHelper's balance.
        if (userInfo.netCoins == coinHelper.getCoins()) {
            callback.onSuccess();
        } else {
            // On a mismatch, a rights refresh is started to reload coins, but the failure is
            // reported at once without waiting for that refresh.
            refreshRights("", null);
            callback.onFailed("");
        }
    }

    public void requestPayment(boolean isVipCoinsType, String payCoins, final ResultCallback callback) {
        AccountSession userInfo = AccountSession.getInstance();
        if (!userInfo.isLoggedIn()) {
            callback.onFailed("");
            return;
        }

        // A VIP payment polls with payParam "payVip"; any other payment uses an empty payParam,
        // which also enables the hasEnoughOil check.
        String payType = isVipCoinsType ? "payVip" : "";
        String userId = AccountSession.userId;
        String guestId = userInfo.guestId;
        String requestKey = RequestKeys.buildRequestKey(context);
        // payCoins becomes the fallbackVipEndTime argument, and null is turned into an empty
        // string.
        payCoins = payCoins != null ? payCoins : (isVipCoinsType ? "" : "");
        verifyRightsWithRetry(payType, null, callback, userId, guestId, requestKey, payCoins, 0);
    }

    /**
     * Resets the local coin count, the voice purchase bit and the ads flag only when checkCoinSync
     * finds the balances equal; otherwise it passes that failure on.
     */
    public void clearCoinState(final ResultCallback callback) {
        checkCoinSync(new ResultCallback() {
            @Override
            public void onSuccess() {
                KeychainManager.getInstance(context).setLocalCoinCount(0);
                KeychainManager.getInstance(context).setVoicePurchaseBit(0);
                UserSettings.getInstance().setIsDelAds(false);
                callback.onSuccess();
            }

            @Override
            public void onFailed(String err) {
                callback.onFailed(err);
            }
        });
    }

    public void refreshRightsWithCallback(final String payParam, final RightsCallback rightsCallback, final ResultCallback resultCallback) {
        AccountSession userInfo = AccountSession.getInstance();
        // With no login, all stored rights are cleared and listeners are refreshed, then the
        // caller is told of failure; no request is sent.
        if (!userInfo.isLoggedIn()) {
            UserSettings settings = UserSettings.getInstance();
            settings.setRightsUserId("");
            settings.setRightsSnapshot("");
            settings.setVipStatus("-1");
            settings.setVipEndTime("");
            resetUserState();
            sendRefreshEvents();
            if (resultCallback != null) {
                resultCallback.onFailed("");
            }
            return;
        }

        String userId = AccountSession.userId;
        String guestId = userInfo.guestId;
        String requestKey = RequestKeys.buildRequestKey(context);
        String vipEndTime = "";
        // Uses the stored end time only when the snapshot was written for this same user;
        // otherwise an empty string is passed.
        if (userId.equals(UserSettings.getInstance().getRightsUserId())) {
            vipEndTime = UserSettings.getInstance().getVipEndTime();
        }
        verifyRightsWithRetry(payParam, rightsCallback, resultCallback, userId, guestId, requestKey, vipEndTime, 0);
    }

    /**
     * Runs the same refresh without a result callback; checkCoinSync calls it with an empty
     * payParam and no callback.
     */
    public void refreshRights(String payParam, RightsCallback callback) {
        refreshRightsWithCallback(payParam, callback, null);
    }

    public interface ConsumeListener {
        void onConsumeSuccess();

        void onConsumeFailed();
    }

    public interface ResultCallback {
        void onSuccess();

        void onFailed(String err);
    }

    /**
     * This class sends code 1 near expiry, code 3 after expiry, and code 400 on failure, with the
     * error text passed as endTime.
     */
    public interface RightsCallback {
        void onRightsResult(int code, String endTime);
    }
}
