/*
 * Stores and reads the app's user preferences through two key-value stores, SharedPrefs and
 * CacheStore, behind one lazily created shared instance bound to the application object. Nearly
 * every member is a getter or setter over a single string key, and getters return a typed default
 * when the key is absent. Several setters turn empty input into "0" so that numeric getters can
 * parse the stored text. addTextQuota ties the text size and used-count pairs together, using
 * ChargeCache to pick the pair and RemoteConfig for the minimum charge. Voice lists are saved as
 * Gson JSON and rebuilt on each read, with built-in JSON used when nothing is stored.
 */
package com.galdarex.fishes.util;

import lib.log.core.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import app.prefs.CacheStore;
import app.prefs.SharedPrefs;
import text.util.chars.StringUtil;

import android.content.Context;
import android.os.Build;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail.AnchorBean;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no stored values in its own fields; each accessor goes to SharedPrefs or CacheStore on
 * every call, using the key written inside it.
 */
public class UserSettings {
    /**
     * Values for the "PlayType" key; getPlayType returns PLAY_TYPE_VOICE (2) when nothing has been
     * stored yet.
     */
    public static final int PLAY_TYPE_NONE = 0;
    public static final int PLAY_TYPE_TEXT = 1;
    public static final int PLAY_TYPE_VOICE = 2;
    public static final int PLAY_TYPE_MIXED = 3;

    /**
     * Lazily created shared instance, assigned only inside the synchronized getInstance.
     */
    private static UserSettings instance;

