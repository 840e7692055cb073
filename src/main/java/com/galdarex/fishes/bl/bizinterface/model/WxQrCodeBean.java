/*
 * Carries a QR code address and its lifetime in seconds as read by Gson. initExpireTime turns that
 * lifetime into an absolute expiry time in milliseconds. The data field lets a response wrapper
 * nest a second instance of the same type.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import com.google.gson.annotations.SerializedName;

public class WxQrCodeBean {

    //后端下发的原始时效秒数。
    @SerializedName(alternate = "expire_in", value = "expirein")
    private long expirein;

    @SerializedName(alternate = "qr_code", value = "qrcode")
    private String qrcode;

    private long issued_at;
    private long expire_time;

    public WxQrCodeBean data;

    public WxQrCodeBean getData() {
        return data;
    }

    public void setData(WxQrCodeBean data) {
        this.data = data;
    }

    public long getExpire_in() {
        return expirein;
    }

    public void setExpire_in(long expirein) {
        this.expirein = expirein;
    }

    /**
     * 计算二维码失效时间。
     */
    public void initExpireTime() {
        initExpireTime(System.currentTimeMillis());
    }

    public void initExpireTime(long nowTime) {
        // Rejects a negative clock, a non-positive lifetime, or a lifetime whose millisecond form
        // would overflow a long when added to nowTime. For example, nowTime 1,000,000 with
        // expirein 60 gives expire_time 1,060,000.
        if (nowTime < 0 || expirein <= 0 || expirein > (Long.MAX_VALUE - nowTime) / 1000) {
            throw new IllegalArgumentException("二维码有效期异常，请重试");
        }
        this.issued_at = nowTime;
        this.expire_time = issued_at + expirein * 1000;
    }

    public long getIssued_at() {
        return issued_at;
    }


    /**
     * 接口返回的 qrcode 地址
     **/
    public String getQr_code() {
        return qrcode;
    }

    public void setQr_code(String qr_code) {
        this.qrcode = qr_code;
    }

    /**
     * 客户端计算出来的过期时间，单位：毫秒
     **/
    public long getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }
}
