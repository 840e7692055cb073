/*
 * Sends text-to-speech and share requests through AccountSession's RequestBuilder, runs them with
 * RxJava and turns each server reply into a ResultCallback success or a failure code, showing
 * toasts or dialogs for account and quota problems. requestTtsV2 decrypts the reply's data field
 * and branches on the decrypted text, requestTtsV9 branches on the reply's code field and then its
 * message, and requestShare hands parsing to ShareResponseParser. All three check the network
 * first and fill the "param" field by the same rules. requestTtsV9 keeps its subscription in a
 * static field that cancelRequest disposes, and showCreditDialog serves both TTS paths when the
 * character pack is used up.
 */
package com.galdarex.fishes.share;

import io.reactivex.rxjava3.disposables.Disposable;

import app.prefs.ToastUtil;
import text.util.log.TtsLogger;
import text.util.chars.StringUtil;
import lib.log.core.Logger;

import http.AccountSession;
import http.RequestBuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvero.common.text.DateUtils;
import com.galdarex.fishes.LiliIlll.JsonFileUtils;
import com.galdarex.fishes.api.config.ApiConfig;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.account.PayCodeUtils;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.ui.usercenter.CharacterActivity;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static-only helper; the only state kept between calls is the disposable field.
 */
public class TtsHelper {
    /**
     * Holds the subscription of the latest requestTtsV9 call only; each V9 call overwrites it, and
     * requestTtsV2 and requestShare never write it.
     */
    private static Disposable disposable;
    private static final int maxRetries = 5;

