/*
 * Validates, reads and writes QR code data. buildQrCodeJson wraps a bean in a schema-1 envelope
 * tagged with a product id, and parseWxQrCode reads that envelope back only if schema and scope
 * match and the bean passes isQrCodeValid. parseServiceQrCode instead reads a server reply,
 * accepting either field spelling. Bad input gives null from parseWxQrCode but an exception from
 * parseServiceQrCode.
 */
package com.galdarex.fishes.login;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.galdarex.fishes.bl.bizinterface.model.WxQrCodeBean;

import java.math.BigDecimal;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class WxQrCodeUtils {
    private WxQrCodeUtils() {
    }

    /**
     * Times are compared with expire_in scaled by 1000, so expire_in is in units of a thousand
     * time units. E.g. issued_at 1000 and expire_in 60 require expire_time 61000, and the bean is
     * valid for now from 1000 up to but not including 61000.
     */
    public static boolean isQrCodeValid(WxQrCodeBean bean, long now) {
        // The expire_in bound keeps issued_at + expire_in * 1000 from overflowing
        return bean != null
                && isHttpUrl(bean.getQr_code())
                && bean.getIssued_at() > 0
                && bean.getExpire_in() > 0
                && bean.getExpire_in() <= (Long.MAX_VALUE - bean.getIssued_at()) / 1000
                && bean.getExpire_time() == bean.getIssued_at() + bean.getExpire_in() * 1000
                && now >= bean.getIssued_at()
                && now < bean.getExpire_time();
    }

    /**
     * A missing field throws inside the try and returns null like a wrong schema or scope; a null
     * productId never matches because scope is read as a string.
     */
    public static WxQrCodeBean parseWxQrCode(String payload, String productId, long now) {
        try {
            JsonObject root = new JsonParser().parse(payload).getAsJsonObject();
            if (root.get("schema").getAsInt() != 1 || !Objects.equals(productId, root.get("scope").getAsString())) {
                return null;
            }
            WxQrCodeBean bean = new Gson().fromJson(root.get("data"), WxQrCodeBean.class);
            return isQrCodeValid(bean, now) ? bean : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * This path does not call isQrCodeValid; it checks only the code, the two fields and the URL.
     * longValueExact accepts "60" or "60.0" but throws on "60.5" or values past the long range,
     * and every failure is wrapped with one fixed message.
     */
    public static WxQrCodeBean parseServiceQrCode(String json, long now) {
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            if (!"0".equals(root.get("code").getAsString())) {
                throw new IllegalArgumentException();
            }
            JsonObject data = root.getAsJsonObject("data");
            WxQrCodeBean bean = new WxQrCodeBean();
            bean.setQr_code(getStringField(data, "qrcode", "qr_code"));
            bean.setExpire_in(new BigDecimal(getStringField(data, "expirein", "expire_in")).longValueExact());
            if (!isHttpUrl(bean.getQr_code())) throw new IllegalArgumentException();
            bean.initExpireTime(now);
            return bean;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("客服二维码数据异常，请重试", e);
        }
    }

    private static String getStringField(JsonObject data, String preferredName, String fallbackName) {
        // When the preferred name is present its value is used even if unusable; the fallback is
        // read only when that name is absent entirely.
        JsonElement element = data.has(preferredName) ? data.get(preferredName) : data.get(fallbackName);
        if (element == null || !element.isJsonPrimitive()) {
            throw new IllegalArgumentException();
        }
        return element.getAsString().trim();
    }

    public static String buildQrCodeJson(WxQrCodeBean bean, String productId) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("schema", 1);
        envelope.addProperty("scope", productId);
        envelope.add("data", new Gson().toJsonTree(bean));
        return envelope.toString();
    }

    /**
     * E.g. uid "u1" and productId "p9" give remark "u1_安卓_p9"; a null uid becomes the text "null".
     */
    public static Map<String, String> buildRemarkParams(String uid, String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("remark", uid + "_安卓_" + productId);
        return params;
    }

    /**
     * Requires an http or https scheme, case-insensitive, and a host; a null or unparsable string
     * is caught and returns false, and a URL with no host also fails.
     */
    private static boolean isHttpUrl(String url) {
        try {
            URI uri = new URI(url);
            return ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }
}
