/*
 * Holds one snapshot of device, user and app identifiers as plain fields with getters and setters.
 * The oaid and Android id are the exceptions: their setters also write non-empty values to
 * PrefsUtils under "KEY_OAID" and "KEY_ANDROID", and their getters reload from there while the
 * field is null. Their MD5 fields are filled lazily from those getters and then cached, and
 * setting a new id does not clear a hash that is already cached. getMissingFields reads all these
 * getters, so calling it can trigger that reload and hashing.
 */
package com.fenvero.common.deviceinfo;

import com.fenvero.common.text.Md5Utils;
import com.fenvero.common.text.PrefsUtils;
import text.util.chars.StringUtil;

public class DeviceInfo {

    /**
     * Gates getMissingFields: while false, which is the default, it returns an empty string
     * without checking any field.
     */
    private boolean enabled = false;

    /**
     * sha1 值
     */
    private String sha1;

    private String df;

    /**
     * 用户唯一标识
     */
    private String userId;

    /**
     * 本地登录session id
     */
    private String sid;

    /**
     * 用户辅助id
     */
    private String secondaryId;

    /**
     * 设备唯一标识
     */
    private String deviceId;

    /**
     * 类似谷歌的广告id
     */
    private String osId;

    /**
     * 语言，如zh-cn
     */
    private String lg;

    /**
     * sdk版本
     */
    private String version;

    /**
     * ua参数
     */
    private String ua;

    /**
     * 手机厂商
     */
    private String manufacturer;

    /**
     * 手机品牌
     */
    private String brand;

    /**
     * 设备类型
     */
    private String ap;


    /**
     * 当前app id
     */
    private String appId;

    /**
     * ua参数
     */
    private String uag;

    /**
     * 设备的oaid
     */
    private String oaid;

    /**
     * 设备的oaidMd5
     */
    private String oaidMd5;

    /**
     * 设备的安卓id
     */
    private String androidId;

    /**
     * 设备的安卓id的md5
     */
    private String androidIdMd5;

    /**
     * 轨迹ID
     */
    private String trackId;

    /**
     * channel, serial, token and appKey, like secondaryId, manufacturer and brand, are never
     * checked by getMissingFields.
     */
    private String channel;

    private String serial;

    private String token;

    private String appKey;

    /**
     * Setting null or an empty value makes the next getOaidMd5 recompute the hash from getOaid.
     */
    public void setOaidMd5(String oaidMd5) {
        this.oaidMd5 = oaidMd5;
    }

    public void setDf(String df) {
        this.df = df;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setOsId(String osId) {
        this.osId = osId;
    }

    public String getOaid() {
        // Only null triggers the reload: an empty string stored by setOaid is returned as is, and
        // a value read from preferences is cached in the field, so the store is read at most once
        // until the field is nulled again.
        if (this.oaid == null) {
            this.oaid = (String) PrefsUtils.getWriteData("KEY_OAID", "");
        }

        return this.oaid;
    }


    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }


    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOaidMd5() {
        // The hash is computed once and kept; a later setOaid does not reset it, so set the oaid
        // first or clear this field through setOaidMd5.
        if (StringUtil.isEmpty(oaidMd5)) {
            this.oaidMd5 = Md5Utils.md5Padded(this.getOaid());
        }

        return this.oaidMd5;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAp(String ap) {
        this.ap = ap;
    }

    public void setAndroidId(String androidId) {
        // Only non-empty ids are persisted; null or empty still replaces the field, and after a
        // null the next getAndroidId reloads the previously stored id.
        if (StringUtil.isNotEmpty(androidId)) {
            PrefsUtils.putWriteData("KEY_ANDROID", androidId);

        }
        this.androidId = androidId;
    }

    public String getDf() {
        return this.df;
    }

    public String getToken() {
        return this.token;
    }

    public String getVersion() {
        return this.version;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getAp() {
        return this.ap;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUa() {
        return this.ua;
    }

    public void setOaid(String oaid) {
        // Same rule as setAndroidId: after setOaid(null), getOaid returns the stored value rather
        // than null, while setOaid("") keeps the empty string in the field.
        if (StringUtil.isNotEmpty(oaid)) {
            PrefsUtils.putWriteData("KEY_OAID", oaid);
        }

        this.oaid = oaid;
    }

    public void setAndroidIdMd5(String androidIdMd5) {
        this.androidIdMd5 = androidIdMd5;
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Appends one "<name>为空;" entry per empty field in a fixed order, so with only sid and trackId
     * empty it returns "sid为空;trackId为空;". An empty result means either disabled or nothing
     * missing.
     */
    public String getMissingFields() {
        if (!this.enabled) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            if (StringUtil.isEmpty(this.getSha1())) {
                sb.append("sha1为空;");
            }

            if (StringUtil.isEmpty(this.getDf())) {
                sb.append("df为空;");
            }

            if (StringUtil.isEmpty(this.getUserId())) {
                sb.append("userid为空;");
            }

            if (StringUtil.isEmpty(this.getSid())) {
                sb.append("sid为空;");
            }

            if (StringUtil.isEmpty(this.getDeviceId())) {
                sb.append("deviceid为空;");
            }

            if (StringUtil.isEmpty(this.getOsId())) {
                sb.append("osid为空;");
            }

            if (StringUtil.isEmpty(this.getLg())) {
                sb.append("lg为空;");
            }

            if (StringUtil.isEmpty(this.getVersion())) {
                sb.append("version为空;");
            }

            if (StringUtil.isEmpty(this.getUa())) {
                sb.append("ua为空;");
            }

            if (StringUtil.isEmpty(this.getAp())) {
                sb.append("ap为空;");
            }

            if (StringUtil.isEmpty(this.getAppId())) {
                sb.append("appid为空;");
            }

            if (StringUtil.isEmpty(this.getUag())) {
                sb.append("uag为空;");
            }

            // These getters are not plain reads: they may load the oaid and Android id from
            // preferences and compute and cache both MD5 values, so building this report changes
            // the object's state.
            if (StringUtil.isEmpty(this.getOaid())) {
                sb.append("oaid为空;");
            }

            if (StringUtil.isEmpty(this.getOaidMd5())) {
                sb.append("oaidmd5为空;");
            }

            if (StringUtil.isEmpty(this.getAndroidId())) {
                sb.append("androidid为空;");
            }

            if (StringUtil.isEmpty(this.getAndroidIdMd5())) {
                sb.append("androididmd5为空;");
            }

            if (StringUtil.isEmpty(this.getTrackId())) {
                sb.append("trackId为空;");
            }

            return sb.toString();
        }
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return this.brand;
    }

    public String getAndroidIdMd5() {
        // Same lazy caching as getOaidMd5, fed by getAndroidId; setAndroidId leaves a cached hash
        // in place.
        if (StringUtil.isEmpty(this.androidIdMd5)) {
            this.androidIdMd5 = Md5Utils.md5Padded(this.getAndroidId());
        }

        return this.androidIdMd5;
    }

    public String getSerial() {
        return serial;
    }

    public String getOsId() {
        return osId;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getSid() {
        return sid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setUag(String uag) {
        this.uag = uag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAndroidId() {
        // Same null-only reload as getOaid; the cast assumes the stored value is a String.
        if (this.androidId == null) {
            this.androidId = (String) PrefsUtils.getWriteData("KEY_ANDROID", "");
        }

        return this.androidId;
    }

    public String getSha1() {
        return sha1;
    }

    public String getUag() {
        return uag;
    }

    public String getLg() {
        return this.lg;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSecondaryId() {
        return this.secondaryId;
    }

    public void setLg(String lg) {
        this.lg = lg;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