    /**
     * Returns the subscription so the caller can dispose it, or null when the network check fails.
     * A plain decrypted reply goes to onSuccess, while known server messages map to fixed failure
     * codes (100046 to 100051, 100055, 100060) and some of them also raise a toast or dialog.
     */
    @SuppressLint("CheckResult")
    public static Disposable requestTtsV2(Context context, String c, String params, int retryCount, ResultCallback callback) {
        Disposable ttsDisposable = null;
        // The network check comes before any request is built, so an offline call never reaches
        // AccountSession.
        if (CommonUtils.isNetworkAvailable(context)) {
            String vipStatus = UserSettings.getInstance().getVipStatus();
            // An empty VIP status is replaced by "-1" before it is turned into base params, so
            // getTtsParams always receives a non-empty value.
            if (StringUtil.isEmptyText(vipStatus)) {
                vipStatus = "-1";
            }
            // The command id c and a current millisecond timestamp go into the path; c is also
            // sent as a body param and later used for decryption, so one value serves all three.
            RequestBuilder requestBuilder = AccountSession.request("/andtts/tts/api/c=" + c + "&v=2.2&t=" + DateUtils.nowMillisString() + "&a=andpyy")
                    .setFlag(false)
                    .post()
                    .addParam("cmd", ApiConfig.ttsMethodName(c))
                    .addParam("Biz_APPID", "baidu")
                    .addParam("protocol", "4.0")
                    .addParam("c", c)
                    .addParam("base", ApiConfig.getTtsParams(vipStatus));

            // "param" is filled three ways: empty text sends null, text starting with "{" is
            // parsed into a HashMap so it is sent as a nested object, and anything else is sent as
            // the raw string. For example {"text":"hi"} becomes a map with key text.
            if (text.util.chars.StringUtil.isEmpty(params)) {
                requestBuilder.addParam("param", null);
            } else if (params.startsWith("{")) {
                requestBuilder.addParam("param", JsonFileUtils.fromJson(params, HashMap.class));
            } else {
                requestBuilder.addParam("param", params);
            }


            // Network work runs on the io scheduler and the reply is observed on the main thread,
            // which the toast, dialog and startActivity calls below need.
            ttsDisposable = requestBuilder.toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                                try {
                                    Logger.log("cmdId==" + c + "  " + "tts result：： " + data);
                                    // The body must be a JSON object with a string "data" field;
                                    // bad JSON or a missing field throws and lands in the catch
                                    // below.
                                    JSONObject jsonObject = new JSONObject(data);
                                    String d = jsonObject.getString("data");
                                    // The data field arrives encrypted and is decrypted with c,
                                    // the same command id the request was sent with.
                                    d = CryptoUtil.decryptWithMyKey(d, c);
                                    Logger.log("cmdId==" + c + "  " + "tts data：： " + d);
                                    // Each branch tests the decrypted text by exact match or by
                                    // substring, the first match wins, and any text that matches
                                    // none is treated as the synthesis result.
                                    if (d.equals("认证信息出错，请重试")) {
                                        ToastUtil.showToast(context, "认证信息出错，请升级版本");
                                        // The toast asks the user to upgrade the app, while the
                                        // caller only gets code 100046 with an empty message.
                                        callback.onFailed("100046", "");
                                    } else if (d.equals("身份信息失效，请重新登录")) {
                                        // Only the second button (index 1) opens login, and
                                        // context is cast to Activity there, so this path needs an
                                        // Activity context.
                                        CommonUtils.showTipDialog(context, "身份信息失效，请重新登录", "取消", "登录", new IndexCallback() {
                                            @Override
                                            public void onIndex(int index) {
                                                if (index == 1) {
                                                    CommonUtils.goToLogin((Activity) context);
                                                }
                                            }
                                        });
                                        // The failure is reported at once, without waiting for the
                                        // user's choice in the dialog.
                                        callback.onFailed("100047", "");
                                    } else if (d.equals("试听额度已用尽，请登录")) {
                                        CommonUtils.showTipDialog(context, "试听额度已用尽，请登录", "取消", "登录", new IndexCallback() {
                                            @Override
                                            public void onIndex(int index) {
                                                if (index == 1) {
                                                    CommonUtils.goToLogin((Activity) context);
                                                }
                                            }
                                        });
                                        callback.onFailed("100048", "");
                                    } else if (d.contains("敏感词")) {

                                        // Sensitive-word replies pass the server text on as the
                                        // message so the caller can show it.
                                        callback.onFailed("100060", d);
                                    } else {
                                        if (d.equals("试听额度已用尽，请开通会员")) {
                                            String content = "字符包已用尽，请购买字符包";
                                            int type;
                                            String btnText;

                                            // When checkAvailability is false the dialog leads to
                                            // ChargeActivity (type 1); when true it shows content
                                            // with the upgrade button and leads to
                                            // CharacterActivity (type 3).
                                            if (!ChargeCache.getInstance().checkAvailability()) {
                                                content = "字符包已用尽,如要试听请开通VIP";
                                                btnText = "去开通";
                                                type = 1;
                                            } else {
                                                btnText = "去升级";
                                                type = 3;
                                            }
                                            if (type == 1) {
                                                CommonUtils.showTipDialog(context, "试听次数已用完，请开通会员", "取消", "去开通", new IndexCallback() {
                                                    @Override
                                                    public void onIndex(int index) {
                                                        if (index == 1) {
                                                            Intent intent = new Intent(context, ChargeActivity.class);
                                                            if (context instanceof Application) {
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Application 上下文启动 Activity 需要 new task 标识
                                                            }
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                });
                                            } else {
                                                CommonUtils.showTipDialog(context, content, "取消", btnText, new IndexCallback() {
                                                    @Override
                                                    public void onIndex(int index) {
                                                        if (index == 1) {
                                                            Intent intent = new Intent();
                                                            // This branch casts context to Activity, while the
                                                            // ChargeActivity branch above also accepts an
                                                            // Application context.
                                                            intent.setClass((Activity) context, CharacterActivity.class);
                                                            context.startActivity(intent);
                                                        }
                                                    }
                                                });
                                            }
                                            // Both dialog branches report 100049 immediately.
                                            callback.onFailed("100049", "");
                                        } else if (d.contains("会员时间已到期") || d.contains("本月试听额度已用尽")) {
                                            CommonUtils.showTipDialog(context, d, "取消", "去开通", new IndexCallback() {
                                                @Override
                                                public void onIndex(int index) {
                                                    if (index == 1) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(context, ChargeActivity.class);
                                                        if (context instanceof Application) {
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Application 上下文启动 Activity 需要 new task 标识
                                                        }
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            });
                                            callback.onFailed("100050", "");
                                        } else if (d.equals("字符包已用尽，请购买字符包") || d.equals("字符包余额不足，请购买字符包")) {
                                            // showCreditDialog does nothing unless context is a
                                            // live Activity, but 100051 with the server text is
                                            // reported either way.
                                            showCreditDialog(context);
                                            callback.onFailed("100051", d);
                                        } else if (d.equals("本月金牌字符已用尽，您可以切换至普通主播或购买字符加量包") || d.equals("本月金牌字符余额不足，您可以切换至普通主播或购买字符加量包")) {
                                            // The gold-character quota cases show no dialog and
                                            // only report 100055 with the server text.
                                            callback.onFailed("100055", d);
                                        } else {
                                            // Any decrypted text not matched above is the
                                            // synthesis result itself.
                                            callback.onSuccess(d);
                                        }
                                    }

                                } catch (Exception e) {
                                    // Uses the single-argument onFailed with an empty message, so
                                    // the caller gets no code for parse or decryption failures.
                                    callback.onFailed("");
                                    e.printStackTrace();
                                }
                            }
                            , throwable -> {
                                // Transport errors from the observable get a generic fetch-failed
                                // message and no code.
                                callback.onFailed("数据获取失败");
                            });
        } else {
            callback.onFailed("500", "没有网络,请联网");
            callback.onFailed("没有网络,请联网");
        }



        return ttsDisposable;

    }
    /**
     * Starts requestTtsV2 with a retry count of 0.
     */
    public static Disposable requestTts(Context context, String c, String params, ResultCallback callback) {
        return requestTtsV2(context, c, params,0, callback);
    }


    /**
     * Unlike the TTS methods, offline and build-time failures are posted to the main looper
     * instead of being called inline, and a reply is turned into the share result by
     * ShareResponseParser. Returns null when offline or when a RuntimeException is thrown while
     * building or subscribing.
     */
    @SuppressLint("CheckResult")
    public static Disposable requestShare(Context context, String c, String params, ResultCallback callback) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            postFailure(callback, "没有网络,请联网");
            return null;
        }

