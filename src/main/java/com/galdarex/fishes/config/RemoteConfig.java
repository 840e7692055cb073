/*
 * Serves backend-sent settings from one string-to-string map held by a lazily made singleton. The
 * constructor fills the map from the JSON cached in CacheStore. requestConfig replaces the whole
 * map, not key by key, when a new answer arrives, and caches it. Each getter reads one key and
 * converts the text on every call, so any getter reflects the latest answer at once. Only
 * getBanNum, getCacheLimit, getAiNum and getRecognizerAppId have defaults other than zero, empty
 * or off.
 */
package com.galdarex.fishes.config;

import android.content.Context;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.api.request.ApiConfigLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.prefs.CacheStore;

/**
 * The settings the backend hands out (limits, prices, versions of the cached lists, switches,
 * links and credentials), read from /biz/base/api by ApiConfigLoader. The last answer is kept in
 * CacheStore, so the values hold from the start of the next run until a new answer comes. A key
 * the server does not send gives the getter's default; switches default to off.
 */
public class RemoteConfig {

    /**
     * The CacheStore key holding the last answer as a JSON object of strings.
     */
    private static final String CACHE_KEY = "remote_config";

    /**
     * Made on first getInstance and then kept for the process.
     */
    private static RemoteConfig instance;

    /**
     * Never null: load and a successful request both give a map. A key missing from a newer answer
     * falls back to its default even if an older answer had it.
     */
    private HashMap<String, String> values;