    /**
     * Passed to every SharedPrefs and CacheStore call; set once by the constructor.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private UserSettings(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances. The first call creates the instance with the object from
     * MyApplication.getInstance() as its context, and later calls return that same object.
     */
    public static synchronized UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings(MyApplication.getInstance());
        }

        return instance;
    }

    /**
     * Charges charNum characters against the current text quota, which is kept as a size and a
     * used count, both as numeric strings. When the charge would overrun the quota, the used count
     * is set equal to the size, so the remaining amount becomes 0 rather than negative.
     */
    public void addTextQuota(int charNum) {
        // Fetched from RemoteConfig on every call rather than cached here.
        int min_consumption = RemoteConfig.getInstance().getMinimumCharacterConsumption();

        // Any smaller request is raised to the minimum, including 0 or negative values. For
        // example, with a minimum of 10, a request for 3 charges 10.
        if (charNum < min_consumption)
            charNum = min_consumption;

        // ChargeCache availability chooses the pair to charge: VipTextSize and "viptextnum" when
        // it is true, FreeTextSize and "FreeTextNum" otherwise.
        if (ChargeCache.getInstance().checkAvailability()) {
            // Worked case: VipTextSize "1000", viptextnum "900" and charNum 50 give remaining 100
            // >= 50, so viptextnum becomes "950". With charNum 150 the else branch sets it to
            // "1000". Integer.parseInt throws NumberFormatException if a stored value is not a
            // decimal integer.
            if (getRemainingVipText() >= charNum) {
                setViptextnum(String.valueOf(Integer.parseInt(getViptextnum()) + charNum));
            } else {
                // Clamp: the used count equals the size afterwards, so getRemainingVipText returns
                // 0.
                setViptextnum(getVipTextSize());
            }
        } else {
            // Same rule on the free pair, with the remaining amount taken from
            // getRemainingFreeText.
            if (getRemainingFreeText() >= charNum) {
                setFreeTextNum(String.valueOf(Integer.parseInt(getFreeTextNum()) + charNum));
            } else {
                setFreeTextNum(getFreeTextSize());
            }
        }
    }

    /**
     * Casting the returned object to int requires it to be an Integer, or Java throws
     * ClassCastException; the other primitive-cast getters here carry the same requirement for
     * their own types.
     */
    public int getPlayType() {
        return (int) SharedPrefs.get(context, "PlayType", PLAY_TYPE_VOICE);
    }

    public void setPlayType(int value) {
        SharedPrefs.put(context, "PlayType", value);
    }

    /**
     * Returns the stored id, or the default id when none is stored. If the result equals the
     * default id, AnchorManager reports isSiJiaEnable false and has at least one anchor, the first
     * anchor's id is returned instead. The substitute is not written back, so the check repeats on
     * every call.
     */
    public String getVoicePersonId() {
        String voicePersonId = (String) SharedPrefs.get(context, "VoicePersonId", "al_sijia");

        if (voicePersonId.equals("al_sijia") && !AnchorManager.instance().isSiJiaEnable &&
                AnchorManager.instance().getAnchors().size() > 0) {
            voicePersonId = ((Anchor) AnchorManager.instance().getAnchors().get(0)).getDetail().getAnchor().getId();
        }

        return voicePersonId;
    }

    public void setVoicePersonId(String value) {
        SharedPrefs.put(context, "VoicePersonId", value);
    }

    /**
     * Applies the same substitution to the name key on its own: the name is replaced only when it
     * equals the default name, whatever getVoicePersonId returned.
     */
    public String getVoicePersonName() {
        String voicePersonName = (String) SharedPrefs.get(context, "VoicePersonName", "思佳");

        if (voicePersonName.equals("思佳") && !AnchorManager.instance().isSiJiaEnable &&
                AnchorManager.instance().getAnchors().size() > 0) {
            voicePersonName = ((Anchor) AnchorManager.instance().getAnchors().get(0)).getDetail().getAnchor().getName();
        }

        return voicePersonName;
    }

    public void setVoicePersonName(String value) {
        SharedPrefs.put(context, "VoicePersonName", value);
    }

    /**
     * Returns the stored icon URL or the default one; no anchor substitution happens here.
     */
    public String getVoicePersonIcon() {
        return (String) SharedPrefs.get(context, "VoicePersonIcon", "http://cdn.voicestudio.example/app/anchor_icon1/woman_1.png");
    }

    public void setVoicePersonIcon(String value) {
        SharedPrefs.put(context, "VoicePersonIcon", value);
    }

    public String getVoiceLanguage() {
        return (String) SharedPrefs.get(context, "VoiceLanguage", "zh");
    }

    public void setVoiceLanguage(String value) {
        SharedPrefs.put(context, "VoiceLanguage", value);
    }

    public String getSVipStatus() {
        return (String) SharedPrefs.get(context, "SVipStatus", "");
    }

    public void setSVipStatus(String value) {
        SharedPrefs.put(context, "SVipStatus", value);
    }

    public String getSVipEndTime() {
        return (String) SharedPrefs.get(context, "SVipEndTime", "");
    }

    public void setSVipEndTime(String value) {
        // Input that StringUtil.isEmpty reports as empty is stored as "", which matches the
        // getter's default.
        if (StringUtil.isEmpty(value))
            value = "";

        SharedPrefs.put(context, "SVipEndTime", value);
    }

    public String getSVipDays() {
        return (String) SharedPrefs.get(context, "SVipDays", "0");
    }

    /**
     * Empty input becomes "0", so the stored day count stays a numeric string like the getter's
     * default.
     */
    public void setSVipDays(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "SVipDays", value);
    }

    public String getVipStatus() {
        return (String) SharedPrefs.get(context, "VipStatus", "");
    }

    public void setVipStatus(String value) {
        SharedPrefs.put(context, "VipStatus", value);
    }

    public String getVipEndTime() {
        return (String) SharedPrefs.get(context, "VipEndTime", "");
    }

    public void setVipEndTime(String value) {
        if (StringUtil.isEmpty(value))
            value = "";

        SharedPrefs.put(context, "VipEndTime", value);
    }

    public String getVipDays() {
        return (String) SharedPrefs.get(context, "VipDays", "0");
    }

    public void setVipDays(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "VipDays", value);
    }

    /**
     * Defaults to 1, while the other version getters in this class default to 0.
     */
    public int getAnchorDetailVersion() {
        return (int) SharedPrefs.get(context, "AnchorDetailVersion", 1);
    }

    public void setAnchorDetailVersion(int value) {
        SharedPrefs.put(context, "AnchorDetailVersion", value);
    }

    public int getRealAnchorDetailVersion() {
        return (int) SharedPrefs.get(context, "RealAnchorDetailVersion", 0);
    }

    public void setRealAnchorDetailVersion(int value) {
        SharedPrefs.put(context, "RealAnchorDetailVersion", value);
    }

    public int getTextSamplesVersion() {
        return (int) SharedPrefs.get(context, "TextSamplesVersion", 0);
    }

    public void setTextSamplesVersion(int value) {
        SharedPrefs.put(context, "TextSamplesVersion", value);
    }

    public int getRecordSamplesVersion() {
        return (int) SharedPrefs.get(context, "RecordSamplesVersion", 0);
    }

    public void setRecordSamplesVersion(int value) {
        SharedPrefs.put(context, "RecordSamplesVersion", value);
    }

    /**
     * Stored as a boolean even though setIsSVipVoicePerson takes a string.
     */
    public boolean isSVipVoicePerson() {
        return (boolean) SharedPrefs.get(context, "IsSVipVoicePerson", false);
    }

    /**
     * Only the exact string "1" stores true. Empty input becomes "0" and so stores false, and any
     * other text such as "yes" also stores false.
     */
    public void setIsSVipVoicePerson(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";
        SharedPrefs.put(context, "IsSVipVoicePerson", value.equals("1"));
    }

    /**
     * The long cast needs a Long under the key; an absent key gives 0.
     */
    public long getLastApplyTime() {
        return (long) SharedPrefs.get(context, "LastApplyTime", 0l);
    }

    public void setLastApplyTime(long value) {
        SharedPrefs.put(context, "LastApplyTime", value);
    }

    public long getTaskCenterClickTime() {
        return (long) SharedPrefs.get(context, "TYTaskCenterClickTime", 0l);
    }

    public void setTaskCenterClickTime(long value) {
        SharedPrefs.put(context, "TYTaskCenterClickTime", value);
    }

    public String getUpSVipMonth() {
        return (String) SharedPrefs.get(context, "UpSVipMonth", "0");
    }

    /**
     * Parses the value, caps it at 99, and stores it back as a string: "120" is stored as "99",
     * while "-5" is kept as it is. Integer.parseInt throws NumberFormatException on empty or
     * non-numeric input, and this setter does not catch it.
     */
    public void setUpSVipMonth(String value) {
        int valueInt = Integer.parseInt(value);
        if (valueInt > 99) {
            valueInt = 99;
        }

        SharedPrefs.put(context, "UpSVipMonth", valueInt + "");
    }

    /**
     * Read from CacheStore rather than SharedPrefs, so this monthly count and the one below sit in
     * a different store from the other text counters.
     */
    public String getSViptextnumMonth() {
        return (String) CacheStore.get(context, "sviptextnumMonth", "0");
    }

    public void setSviptextnumMonth(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        CacheStore.put(context, "sviptextnumMonth", value);
    }

    public String getViptextnumMonth() {
        return (String) CacheStore.get(context, "viptextnumMonth", "0");
    }

    public void setViptextnumMonth(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        CacheStore.put(context, "viptextnumMonth", value);
    }

    /**
     * Parsed by getRemainingFreeText and addTextQuota, which is why the setter turns empty input
     * into "0".
     */
    public String getFreeTextSize() {
        return (String) SharedPrefs.get(context, "FreeTextSize", "0");
    }

    public void setFreeTextSize(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "FreeTextSize", value);
    }

    public String getFreeTextNum() {
        return (String) SharedPrefs.get(context, "FreeTextNum", "0");
    }

    /**
     * Size minus used count, for example size "500" and used "120" give 380. Only addTextQuota
     * clamps the used count, so a larger count written directly through setFreeTextNum yields a
     * negative result.
     */
    public int getRemainingFreeText() {
        return Integer.parseInt(getFreeTextSize()) - Integer.parseInt(getFreeTextNum());
    }

    public void setFreeTextNum(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "FreeTextNum", value);
    }

    public String getVipTextSize() {
        return (String) SharedPrefs.get(context, "VipTextSize", "0");
    }

    public void setVipTextSize(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "VipTextSize", value);
    }

    public String getViptextnum() {
        return (String) SharedPrefs.get(context, "viptextnum", "0");
    }

    public void setViptextnum(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "viptextnum", value);
    }

    /**
     * Same arithmetic as getRemainingFreeText on the VIP pair; addTextQuota compares this against
     * the charge to choose between adding and clamping.
     */
    public int getRemainingVipText() {
        return Integer.parseInt(getVipTextSize()) - Integer.parseInt(getViptextnum());
    }

    public String getIsShowText() {
        return (String) SharedPrefs.get(context, "IsShowText", "0");
    }

    public void setIsShowText(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "IsShowText", value);
    }

    /**
     * A fixed value, not read from storage.
     */
    public String getDefaultTextLimit() {
        return "100";
    }

    public int getCharacterVersion() {
        return (int) SharedPrefs.get(context, "characterVersion", 0);
    }

    public void setCharacterVersion(int value) {
        SharedPrefs.put(context, "characterVersion", value);
    }

    public int getBannerVersion() {
        return (int) SharedPrefs.get(context, "bannerVersion", 0);
    }

    public void setBannerVersion(int value) {
        SharedPrefs.put(context, "bannerVersion", value);
    }

    /**
     * Shares the key "samplelistversion" with the String getter below, which reads the stored int
     * and returns it as text.
     */
    public int getSampleListVersion() {
        return (int) SharedPrefs.get(context, "samplelistversion", 3);
    }

    public void setSamplelistversion(int value) {
        SharedPrefs.put(context, "samplelistversion", value);
    }

    public String getSamplelistversion() {
        return String.valueOf(SharedPrefs.get(context, "samplelistversion", 0));
    }

    public void setSamplelisturl(String value) {
        SharedPrefs.put(context, "samplelisturl", value);
    }

    public int getRechargeVersion() {
        return (int) SharedPrefs.get(context, "rechargeVersion", 0);
    }

    public void setRechargeVersion(int value) {
        SharedPrefs.put(context, "rechargeVersion", value);
    }

    public int getCateVersion() {
        return (int) SharedPrefs.get(context, "cate_version", 0);
    }

    public void setCateVersion(int value) {
        SharedPrefs.put(context, "cate_version", value);
    }

    public int getFreeNum() {
        return (int) SharedPrefs.get(context, "freeNum", 0);
    }

    public void setFreeNum(int value) {
        SharedPrefs.put(context, "freeNum", value);
    }

    public int getConsumeNum() {
        return (int) SharedPrefs.get(context, "consume_num", 0);
    }

    public void setConsumeNum(int value) {
        SharedPrefs.put(context, "consume_num", value);
    }

    /**
     * A fixed value that matches the default returned by getVoiceSpeed when nothing is stored.
     */
    public String getDefaultVoiceSpeed() {
        return "50";
    }

    /**
     * Stored as an int but returned as text; an absent key gives "50".
     */
    public String getVoiceSpeed() {
        return ((int) SharedPrefs.get(context, "VoiceSpeed", 50)) + "";
    }

    public void setVoiceSpeed(int value) {
        SharedPrefs.put(context, "VoiceSpeed", value);
    }

    /**
     * Stored as an int and returned as text; an absent key gives "0".
     */
    public String getIntonation() {
        return ((int) SharedPrefs.get(context, "Intonation", 0)) + "";
    }

    public void setIntonation(int value) {
        SharedPrefs.put(context, "Intonation", value);
    }

    public boolean isVoiceEmotion() {
        return (boolean) SharedPrefs.get(context, "IsVoiceEmotion", false);
    }

    public void setIsVoiceEmotion(boolean value) {
        SharedPrefs.put(context, "IsVoiceEmotion", value);
    }

    public boolean isBackgroundMusic() {
        return (boolean) SharedPrefs.get(context, "IsBackgroundMusic", true);
    }

    public void setIsBackgroundMusic(boolean value) {
        SharedPrefs.put(context, "IsBackgroundMusic", value);
    }

    public String getBackgroundMusicUrl() {
        return (String) SharedPrefs.get(context, "BackgroundMusicUrl", "");
    }

    public void setBackgroundMusicUrl(String value) {
        SharedPrefs.put(context, "BackgroundMusicUrl", value);
    }

    public int getBackgroundMusicVersion() {
        return (int) SharedPrefs.get(context, "BackgroundMusicVersion", 0);
    }

    public void setBackgroundMusicVersion(int value) {
        SharedPrefs.put(context, "BackgroundMusicVersion", value);
    }

    public String getMusicLength() {
        return (String) SharedPrefs.get(context, "MusicLength", "");
    }

    public void setMusicLength(String value) {
        SharedPrefs.put(context, "MusicLength", value);
    }

    public String getMusicStart() {
        return (String) SharedPrefs.get(context, "MusicStart", "");
    }

    public void setMusicStart(String value) {
        SharedPrefs.put(context, "MusicStart", value);
    }

    /**
     * Returns the built-in name only while the key is absent. After setBackgroundMusicName is
     * given empty input, it returns "".
     */
    public String getBackgroundMusicName() {
        return (String) SharedPrefs.get(context, "BackgroundMusicName", "免费音乐");
    }

    public void setBackgroundMusicName(String value) {
        if (StringUtil.isEmpty(value))
            value = "";

        SharedPrefs.put(context, "BackgroundMusicName", value);
    }

    public String getBackgroundMusicPath() {
        return (String) SharedPrefs.get(context, "BackgroundMusicPath", "");
    }

    public void setBackgroundMusicPath(String value) {
        SharedPrefs.put(context, "BackgroundMusicPath", value);
    }

    /**
     * The float cast needs a Float under the key; an absent key gives 0.5.
     */
    public float getBackgroundMusicVolume() {
        return (float) SharedPrefs.get(context, "BackgroundMusicVolume", 0.5f);
    }

    public void setBackgroundMusicVolume(float value) {
        SharedPrefs.put(context, "BackgroundMusicVolume", value);
    }

    /**
     * Returns "50" only while the key is absent; setVoiceDegree stores "" for empty input, and
     * that "" is then returned.
     */
    public String getVoiceDegree() {
        return (String) SharedPrefs.get(context, "VoiceDegree", "50");
    }

    public void setVoiceDegree(String value) {
        if (StringUtil.isEmpty(value))
            value = "";

        SharedPrefs.put(context, "VoiceDegree", value);
    }

    public void setVoiceVolume(int volume) {
        SharedPrefs.put(context, "VoiceVolume", volume);
    }

    public float getTextVolume() {
        return (float) SharedPrefs.get(context, "TextVolume", 0.5f);
    }

    public void setTextVolume(float volume) {
        SharedPrefs.put(context, "TextVolume", volume);
    }

    public void setVoicePitch(int volume) {
        SharedPrefs.put(context, "VoicePitch", volume);
    }

    public String getIsSrt() {
        return (String) SharedPrefs.get(context, "isSrt", "0");
    }

    public void setIsSrt(String value) {
        if (StringUtil.isEmpty(value))
            value = "0";

        SharedPrefs.put(context, "isSrt", value);
    }

    public String getVoiceEmotion() {
        return (String) SharedPrefs.get(context, "VoiceEmotion", "");
    }

    public void setVoiceEmotion(String value) {
        SharedPrefs.put(context, "VoiceEmotion", value);
    }

    /**
     * Returns -1 whenever the isVoiceEmotion switch is off, whatever position is stored. With the
     * switch on, an absent key gives 0.
     */
    public int getVoiceEmotionPosition() {
        if (isVoiceEmotion()) {
            return (int) SharedPrefs.get(context, "VoiceEmotionPosition", 0);
        } else {
            return -1;
        }
    }

    /**
     * Any exception from the store is caught and dropped, so a failed write leaves the previous
     * position in place without notice.
     */
    public void setVoiceEmotionPosition(int value) {
        try {
            SharedPrefs.put(context, "VoiceEmotionPosition", value);
        } catch (Exception e) {
        }
    }

    /**
     * Position, in the list it was picked from, of the anchor last chosen.
     */
    public void setAnchorIndex(int value) {
        SharedPrefs.put(context, "AnchorIndex", value);
    }

    /**
     * Emotion sample last played in the chosen anchor's row (-1 when none).
     */
    public void setChildPosition(Integer value) {
        SharedPrefs.put(context, "ChildPosition", value);
    }

    public boolean isShowNextTip() {
        return (boolean) SharedPrefs.get(context, "ISShowNextTip", true);
    }

    public void setShowNextTip(boolean value) {
        SharedPrefs.put(context, "ISShowNextTip", value);
    }

    public boolean isShowMusicTip() {
        return (boolean) SharedPrefs.get(context, "ISShowMusicTip", true);
    }

    public void setShowMusicTip(boolean value) {
        SharedPrefs.put(context, "ISShowMusicTip", value);
    }

    /**
     * With the key removed, getVoiceList returns its built-in list on the next read.
     */
    public void clearVoiceList() {
        SharedPrefs.remove(context, "VoiceList");
    }

    /**
     * Serialises the whole list into one JSON array string with Gson. A failure in serialising or
     * storing is swallowed without logging, which leaves any earlier stored list unchanged.
     */
    public void setVoiceList(List<AnchorBean> list) {
        try {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(list);
            SharedPrefs.put(context, "VoiceList", jsonStr);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored JSON array, or the built-in array when the key is absent, and turns each
     * element into an AnchorBean one at a time. Malformed stored text makes the parser throw, and
     * a stored value that is not an array makes getAsJsonArray throw IllegalStateException;
     * neither is caught here. Every call builds a new ArrayList.
     */
    public List<AnchorBean> getVoiceList() {
        List<AnchorBean> list = new ArrayList<>();

        // Built-in array of five entries, used only when no "VoiceList" value exists.
        String defaultInfo = "[" +
                "{\"id\":\"al_sijia\",\"issvip\":\"0\",\"lg\":\"zh_en\",\"name\":\"思佳\",\"url\":\"http://cdn.voicestudio.example/audio/voicepersion/al_sijia_i_1.mp3\"}," +
                "{\"id\":\"tx_101004\",\"issvip\":\"0\",\"lg\":\"cn\",\"name\":\"智云\",\"url\":\"http://cdn.voicestudio.example/audio/voicepersion/tx_101004_i.mp3\"}," +
                "{\"id\":\"al_sijing\",\"issvip\":\"0\",\"lg\":\"zh\",\"name\":\"思婧\",\"url\":\"http://cdn.voicestudio.example/audio/voicepersion/al_sijing_i.mp3\"}," +
                "{\"id\":\"soft_zh-CN-YunxiNeural\",\"issvip\":\"1\",\"lg\":\"zh\",\"name\":\"在宇\",\"url\":\"https:\\/\\/cdn.voicestudio.example\\/audio\\/voicepersion\\/soft_zh-CN-YunxiNeural_i.mp3\"}," +
                "{\"id\":\"soft_zh-CN-YunxiNeural\",\"issvip\":\"1\",\"lg\":\"zh\",\"name\":\"齐光\",\"url\":\"https://cdn.voicestudio.example/audio/voicepersion/soft_zh-CN-YunxiNeural_i.mp3\"}" +
                "]";

        String jsonInfo = (String) SharedPrefs.get(context, "VoiceList", defaultInfo);
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // The JSON escape "\/" in some default URLs decodes to a plain "/", so escaped and
        // unescaped URLs come out in the same form.
        JsonArray jsonArray = parser.parse(jsonInfo).getAsJsonArray();
        for (JsonElement elem : jsonArray) {
            list.add(gson.fromJson(elem, AnchorBean.class));
        }

        return list;
    }

    /**
     * Removes only "VoiceList2"; if a "VoiceList3" value exists, getVoiceList2 returns it after
     * this call instead of the built-in array.
     */
    public void clearVoiceList2() {
        SharedPrefs.remove(context, "VoiceList2");
    }

    /**
     * Works like setVoiceList under "VoiceList2", except that the exception message is logged on
     * failure.
     */
    public void setVoiceList2(List<AnchorBean> list) {
        try {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(list);
            SharedPrefs.put(context, "VoiceList2", jsonStr);
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    /**
     * Lookup order: "VoiceList2" when present, otherwise "VoiceList3", otherwise the built-in
     * four-entry array, whose entries also carry an "issrt" field. Parse errors propagate as in
     * getVoiceList.
     */
    public List<AnchorBean> getVoiceList2() {
        List<AnchorBean> list = new ArrayList<>();

        String defaultInfo = "[" +
                "{\"id\":\"al_sijia\",\"issvip\":\"0\",\"issrt\":\"0\",\"lg\":\"zh_en\",\"name\":\"思佳\",\"url\":\"http://cdn.voicestudio.example/audio/voicepersion/al_sijia_i_1.mp3\"}," +
                "{\"id\":\"tx_101004\",\"issvip\":\"0\",\"issrt\":\"1\",\"lg\":\"cn\",\"name\":\"智云\",\"url\":\"http://cdn.voicestudio.example/audio/voicepersion/tx_101004_i.mp3\"}," +
                "{\"id\":\"al_sijing\",\"issvip\":\"0\",\"issrt\":\"1\",\"lg\":\"zh\",\"name\":\"思婧\",\"url\":\"http://cdn.voicestudio.example/audio/voicepersion/al_sijing_i.mp3\"}," +
                "{\"id\":\"soft_zh-CN-YunxiNeural\",\"issvip\":\"1\",\"issrt\":\"1\",\"lg\":\"zh\",\"name\":\"齐光\",\"url\":\"https://cdn.voicestudio.example/audio/voicepersion/soft_zh-CN-YunxiNeural_i.mp3\"}" +
                "]";

        // The first read supplies the fallback for the second read, which gives the three-level
        // chain.
        String jsonInfo = (String) SharedPrefs.get(context, "VoiceList3", defaultInfo);
        jsonInfo = (String) SharedPrefs.get(context, "VoiceList2", jsonInfo);

        Gson gson = new Gson();
        JsonParser parser = new JsonParser();

        JsonArray jsonArray = parser.parse(jsonInfo).getAsJsonArray();
        for (JsonElement elem : jsonArray) {
            list.add(gson.fromJson(elem, AnchorBean.class));
        }

        return list;
    }

    /**
     * The multi-voice list lives in CacheStore rather than SharedPrefs, so clearing it leaves the
     * SharedPrefs voice lists alone.
     */
    public void clearMultiVoiceList() {
        CacheStore.remove(context, "MultiVoiceList");
    }

    /**
     * Failures are swallowed silently, as in setVoiceList.
     */
    public void setMultiVoiceList(List<VoicePerson> list) {
        try {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(list);
            CacheStore.put(context, "MultiVoiceList", jsonStr);
        } catch (Exception e) {
        }
    }

    /**
     * Deserialises the whole array in one call through a TypeToken. A raw List type would lose the
     * VoicePerson element type to erasure. With nothing stored, the "[]" default yields an empty
     * list.
     */
    public List<VoicePerson> getMultiVoiceList() {
        String defaultInfo = "[]";
        String jsonInfo = (String) CacheStore.get(context, "MultiVoiceList", defaultInfo);
        Gson gson = new Gson();
        List<VoicePerson> list = gson.fromJson(jsonInfo, new TypeToken<List<VoicePerson>>() {
        }.getType());

        return list;
    }


    public boolean isSampleExpand() {
        return (boolean) SharedPrefs.get(context, "SampleExpand", false);
    }

    public void setSampleExpand(boolean value) {
        SharedPrefs.put(context, "SampleExpand", value);
    }

    public boolean isWorkExpand() {
        return (boolean) SharedPrefs.get(context, "WorkExpand", false);
    }

    public void setWorkExpand(boolean value) {
        SharedPrefs.put(context, "WorkExpand", value);
    }

    public boolean isEdittipShown() {
        boolean hasshow = (boolean) SharedPrefs.get(context, "edittip_hasshow", false);
        // The stored flag is read but ignored, so the tip is always treated as not shown.
        return false;
    }

    /**
     * Only ever sets the flag to true; no method in this class resets it.
     */
    public void setEdittipHasshow() {
        SharedPrefs.put(context, "edittip_hasshow", true);
    }

    /**
     * From Android 10 (API level 29, Build.VERSION_CODES.Q) onward this returns false and the
     * stored flag is not read; earlier versions read it with a default of true.
     */
    public boolean isClipboardEnable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        } else {
            return (boolean) SharedPrefs.get(context, "IsClipboardEnable", true);
        }
    }

    public void setIsClipboardEnable(boolean value) {
        SharedPrefs.put(context, "IsClipboardEnable", value);
    }

    public boolean isDraftEnable() {
        return (boolean) SharedPrefs.get(context, "IsDraftEnable", true);
    }

    public void setIsDraftEnable(boolean value) {
        SharedPrefs.put(context, "IsDraftEnable", value);
    }

    public boolean isAutoSaveDraftEnable() {
        return (boolean) SharedPrefs.get(context, "IsAutoSaveDraftEnable", true);
    }

    public void setIsAutoSaveDraftEnable(boolean value) {
        SharedPrefs.put(context, "IsAutoSaveDraftEnable", value);
    }

    public boolean isDelAds() {
        return (boolean) SharedPrefs.get(context, "IsDelAds", false);
    }

    public void setIsDelAds(boolean value) {
        SharedPrefs.put(context, "IsDelAds", value);
    }

    public boolean isDelAdsNew() {
        return (boolean) SharedPrefs.get(context, "DelAdsNew", false);
    }

    public void setDelAdsNew(boolean value) {
        SharedPrefs.put(context, "DelAdsNew", value);
    }

    /**
     * Stored exactly as given, with no empty-to-default mapping, unlike the numeric-string setters
     * above.
     */
    public String getIsToday() {
        return (String) SharedPrefs.get(context, "isToday", "0");
    }

    public void setIsToday(String value) {
        SharedPrefs.put(context, "isToday", value);
    }

    public String getIsRetainToday() {
        return (String) SharedPrefs.get(context, "isRetainToday", "0");
    }

    public void setIsRetainToday(String value) {
        SharedPrefs.put(context, "isRetainToday", value);
    }

    public String getFeedBackUrl() {
        return (String) SharedPrefs.get(context, "FeedBackUrl", "");
    }

    public void setFeedBackUrl(String value) {
        SharedPrefs.put(context, "FeedBackUrl", value);
    }

    public String getRealVideoUrl() {
        return (String) SharedPrefs.get(context, "RealVideoUrl", "");
    }

    public void setRealVideoUrl(String value) {
        SharedPrefs.put(context, "RealVideoUrl", value);
    }

    /**
     * A null snapshot is stored as "", which matches the getter's default.
     */
    public void setRightsSnapshot(String snapshot) {
        SharedPrefs.put(context, "rights_snapshot", snapshot == null ? "" : snapshot);
    }

    public String getRightsSnapshot() {
        return (String) SharedPrefs.get(context, "rights_snapshot", "");
    }

    /**
     * A null id is stored as "", which matches the getter's default.
     */
    public void setRightsUserId(String userId) {
        SharedPrefs.put(context, "rights_user_id", userId == null ? "" : userId);
    }

    public String getRightsUserId() {
        return (String) SharedPrefs.get(context, "rights_user_id", "");
    }

    /**
     * Parses a string kept in CacheStore. An absent key gives 0, and a non-numeric stored value
     * throws NumberFormatException, since the count setter stores its argument as given.
     */
    public int getOriginalNum() {
        return Integer.parseInt((String) CacheStore.get(context, "OriginalNum", "0"));
    }

    public void setOriginalNum(String count) {
        CacheStore.put(context, "OriginalNum", count);
    }

    public int getOriginalLimit() {
        return Integer.parseInt((String) CacheStore.get(context, "OriginalLimit", "0"));
    }

    /**
     * An empty limit is stored as the text of Integer.MAX_VALUE, so getOriginalLimit then returns
     * 2147483647 instead of 0.
     */
    public void setOriginalLimit(String limit) {
        if (StringUtil.isEmpty(limit))
            limit = Integer.MAX_VALUE + "";

        CacheStore.put(context, "OriginalLimit", limit);
    }

    public int getSeniorNum() {
        return Integer.parseInt((String) CacheStore.get(context, "SeniorNum", "0"));
    }

    public void setSeniorNum(String count) {
        CacheStore.put(context, "SeniorNum", count);
    }

    public int getSeniorLimit() {
        return Integer.parseInt((String) CacheStore.get(context, "SeniorLimit", "0"));
    }

    /**
     * Same rule as setOriginalLimit: empty input is stored as the text of Integer.MAX_VALUE.
     */
    public void setSeniorLimit(String limit) {
        if (StringUtil.isEmpty(limit))
            limit = Integer.MAX_VALUE + "";

        CacheStore.put(context, "SeniorLimit", limit);
    }

    public int getAIWriteNum() {
        return Integer.parseInt((String) CacheStore.get(context, "AIWriteNum", "0"));
    }

    public void setAIWriteNum(String count) {
        CacheStore.put(context, "AIWriteNum", count);
    }

    public int getAIWriteLimit() {
        return Integer.parseInt((String) CacheStore.get(context, "AIWriteLimit", "0"));
    }

    /**
     * Unlike the two limits above, an empty limit here is stored as "0", so getAIWriteLimit
     * returns 0.
     */
    public void setAIWriteLimit(String limit) {
        if (StringUtil.isEmpty(limit))
            limit = "0";

        CacheStore.put(context, "AIWriteLimit", limit);
    }
}