        try {
            // ShareSigner builds the path from c, the current timestamp and the app tag; this
            // request uses the user client and the signed base params from ApiConfig.
            RequestBuilder shareRequestBuilder = AccountSession.request(ShareSigner.buildShareUrl(c, DateUtils.nowMillisString(), "andpyy"))
                    .setFlag(false)
                    // ShareInterceptor seals the request's body, so the parameters go as one.
                    .post()
                    .client(ApiConfig.getUserClient())
                    .addParam("cmd", ApiConfig.shareMethodName(c))
                    .addParam("base", ApiConfig.getSignedParams());
            // Same "param" rules as the TTS requests: null for empty text, a HashMap for text
            // starting with "{", the raw string otherwise.
            if (text.util.chars.StringUtil.isEmpty(params)) {
                shareRequestBuilder.addParam("param", null);
            } else if (params.startsWith("{")) {
                shareRequestBuilder.addParam("param", JsonFileUtils.fromJson(params, HashMap.class));
            } else {
                shareRequestBuilder.addParam("param", params);
            }
            // ShareResponseParser runs inside map, so its errors reach the error handler.
            // IllegalArgumentException messages are shown to the user as they are, and every other
            // error gets a generic message.
            return shareRequestBuilder.toObservable()
                    .map(data -> ShareResponseParser.parseShareUrl(data,
                            payload -> CryptoUtil.decryptWithKeyFile(payload, c)))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            callback::onSuccess,
                            throwable -> callback.onFailed(
                                    throwable instanceof IllegalArgumentException
                                            ? throwable.getMessage()
                                            : "分享请求失败，请稍后重试"
                            )
                    );
        } catch (RuntimeException e) {
            // A RuntimeException here, such as a failed JSON parse of params, becomes a generic
            // failure posted to the main thread.
            postFailure(callback, "分享请求失败，请稍后重试");
            return null;
        }
    }

    /**
     * Posting through a main-looper Handler delivers the failure on the UI thread after the
     * calling method has returned, so the caller sees the null return before the callback runs.
     */
    private static void postFailure(ResultCallback callback, String message) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(message));
    }

    /**
     * Disposes the last requestTtsV9 subscription if it is still active; with no earlier call or
     * an already finished one it does nothing. The field is not cleared, so repeated calls are
     * harmless.
     */
    public static void cancelRequest(){
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }

    }

    /**
     * The reply is plain JSON with code, message and data fields and is not decrypted; the request
     * uses the long-timeout client. The subscription is stored in the static field so
     * cancelRequest can stop it, and the method returns that field.
     */
    @SuppressLint("CheckResult")
    public static Disposable requestTtsV9(Context context, String c, String params, ResultCallback callback) {
        if (CommonUtils.isNetworkAvailable(context)) {
            RequestBuilder requestBuilder = AccountSession.request("/tts/api/c=" + c + "&v=9.1&a=andpyy&t=" + DateUtils.nowMillisString())
                    .setFlag(false)
                    .post()
                    .client(ApiConfig.getLongTimeoutClient())
                    .addParam("cmd", ApiConfig.ttsMethodName(c))
                    .addParam("base", ApiConfig.getTtsBaseParams());
            if (text.util.chars.StringUtil.isEmpty(params)) {
                requestBuilder.addParam("param", null);
            } else if (params.startsWith("{")) {
                requestBuilder.addParam("param", JsonFileUtils.fromJson(params, HashMap.class));
            } else {
                requestBuilder.addParam("param", params);
            }

            Logger.log("params==" + params);

            disposable = requestBuilder.toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                                try {
                                    Logger.log("ttsv9  cmdId==" + c + " result： " + data);
                                    JSONObject jsonObject = new JSONObject(data);
                                    // A missing code defaults to "500", so such a reply falls to
                                    // the final else; the message falls back to the "msg" field
                                    // and then to an empty string.
                                    String code = jsonObject.optString("code", "500");
                                    String content = jsonObject.optString("message", jsonObject.optString("msg"));
                                    // The points check runs before any code branch, so it wins
                                    // even over code 200; PayCodeUtils picks the code passed to
                                    // the caller.
                                    if (PayCodeUtils.isPointsInsufficient(code, content)) {
                                        callback.onFailed(PayCodeUtils.normalizeCode(code, content), content);
                                        return;
                                    }
                                    if (code.equals("200")) {
                                        // For code 200 the data field is handed over as-is.
                                        callback.onSuccess(jsonObject.getString("data"));
                                    } else if (code.equals("201")) {
                                        if (content.equals("认证信息出错，请重试")) {
                                            ToastUtil.showToast(context, "认证信息出错，请升级版本");
                                            callback.onFailed("100046", "");
                                        } else if (content.equals("身份信息失效，请重新登录")) {
                                            CommonUtils.showTipDialog(context, "身份信息失效，请重新登录", "取消", "登录", new IndexCallback() {
                                                @Override
                                                public void onIndex(int index) {
                                                    if (index == 1) {
                                                        CommonUtils.goToLogin((Activity) context);
                                                    }
                                                }
                                            });
                                            callback.onFailed("100047", "");
                                        } else if (content.contains("剩余字符数不足")) {
                                            // Three dialog types: checkAvailability false gives
                                            // type 1 (ChargeActivity); true with an SVIP voice
                                            // gives type 2 (charge screen opened with 1); true
                                            // otherwise gives type 3 (CharacterActivity). For
                                            // example, available but not SVIP gives type 3, the
                                            // buy-characters button, and a tap opens
                                            // CharacterActivity.
                                            int type;
                                            String phtoUrl = "字符包已用尽，请购买字符包";
                                            String btName = "去开通";
                                            TtsLogger.error("##############", "isVip==" + ChargeCache.getInstance().checkAvailability());
                                            if (!ChargeCache.getInstance().checkAvailability()) {
                                                phtoUrl = "字符包已用尽,如要合成请开通VIP";
                                                type = 1;
                                            } else {

                                                if (UserSettings.getInstance().isSVipVoicePerson()) {
                                                    phtoUrl = "积分已用尽，请购买积分加油包";
                                                    btName = "购买加油包";
                                                    type = 2;
                                                } else {
                                                    btName = "购买字符";
                                                    type = 3;
                                                }
                                            }

                                            TtsLogger.error("##############", "type==" + type);
                                            // The failure with the server text is reported before
                                            // the dialog appears.
                                            callback.onFailed("100049", content);
                                            int finalType = type;
                                            CommonUtils.showTipDialog(context, phtoUrl, "取消", btName, new IndexCallback() {
                                                @Override
                                                public void onIndex(int index) {
                                                    if (index == 1) {
                                                        Intent intent = new Intent();
                                                        if (finalType == 1) {
                                                            intent.setClass((Activity) context, ChargeActivity.class);
                                                            context.startActivity(intent);
                                                        } else if (finalType == 2) {
                                                            CommonUtils.openChargeActivity((Activity) context, 1);
                                                        } else if (finalType == 3) {
                                                            intent.setClass((Activity) context, CharacterActivity.class);
                                                            context.startActivity(intent);
                                                        }

                                                    }
                                                }
                                            });
                                        } else if (content.contains("会员时间已到期") || content.contains("本月试听额度已用尽")) {
                                            // Same handling as in requestTtsV2: the server text is
                                            // shown and a tap opens ChargeActivity, adding the
                                            // new-task flag for an Application context.
                                            CommonUtils.showTipDialog(context, content, "取消", "去开通", new IndexCallback() {
                                                @Override
                                                public void onIndex(int index) {
                                                    if (index == 1) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(context, ChargeActivity.class);
                                                        if (context instanceof Application) {
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Application 上下文启动 Activity 需要 new task 标识
                                                        }
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            });
                                            callback.onFailed("100050", "");
                                        } else if (content.equals("字符包已用尽，请购买字符包") || content.equals("字符包余额不足，请购买字符包")) {
                                            showCreditDialog(context);
                                            callback.onFailed("100051", content);
                                        } else {
                                            // Any other 201 message is reported as 100055 with the
                                            // server text and no dialog.
                                            callback.onFailed("100055", content);
                                        }
                                    } else if (code.equals("202")) {
                                        // Code 202 is passed through unchanged with the server
                                        // message.
                                        callback.onFailed("202", content);
                                    } else if (code.equals("400")) {
                                        // Code 400 repeats the authentication and login handling
                                        // of 201; any other 400 message becomes 100055.
                                        if (content.equals("认证信息出错，请重试")) {
                                            ToastUtil.showToast(context, "认证信息出错，请升级版本");
                                            callback.onFailed("100046", "");
                                        } else if (content.equals("身份信息失效，请重新登录")) {
                                            CommonUtils.showTipDialog(context, "身份信息失效，请重新登录", "取消", "登录", new IndexCallback() {
                                                @Override
                                                public void onIndex(int index) {
                                                    if (index == 1) {
                                                        CommonUtils.goToLogin((Activity) context);
                                                    }
                                                }
                                            });
                                            callback.onFailed("100047", "");
                                        } else {
                                            callback.onFailed("100055", content);
                                        }
                                    } else {
                                        // Other codes pass through as they are, and an empty
                                        // message is replaced by a generic synthesis-failed text.
                                        // For example, a reply with no code and no message gives
                                        // ("500", that generic text).
                                        callback.onFailed(code, text.util.chars.StringUtil.isEmpty(content) ? "合成失败，请重试" : content);
                                    }
                                } catch (Exception e) {
                                    // Bad JSON, or a 200 reply without a data field, reports 500
                                    // with a reply-error message.
                                    callback.onFailed("500", "合成返回信息异常，请重试");
                                    e.printStackTrace();
                                }
                            }
                            , throwable -> {
                                // Transport errors report 500 and ask the user to check the
                                // network.
                                callback.onFailed("500", "数据获取失败，请检查网络后重试");
                            });
        } else {
            callback.onFailed("500", "没有网络,请联网");
        }
        return disposable;
    }

    /**
     * Shows the character-pack dialog only for an Activity that is neither finishing nor
     * destroyed; otherwise it returns silently. The text and button label depend on
     * checkAvailability at the moment the dialog is shown.
     */
    public static void showCreditDialog(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // Skipping here keeps a dialog from being attached to a window that is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        boolean isVip = ChargeCache.getInstance().checkAvailability();
        CommonUtils.showTipDialog(
                activity,
                isVip ? "字符包已用尽，请购买字符包" : "字符包已用尽,如要合成请开通VIP",
                "取消",
                isVip ? "购买字符" : "去开通",
                index -> {
                    if (index != 1) {
                        return;
                    }
                    // Availability is read again at tap time, not taken from the value used for
                    // the text, so the destination follows the current state. For example, the
                    // dialog shows the buy-characters label, availability turns false before the
                    // tap, and openChargeActivity(activity, 0) runs.
                    if (ChargeCache.getInstance().checkAvailability()) {
                        activity.startActivity(new Intent(activity, CharacterActivity.class));
                    } else {
                        CommonUtils.openChargeActivity(activity, 0);
                    }
                }
        );
    }

}