    private RemoteConfig() {
        values = load(MyApplication.getInstance());
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * Any failure to read the cache gives an empty map, so every getter then returns its default
     * instead of throwing. The failures are no entry, JSON that is not an object of strings, or
     * the literal null, which Gson turns into a null map.
     */
    private static HashMap<String, String> load(Context context) {
        String json = CacheStore.get(context, CACHE_KEY, "");
        if (json.isEmpty()) {
            return new HashMap<>();
        }
        try {
            HashMap<String, String> map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
            return map == null ? new HashMap<String, String>() : map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Fetches the settings again; on success they replace the current ones and are cached. The
     * callback may be null.
     */
    public void requestConfig(final ApiConfigLoader.ApiConfigCallback callback) {
        final Context context = MyApplication.getInstance();
        // On failure the current values and the cache are left as they were.
        new ApiConfigLoader(context).loadApiConfig(new ApiConfigLoader.ApiConfigCallback() {
            @Override
            public void onMapLoaded(HashMap<String, String> configMap) {
                // The map is replaced before the caller's callback runs, so getters called inside
                // onMapLoaded already see the new values.
                values = configMap;
                CacheStore.put(context, CACHE_KEY, new Gson().toJson(configMap));
                if (callback != null) {
                    callback.onMapLoaded(configMap);
                }
            }

            @Override
            public void onFailed(String descInfo) {
                if (callback != null) {
                    callback.onFailed(descInfo);
                }
            }
        });
    }

    /**
     * Only a missing key gives the default; a key sent with an empty value returns the empty
     * string.
     */
    private String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A value that is not a whole number gives the default.
     */
    private int getInt(String key, int defaultValue) {
        // A missing key becomes "", which fails to parse and so gives the default. Surrounding
        // spaces are trimmed first. "3.5", "abc" and numbers beyond the int range also give the
        // default.
        try {
            return Integer.parseInt(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same rule as getInt over the long range.
     */
    private long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(getString(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "1" and "true" mean on; anything else, or no value, means off.
     */
    private boolean getBoolean(String key) {
        // Case is ignored only for "true"; "TRUE" is on, while "yes", "2" and "" are off.
        String value = getString(key, "0");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public String getAdDef() {
        return getString("adDef", "");
    }

    /**
     * The channel reported to the device-info service.
     */
    public String getAdUrl() {
        return getString("adUrl", "");
    }

    /**
     * Daily AI writing limits as "createLimit|rewriteLimit".
     */
    public String getAiNum() {
        // Callers split this on "|"; the default keeps both parts present as zeros.
        return getString("aiNum", "0|0");
    }

    /**
     * Version of the voice catalogue; a higher one than the cached one reloads it.
     */
    public int getAnchorDetailVersion() {
        return getInt("anchorDetailVersion", 0);
    }

    /**
     * Violations after which an account is banned.
     */
    public int getBanNum() {
        // One of the few non-zero defaults, used when the server sends no usable value.
        return getInt("banNum", 3);
    }

    /**
     * How many extracted links are kept in the history.
     */
    public int getCacheLimit() {
        // Falls back to 10 entries when the value is absent or not a whole number.
        return getInt("cacheLimit", 10);
    }

    public String getCdnUrl() {
        return getString("cdnUrl", "");
    }

    /**
     * Version of the character-pack list; a change reloads it.
     */
    public int getCharacterPackageVersion() {
        return getInt("characterPackageVersion", 0);
    }

    /**
     * Version of the VIP product list; a change reloads it.
     */
    public int getChargeVersion() {
        return getInt("chargeVersion", 0);
    }

    public int getCheckFlags() {
        return getInt("checkFlags", 0);
    }

    /**
     * Copy extractions allowed per day without VIP.
     */
    public int getCopyExtractionLimit() {
        return getInt("copyExtractionLimit", 0);
    }

    /**
     * Seconds a new-user coupon stays valid.
     */
    public int getCouponTime() {
        return getInt("couponTime", 0);
    }

    /**
     * The customer-service channels offered, from a comma-separated list.
     */
    public List<String> getCustomerServiceList() {
        // An absent key gives a list with one empty entry, never an empty list. The list from
        // Arrays.asList is fixed-size, so add or remove throws UnsupportedOperationException.
        return Arrays.asList(getString("customerServiceList", "").split(","));
    }

    public String getDefaultShareVipSmallId() {
        return getString("defaultShareVipSmallId", "");
    }

    public int getDefaultVersion() {
        return getInt("defaultVersion", 0);
    }

    /**
     * Largest file accepted for extraction, in bytes.
     */
    public long getExtractCopyFileSize() {
        // Zero when not sent, so callers comparing against it need to treat zero specially.
        return getLong("extractCopyFileSize", 0L);
    }

    /**
     * Longest media accepted for extraction, in milliseconds.
     */
    public long getExtractCopyFileTime() {
        return getLong("extractCopyFileTime", 0L);
    }

    /**
     * Seconds of live transcription without VIP.
     */
    public int getFreeRecordTime() {
        return getInt("freeRecordTime", 0);
    }

    /**
     * Characters a free user may save in one work.
     */
    public int getFreeSaveTextSize() {
        return getInt("freeSaveTextSize", 0);
    }

    public String getGiftCardUrl() {
        return getString("giftCardUrl", "");
    }

    /**
     * The newest app version the server offers (version code, name, download address and what it
     * brings), and the lowest version code it still serves; 0 means any.
     */
    public int getLatestVersionCode() {
        return getInt("latestVersionCode", 0);
    }

    public String getLatestVersionName() {
        return getString("latestVersionName", "");
    }

    public String getUpdateUrl() {
        return getString("updateUrl", "");
    }

    public String getUpdateNote() {
        return getString("updateNote", "");
    }

    public int getMinVersionCode() {
        return getInt("minVersionCode", 0);
    }

    /**
     * Coins charged for using a local music file.
     */
    public int getLocalMusicPrice() {
        return getInt("localMusicPrice", 0);
    }

    /**
     * Reward videos counted per day.
     */
    public int getMaxRewardTimes() {
        return getInt("maxRewardTimes", 0);
    }

    /**
     * Most coins one daily sign-in gives.
     */
    public int getMaxSignCoin() {
        return getInt("maxSignCoin", 0);
    }

    public int getMinCheckLength() {
        return getInt("minCheckLength", 0);
    }

    public String getMiniProgramAppId() {
        return getString("miniProgramAppId", "");
    }

    public String getMiniProgramId() {
        return getString("miniProgramId", "");
    }

    public String getMiniProgramPath() {
        return getString("miniProgramPath", "");
    }

    public String getMiniProgramSecret() {
        return getString("miniProgramSecret", "");
    }

    public String getMiniProgramStartPath() {
        return getString("miniProgramStartPath", "");
    }

    /**
     * Fewest characters one synthesis is charged.
     */
    public int getMinimumCharacterConsumption() {
        return getInt("minimumCharacterConsumption", 0);
    }

    /**
     * New-voice notice as "...|flag|count"; split on "|".
     */
    public String[] getNewAnchor() {
        // The regex escape is needed because a bare "|" would split between every character. split
        // drops trailing empty parts: "a|1|" gives two elements and an absent key gives one, so
        // check the length before indexing.
        return getString("newAnchor", "").split("\\|");
    }

    /**
     * Version of the online music list; a change reloads it.
     */
    public int getOnlineMusicCount() {
        return getInt("onlineMusicCount", 0);
    }

    public String getPcLink() {
        return getString("pcLink", "");
    }

    public String getPrefixShareUrl() {
        return getString("prefixShareUrl", "");
    }

    /**
     * Invitation rewards separated by ";".
     */
    public String getProxyReward() {
        return getString("proxyReward", "");
    }

    public String getRealVoiceDate() {
        return getString("realVoiceDate", "");
    }

    /**
     * 1 disables real-person dubbing orders.
     */
    public int getRealVoiceEnable() {
        return getInt("realVoiceEnable", 0);
    }

    /**
     * Credentials of the cloud speech recognizer.
     */
    public String getRecognizerAppId() {
        // Defaults to "0" rather than the empty string.
        return getString("recognizerAppId", "0");
    }

    /**
     * Transcriptions allowed per day without VIP.
     */
    public int getRecognizerNumbers() {
        return getInt("recognizerNumbers", 0);
    }

    public String getRecognizerSecretId() {
        return getString("recognizerSecretId", "");
    }

    public String getRecognizerSecretKey() {
        return getString("recognizerSecretKey", "");
    }

    public String getRecommendCodeUrl() {
        return getString("recommendCodeUrl", "");
    }

    /**
     * Coins charged for a recorded work.
     */
    public int getRecordPrice() {
        return getInt("recordPrice", 0);
    }

    public int getRecordSampleVersion() {
        return getInt("recordSampleVersion", 0);
    }

    /**
     * Coins one reward video gives.
     */
    public int getRewardCoin() {
        return getInt("rewardCoin", 0);
    }

    /**
     * Words that may not be shared, separated by "|".
     */
    public String getSensitiveWords() {
        return getString("sensitiveWords", "");
    }

    public String getShareVipSmallId() {
        return getString("shareVipSmallId", "");
    }

    public String getShareWxSmallPath() {
        return getString("shareWxSmallPath", "");
    }

    /**
     * Ratio and count after which resource packs are offered, as "ratio|count".
     */
    public String[] getShowConsumeResourcePacks() {
        // Split like getNewAnchor, so the array can be shorter than two elements.
        return getString("showConsumeResourcePacks", "").split("\\|");
    }

    /**
     * Milliseconds in the background after which the app counts as left.
     */
    public long getSplashAdRefreshTime() {
        return getLong("splashAdRefreshTime", 0L);
    }

    /**
     * Characters a non-SVIP user may preview with an SVIP voice.
     */
    public int getSvipTextLimit() {
        return getInt("svipTextLimit", 0);
    }

    /**
     * Photos to text per day without VIP.
     */
    public int getTakePictureFreeTime() {
        return getInt("takePictureFreeTime", 0);
    }

    public String getTextCheck() {
        return getString("textCheck", "");
    }

    /**
     * 1 sends texts to the moderation service.
     */
    public int getTextCheckFlag() {
        return getInt("textCheckFlag", 0);
    }

    /**
     * Texts shorter than this are not moderated.
     */
    public int getTextCheckSize() {
        return getInt("textCheckSize", 0);
    }

    public int getTextSampleVersion() {
        return getInt("textSampleVersion", 0);
    }

    /**
     * The server time in milliseconds.
     */
    public String getTimestamp() {
        // Kept as text; callers parse it themselves.
        return getString("timestamp", "");
    }

    /**
     * Watermark removals per day for SVIP members.
     */
    public int getWaterMarkSvip() {
        return getInt("waterMarkSvip", 0);
    }

    /**
     * Watermark removals per day for VIP members.
     */
    public int getWaterMarkVip() {
        return getInt("waterMarkVip", 0);
    }

    public String getWechatUrl() {
        return getString("wechatUrl", "");
    }

    public String getYearVipBuyText() {
        return getString("yearVipBuyText", "");
    }

    public boolean isBindVisitorByFunc() {
        return getBoolean("bindVisitorByFunc");
    }

    public boolean isBindVisitorByPay() {
        return getBoolean("bindVisitorByPay");
    }

    public boolean isCustomerServiceEnabled() {
        return getBoolean("customerServiceEnabled");
    }

    public boolean isEarnEnabled() {
        return getBoolean("earnEnabled");
    }

    public boolean isOpenRecommender() {
        return getBoolean("openRecommender");
    }

    public boolean isSbcEnable() {
        return getBoolean("sbcEnable");
    }

    public boolean isScanEnabled() {
        return getBoolean("scanEnabled");
    }

    public boolean isShareFree() {
        return getBoolean("shareFree");
    }

    public boolean isShareShowWork() {
        return getBoolean("shareShowWork");
    }

    public boolean isShowScanLogin() {
        return getBoolean("showScanLogin");
    }

    public boolean isShowShare() {
        return getBoolean("showShare");
    }

    public boolean isShowWechatPay() {
        return getBoolean("showWechatPay");
    }

    public boolean isUpUseCoupon() {
        return getBoolean("upUseCoupon");
    }

    /**
     * Whether the server counts the current user as VIP; false until it says so.
     */
    public boolean isVip() {
        // Read from the last answer, so between runs it is the cached value.
        return getBoolean("vip");
    }

    public boolean isYzsEnableNew() {
        return getBoolean("yzsEnableNew");
    }

    public String getEquityPicUrl() {
        return getString("equityPicUrl", "");
    }

    public int getMiniProgramRatio() {
        return getInt("miniProgramRatio", 0);
    }

    /**
     * The host of the uploaded files.
     */
    public String getOssHost() {
        return getString("ossHost", "");
    }

    /**
     * The page a shared work's link opens, followed by "?id=".
     */
    public String getShareHost() {
        return getString("shareHost", "");
    }

    /**
     * 1 shares works to WeChat as a mini program card.
     */
    public int getShareWxSmallApp() {
        return getInt("shareWxSmallApp", 0);
    }

    public boolean isShareFriendEnabled() {
        return getBoolean("shareFriendEnabled");
    }
}
