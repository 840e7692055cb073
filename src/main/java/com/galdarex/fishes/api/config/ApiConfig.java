/*
 * Sets up the app's backend calls: host strings tagged with domain annotations, OkHttp clients
 * with their timeouts and interceptors, the parameter maps attached to requests, and tables that
 * turn numeric operation codes into method names. The two shared clients are built lazily and kept
 * in volatile static fields, so every caller of a getter gets the same instance. Each parameter
 * builder reads the DeviceInfo, AccountSession, AppConfig and MyApplication singletons at call
 * time, so its map reflects login and device state at that moment. The code tables are static maps
 * filled on the first lookup and only read afterwards.
 */
package com.galdarex.fishes.api.config;

import lib.log.core.Logger;

import app.prefs.CacheStore;
import app.prefs.SignatureUtil;

import text.util.chars.StringUtil;

import okhttp3.OkHttpClient;



import httplib.core.annotation.DefaultDomain;
import httplib.core.annotation.Domain;
import httplib.core.ssl.SslHelper;

import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.galdarex.fishes.DeviceInfo;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.tracking.AdTrackerHelper;
import com.galdarex.fishes.share.ShareSigner;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiConfig {

    // The system property fishes.backend (e.g. http://127.0.0.1:8080), read once when this class
    // loads, points every host below at one backend; without it the hosts stay as written.
    @Domain(name = "BizUrl")
    public static String bizUrl = System.getProperty("fishes.backend", "https://biz.alpha.example");

    /**
     * Resolved like bizUrl, so with the property set this and every other host field hold the same
     * string.
     */
    @Domain(name = "BizTestUrl")
    public static String bizTestUrl = System.getProperty("fishes.backend", "https://biztest.alpha.example");

    @Domain(name = "WriteUrl")
    public static String writeUrl = System.getProperty("fishes.backend", "https://ser.alpha.example");

    /**
     * Has the same default as writeUrl, so the two are equal whether or not the property is set.
     */
    @Domain(name = "TweetUrl")
    public static String tweetUrl = System.getProperty("fishes.backend", "https://ser.alpha.example");

    @Domain(name = "ShareUrl")
    public static String shareUrl = System.getProperty("fishes.backend", "https://ser.beta.example");

    @Domain(name = "tts")
    public static String ttsUrl = System.getProperty("fishes.backend", "https://ser.alpha.example") + "/";

    @DefaultDomain
    public static String defaultBizUrl = System.getProperty("fishes.backend", "https://biz.beta.example");

    /**
     * Each of the five maps starts empty and is filled by its matching *MethodName method on first
     * use; emptiness is the only sign that filling has not yet happened.
     */
    private static final Map<String, String> userApiNames = new HashMap();
    private static final Map<String, String> shareApiNames = new HashMap();
    private static final Map<String, String> ttsApiNames = new HashMap();
    private static final Map<String, String> azureApiNames = new HashMap();
    private static final Map<String, String> smallToolsApiNames = new HashMap();

    /**
     * Volatile, so under the double-checked locking below a thread that reads a non-null value
     * also sees a fully built client.
     */
    private static volatile OkHttpClient userClient;
    private static volatile OkHttpClient longTimeoutClient;

    /**
     * The first null check skips the lock once a client exists; the second, inside the lock, stops
     * two threads that both saw null from building two clients.
     */
    public static OkHttpClient getUserClient() {
        if (userClient == null) {
            synchronized (ApiConfig.class) {
                if (userClient == null) {
                    SslHelper.SslParams sslSocketFactory = SslHelper.getSslParams();
                    // All three limits are 60 seconds, and retryOnConnectionFailure(false) makes a
                    // failed connection reach the caller instead of being retried. Interceptors
                    // run in the order added, so HeaderInterceptor handles each request before
                    // ShareInterceptor.
                    userClient = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(false)
                            .addInterceptor(new HeaderInterceptor())
                            .addInterceptor(new ShareInterceptor())
                            .sslSocketFactory(sslSocketFactory.socketFactory, sslSocketFactory.trustManager)
                            .build();
                }
            }
        }
        return userClient;
    }

    /**
     * Same locking pattern as getUserClient; both lock on ApiConfig.class, so building one client
     * briefly blocks building the other.
     */
    public static OkHttpClient getLongTimeoutClient() {
        if (longTimeoutClient == null) {
            synchronized (ApiConfig.class) {
                if (longTimeoutClient == null) {
                    SslHelper.SslParams sslSocketFactory = SslHelper.getSslParams();
                    // Limits are 180 seconds, CommandEncryptInterceptor takes ShareInterceptor's
                    // place, and connection retry keeps OkHttp's default.
                    longTimeoutClient = new OkHttpClient.Builder()
                            .connectTimeout(180, TimeUnit.SECONDS)
                            .readTimeout(180, TimeUnit.SECONDS)
                            .writeTimeout(180, TimeUnit.SECONDS)
                            .addInterceptor(new HeaderInterceptor())
                            .addInterceptor(new CommandEncryptInterceptor())
                            .sslSocketFactory(sslSocketFactory.socketFactory, sslSocketFactory.trustManager)
                            .build();
                }
            }
        }
        return longTimeoutClient;
    }

    /**
     * Nothing is cached: each call builds a separate client with its own connection pool and
     * dispatcher, with DesCipherInterceptor as the second interceptor.
     */
    public static OkHttpClient createLongTimeoutClient() {
        SslHelper.SslParams sslSocketFactory = SslHelper.getSslParams();
        return new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new DesCipherInterceptor())
                .sslSocketFactory(sslSocketFactory.socketFactory, sslSocketFactory.trustManager)
                .build();
    }

    /**
     * Every value is a String. The body runs inside one try, so on any exception filling stops and
     * the map comes back with only the keys put before the failure; the result is never null.
     */
    public static Map<String, String> getBaseParams() {
        Map<String, String> params = new HashMap<>();
        try {
            // An empty deviceSummary is taken to mean DeviceInfo has not been initialized, so init
            // runs before any of its fields are read below.
            if (StringUtil.isEmptyText(DeviceInfo.getInstance().deviceSummary)) {
                DeviceInfo.getInstance().init();
            }
            // Defaults to "" when no token is stored, so the "token" key is always present and
            // empty for a signed-out user.
            String accessToken = (String) CacheStore.get(MyApplication.getInstance(), "access_token", "");
            // Only whether a token exists is logged; its value is masked.
            Logger.debug("getBaseV9  token==" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
            params.put("df", AppConfig.sessionValue);
            // An empty userId is sent as "0".
            if (StringUtil.isEmptyText(AccountSession.getInstance().userId)) {
                params.put("userid", "0");
            } else {
                params.put("userid", AccountSession.getInstance().userId);
            }
            params.put("sid", AccountSession.getInstance().sessionId);
            // The hashed device id is preferred; when it is empty, installSource is sent instead.
            params.put("deviceid", StringUtil.isEmptyText(MyApplication.getHashedDeviceId())
                    ? DeviceInfo.getInstance().installSource
                    : MyApplication.getHashedDeviceId());
            params.put("osid", "and");
            params.put("lg", "zh_hans");
            params.put("version", DeviceInfo.getInstance().appVersion);
            params.put("ua", DeviceInfo.getInstance().deviceSummary);
            params.put("ap", "wifi");
            params.put("appid", "andpyy");
            params.put("token", accessToken);
            // The result is stored in AppConfig.currentToken, so the lookup repeats only while it
            // keeps returning empty text; getTtsBaseParams shares this cached value.
            if (StringUtil.isEmptyText(AppConfig.currentToken)) {
                AppConfig.currentToken = AdTrackerHelper.getAdTrackerId("com.galdarex.fishes");
            }
            // When the lookup also gave nothing, "0" is sent.
            if (StringUtil.hasText(AppConfig.currentToken)) {
                params.put("adtrackerid", AppConfig.currentToken);
            } else {
                params.put("adtrackerid", "0");
            }
            params.put("pid", "iflytts");
            // The same empty-to-"0" rule covers oaid here and unionid and model below.
            params.put("oaid", TextUtils.isEmpty(MyApplication.oaid) ? "0" : MyApplication.oaid);
            if(TextUtils.isEmpty( AccountSession.getInstance().authUnionid)){
                params.put("unionid","0" );
            }else {
                params.put("unionid", AccountSession.getInstance().authUnionid);
            }

                String model=  Build.MODEL;
             if(TextUtils.isEmpty(model)){
                 params.put("model","0");
             }else {
                 params.put("model",model);
             }

            // These two values are sent exactly as returned, with no "0" substitution.
            params.put("thirduid",MyApplication.getTrackerClientId());
            params.put("installfrom",MyApplication.getInstallerPackage());
        } catch (Exception ignored) {
        }
        return params;
    }

    /**
     * 获取公共参数
     */
    public static Map<String, Object> getCommonParams() {
        // Compared with getBaseParams this map adds sha1, sign, timestamp and apiVersion "10",
        // takes osid from DeviceInfo.platform, always uses installSource for deviceid, and has no
        // token or adtrackerid.
        Map<String, Object> params = new HashMap<>();
        try {
            // Here an empty signatureSha1, not deviceSummary, is what triggers init.
            if (StringUtil.isEmptyText(DeviceInfo.getInstance().signatureSha1)) {
                DeviceInfo.getInstance().init();
            }
            params.put("sha1", DeviceInfo.getInstance().signatureSha1);
            params.put("sign", DeviceInfo.getInstance().signatureMd5);
            // The map key "userid" gets userId and "sid" gets sessionId, whatever the local
            // variable names say. Unlike getBaseParams, an empty userId is passed through as is.
            String sid = AccountSession.getInstance().userId;
            params.put("userid", sid);
            String userid = AccountSession.getInstance().sessionId;
            params.put("sid", userid);
            params.put("deviceid", DeviceInfo.getInstance().installSource);
            params.put("osid", DeviceInfo.getInstance().platform);
            params.put("lg", "zh_hans");
            params.put("df", AppConfig.sessionValue);
            params.put("version", DeviceInfo.getInstance().appVersion);
            params.put("ua", DeviceInfo.getInstance().deviceSummary);
            params.put("ap", "wifi");
            params.put("pid", "tts");
            // Seconds as a String: 1700000000123 ms / 1000 = 1700000000, then + "" gives
            // "1700000000".
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");
            params.put("apiVersion", "10");
        } catch (Exception ignored) {
        }
        return params;
    }

    /**
     * viptype goes into the map as given; all other keys mirror getCommonParams apart from the
     * differences noted below.
     */
    public static Map<String, Object> getTtsParams(String viptype) {
        // Sent as apiVersion, "8" here against "10" in getCommonParams.
        String version = "8";
        Logger.debug("getTTSBase  -----------  " + viptype);
        Map<String, Object> params = new HashMap<>();
        try {
            if (StringUtil.isEmptyText(DeviceInfo.getInstance().signatureSha1)) {
                DeviceInfo.getInstance().init();
            }
            Logger.debug("getTTSBase  sha1==" + DeviceInfo.getInstance().signatureSha1);
            params.put("sha1", DeviceInfo.getInstance().signatureSha1);
            params.put("sign", DeviceInfo.getInstance().signatureMd5);
            // As in getCommonParams, "sid" carries sessionId and "userid" carries userId.
            String userid = AccountSession.getInstance().sessionId;
            params.put("sid", userid);
            String sid = AccountSession.getInstance().userId;
            params.put("userid", sid);
            // Unlike getCommonParams, the hashed device id is preferred, falling back to
            // installSource.
            params.put("deviceid", StringUtil.isEmptyText(MyApplication.getHashedDeviceId()) ? DeviceInfo.getInstance().installSource : MyApplication.getHashedDeviceId());
            params.put("osid", DeviceInfo.getInstance().platform);
            params.put("lg", "zh_hans");
            params.put("df", AppConfig.sessionValue);
            //版本号
            params.put("version", DeviceInfo.getInstance().appVersion);
            params.put("ua", DeviceInfo.getInstance().deviceSummary);
            params.put("ap", "wifi");
            params.put("pid", "tts");
            // Stored as a Long of seconds, not a String as in getCommonParams.
            params.put("timestamp", System.currentTimeMillis() / 1000);
            params.put("viptype",viptype);
            params.put("apiVersion",version);
            // Key spelled appId here, holding the same value getBaseParams sends as appid.
            params.put("appId", "andpyy");
        } catch (Exception ignored) {
        }
        return params;
    }


    /**
     * DeviceInfo.init is never called here, so version and ua depend on DeviceInfo having been
     * initialized elsewhere first. There are no sha1, sign, token or timestamp keys.
     */
    public static Map<String, Object> getTtsBaseParams( ) {
        Logger.debug("getTTSBase  -----------  ");
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("pid", "iflytts");
            params.put("version",DeviceInfo.getInstance().appVersion);
            // userId is passed through as is, without getBaseParams' "0" substitution.
            params.put("userid", AccountSession.getInstance().userId);
            params.put("sid", AccountSession.getInstance().sessionId);
            params.put("deviceid", StringUtil.isEmptyText(MyApplication.getHashedDeviceId()) ? DeviceInfo.getInstance().installSource : MyApplication.getHashedDeviceId());
            params.put("osid", "and");
            params.put("lg", "zh_hans");
            params.put("df", AppConfig.sessionValue);
            params.put("ua", DeviceInfo.getInstance().deviceSummary);
            params.put("oaid", TextUtils.isEmpty(MyApplication.oaid) ? "0" : MyApplication.oaid);
            if (StringUtil.isEmptyText(AppConfig.currentToken)) {
                AppConfig.currentToken = AdTrackerHelper.getAdTrackerId("com.galdarex.fishes");
            }
            if (StringUtil.hasText(AppConfig.currentToken)) {
                params.put("adtrackerid", AppConfig.currentToken);
            } else {
                params.put("adtrackerid", "0");
            }
            params.put("unionid", TextUtils.isEmpty(AccountSession.getInstance().authUnionid) ? "0" : AccountSession.getInstance().authUnionid);
            params.put("model", TextUtils.isEmpty( Build.MODEL  ) ? "0" : Build.MODEL);
            params.put("thirduid",MyApplication.getTrackerClientId());
            params.put("installfrom",MyApplication.getInstallerPackage());
        } catch (Exception ignored) {
        }
        return params;
    }

    /**
     * Signs a fresh getCommonParams map, with a new timestamp each call, using the bytes of the
     * first signature returned for the app's package.
     */
    public static Map<String, Object> getSignedParams() {
        Signature[] signatures = SignatureUtil.getSignatures(MyApplication.getInstance(), "com.galdarex.fishes");
        // A null or empty signature array throws IllegalArgumentException; it is not caught here,
        // so the caller must handle it.
        if (signatures != null && signatures.length != 0) {
            return ShareSigner.signParams(getCommonParams(), signatures[0].toByteArray());
        } else {
            throw new IllegalArgumentException("无法读取应用签名，请重试");
        }
    }

    /**
     * Returns null for any code not listed. Several codes share one name (1040, 1151 and 1175 all
     * give ALiSubscribeOrder; 1039 and 1152 give WXSubscribeOrder; 1057 and 10001 give
     * SendAuthCode), so a name cannot be turned back into a single code. 1041 and 1150 differ only
     * in the case of their names.
     */
    public static String userMethodName(String op) {
        if (userApiNames.isEmpty()) {
            userApiNames.put("1003", "UserRegister");
            userApiNames.put("1004", "UserLogin");
            userApiNames.put("1005", "UpdateUserInfo");
            userApiNames.put("1006", "ForgetPassword");
            userApiNames.put("1010", "WXPayOrder");
            userApiNames.put("1011", "ALiPayOrder");
            userApiNames.put("1012", "ActivateGiftCard");
            userApiNames.put("1015", "ShareDataUpload");
            userApiNames.put("1018", "QueryOnlineMusicList");
            userApiNames.put("1019", "QueryUserMusicList");
            userApiNames.put("1020", "AddUserMusic");
            userApiNames.put("1021", "DelUserMusic");
            userApiNames.put("1024", "GetRecordSamples");
            userApiNames.put("1025", "GetTextSamples");
            userApiNames.put("1026", "GetTextSampleType");
            userApiNames.put("1027", "GetRecordSampleType");
            userApiNames.put("1028", "GetHomeSamples");
            userApiNames.put("1030", "GetBills");
            userApiNames.put("1031", "EarnCoins");
            userApiNames.put("1032", "GetAnchorDetail");
            userApiNames.put("1033", "GetAnchorType");
            userApiNames.put("1037", "UserUnregister");
            userApiNames.put("1039", "WXSubscribeOrder");
            userApiNames.put("1040", "ALiSubscribeOrder");
            userApiNames.put("1041", "queryProductInfo");
            userApiNames.put("1042", "GetPaymentInfo");
            userApiNames.put("1043", "ConsumeCoins");
            userApiNames.put("1048", "UseStatistic");
            userApiNames.put("1049", "GetBanner");
            userApiNames.put("1051", "GetInviterList");
            userApiNames.put("1052", "BindUser");
            userApiNames.put("1053", "GetInviteInfo");
            userApiNames.put("1054", "GetInviteRecord");
            userApiNames.put("1055", "GetAwardRecord");
            userApiNames.put("1056", "WithdrawCash");
            userApiNames.put("1057", "SendAuthCode");
            userApiNames.put("1058", "GetAliTTSToken");
            userApiNames.put("1066", "BindPhone");
            userApiNames.put("1076", "GrayControlV2");
            userApiNames.put("1079", "IfSignByDay");
            userApiNames.put("1080", "CouponInfo");
            userApiNames.put("1082", "ManageRealTtsErp");
            userApiNames.put("1083", "GetRealTtsType");
            userApiNames.put("1084", "GetRealAnchorDetail");
            userApiNames.put("1086", "ALiRealVoiceOrder");
            userApiNames.put("1087", "WXRealVoiceOrder");
            userApiNames.put("1088", "SendAdvice");
            userApiNames.put("1089", "WxPayWorks");
            userApiNames.put("1090", "AliPayWorks");
            userApiNames.put("1091", "QueryWorkStatus");
            userApiNames.put("1096", "ThirdPartyLogin");
            userApiNames.put("1097", "WXUpToSvipOrder");
            userApiNames.put("1098", "ALiUpToSvipOrder");
            userApiNames.put("1101", "GetAnchorDetailV2");
            userApiNames.put("1102", "GetAnchorTypeV2");
            userApiNames.put("1108", "VideoParse");
            userApiNames.put("1111", "GetSoftToken");
            userApiNames.put("1112", "GetTxAuthorization");
            userApiNames.put("1114", "GetTimestamp");
            userApiNames.put("1115", "TextLengthControl");
            userApiNames.put("1122", "WXTextPackageOrder");
            userApiNames.put("1123", "ALiTextPackageOrder");
            userApiNames.put("1124", "QueryTextPackage");
            userApiNames.put("1141", "GetUuidByUser");
            userApiNames.put("1142", "GetVideoType");
            userApiNames.put("1143", "GetVideoSamples");
            userApiNames.put("1144", "AliGetPhoneNum");
            //小米支付
            userApiNames.put("1146", "XmPayOrder");
            userApiNames.put("1147", "XmOrderStatus");
            userApiNames.put("1150", "QueryProductInfo");
            userApiNames.put("1151", "ALiSubscribeOrder");
             userApiNames.put("1152", "WXSubscribeOrder");
             userApiNames.put("1155", "TextLimit");
            userApiNames.put("1164", "BizAuthToken");
            userApiNames.put("1166", "AiLimit");
            userApiNames.put("1175", "ALiSubscribeOrder");
            userApiNames.put("1177", "GetAliTTSTokenV2");
            userApiNames.put("1186", "CreateQyQrCode");
            userApiNames.put("1193", "PromotionShowStatus");
            // Five-digit codes reuse several names from the four-digit range above, such as
            // ThirdPartyLogin and AliGetPhoneNum.
            userApiNames.put("10001", "SendAuthCode");
            userApiNames.put("10002", "ThirdPartyLogin");
            userApiNames.put("10003", "UserUpdate");
            userApiNames.put("10004", "GetUserInfo");
            userApiNames.put("10007", "AliGetPhoneNum");
            userApiNames.put("10008", "VisitorLogin");
            userApiNames.put("10024", "ConfirmLogin");
            userApiNames.put("10009", "VisitorLoginBind");
            userApiNames.put("10006", "GetUserRight");
            userApiNames.put("10083", "ExpendUserRights");
            userApiNames.put("10093", "UserRightRecord");
            userApiNames.put("10201", "GetProductInfo");
            userApiNames.put("10202", "GetCouponInfo");
            userApiNames.put("10301", "GrayControl");
            userApiNames.put("10401", "WxUnifiedOrder");
            userApiNames.put("10402", "AliUnifiedOrder");
            userApiNames.put("10404", "UnifiedOrder");
            userApiNames.put("10407", "PaymentSubscribeList");
            userApiNames.put("10408", "PaymentSubscribeUnsign");
            userApiNames.put("10425", "QueryOrderList");
            userApiNames.put("12010", "getAssetDictData");
            userApiNames.put("12004", "getRes");
            userApiNames.put("12001", "getCata");
            userApiNames.put("10502", "CreateQyQrCode");
        }
        // After the first call the map is only read; an empty or unknown op gives null.
        return userApiNames.get(op);
    }

    /**
     * Code strings mean different things in different tables: "1003" is workShare here but
     * UserRegister in userMethodName, so the caller must choose the table for the service it
     * calls.
     */
    public static String shareMethodName(String op) {
        if (shareApiNames.isEmpty()) {
            shareApiNames.put("1001", "queryShareByUser");
            shareApiNames.put("1002", "queryShareByWork");
            shareApiNames.put("1003", "workShare");
            shareApiNames.put("1005", "ablumShare");
            shareApiNames.put("1006", "queryAblumByUser");
            shareApiNames.put("1007", "queryAblumById");
            shareApiNames.put("1009", "queryShareByAblum");
            shareApiNames.put("1010", "cancelShare");

            shareApiNames.put("2001", "saveWork");
            shareApiNames.put("2002", "updateWork");
            shareApiNames.put("2003", "delWork");

            shareApiNames.put("3001", "saveAblum");
            shareApiNames.put("3002", "updateAblum");
            shareApiNames.put("3003", "delAblum");
            shareApiNames.put("3004", "addIntoAblum");
            shareApiNames.put("3005", "removeFromAblum");
            shareApiNames.put("3006", "getAblumType");

            shareApiNames.put("5001", "queryNoticeByUser");
            shareApiNames.put("5004", "readNotice");
            shareApiNames.put("5005", "getNoticeInfo");

            shareApiNames.put("6001", "queryCommentByWork");
            shareApiNames.put("6003", "query2ndCommentById");
            shareApiNames.put("6004", "delComment");
            shareApiNames.put("6005", "replayComment");
        }
        return shareApiNames.get(op);
    }

    /**
     * Only "1005" is mapped; any other op returns null.
     */
    public static String smallToolsMethodName(String op) {
        if (smallToolsApiNames.isEmpty()) {
            smallToolsApiNames.put("1005", "smallTools");
        }
        return smallToolsApiNames.get(op);
    }

    /**
     * "12001" maps to synth here but to getCata in userMethodName, and "1051" to
     * uploadCloneAudioAndTrans here but GetInviterList there.
     */
    public static String ttsMethodName(String op) {
        if (ttsApiNames.isEmpty()) {
            ttsApiNames.put("12001", "synth");
            ttsApiNames.put("12014", "synthV2");
            ttsApiNames.put("12002", "addMusic");
            ttsApiNames.put("12012", "splitText");
            ttsApiNames.put("12013", "createLrc");
            ttsApiNames.put("1051", "uploadCloneAudioAndTrans");
            ttsApiNames.put("1052", "queryCloneRights");
            ttsApiNames.put("1054", "updateCloneRightsInfo");
            ttsApiNames.put("1057", "queryCloneTrainHistory");
            ttsApiNames.put("17601", "getOssCredential");
        }
        return ttsApiNames.get(op);
    }

    /**
     * Three entries; any other op returns null.
     */
    public static String azureMethodName(String op) {
        if (azureApiNames.isEmpty()) {
            azureApiNames.put("14005", "chatAzure2");
            azureApiNames.put("14007", "pseudoAzure");
            azureApiNames.put("14008", "pseudoMaxAzure");
        }
        return azureApiNames.get(op);
    }

}
