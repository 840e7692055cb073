/*
 * Reads the login service's JSON replies and builds login request parameters. parseResponse is the
 * common gate: it demands code "0" and an object under data. It turns any other failure into an
 * IllegalArgumentException with a user-facing message, which getTelephone, getAuthCode, checkLogin
 * and the guest helpers rely on. getString gives "" for missing, non-primitive or "null" fields,
 * so callers test for emptiness rather than null.
 */
package com.galdarex.fishes.login;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public final class LoginApi {

    public static final String VERSION = "10.0";

    private LoginApi() {
    }

    static JsonObject parseResponse(String responseData) {
        try {
            JsonObject jsonObj = new JsonParser().parse(responseData).getAsJsonObject();
            if (!"0".equals(getString(jsonObj, "code"))) {
                String msg = getString(jsonObj, "msg");
                // The server's msg is shown when present; otherwise a generic retry message is
                // used.
                throw new IllegalArgumentException(msg.isEmpty() ? "请求失败，请重试" : msg);
            }
            JsonElement dataElem = jsonObj.get("data");
            if (dataElem == null || !dataElem.isJsonObject()) {
                throw new IllegalArgumentException("服务返回信息不完整，请重试");
            }
            return dataElem.getAsJsonObject();
        } catch (IllegalArgumentException e) {
            // Rethrown untouched so the specific messages above are not replaced by the generic
            // handler below. Malformed JSON and a non-object root land in that handler instead.
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("服务返回信息异常，请重试", e);
        }
    }

    public static String getTelephone(String responseData) {
        String tel = getString(parseResponse(responseData), "telephone");
        if (tel.isEmpty()) {
            throw new IllegalArgumentException("未获取到手机号，请使用验证码登录");
        }
        return tel;
    }

    public static String getAuthCode(String responseData) {
        String authcode = getString(parseResponse(responseData), "authcode");
        if (authcode.isEmpty()) {
            throw new IllegalArgumentException("验证码获取失败，请重试");
        }
        return authcode;
    }

    public static HashMap<String, Object> buildLoginParams(String authType, String authUnionid, String authOpenid,
                                                           String name, String sex, String photo) {
        boolean sms = "SMS".equals(authType);
        // Only "SMS", "WX" and "weixin" are accepted, and both WeChat spellings are sent as "WX".
        if (!sms && !"WX".equals(authType) && !"weixin".equals(authType)) {
            throw new IllegalArgumentException("不支持的登录方式");
        }
        // SMS needs only a unionid, while WeChat needs both unionid and openid.
        if (trimOrEmpty(authUnionid).isEmpty() || !sms && trimOrEmpty(authOpenid).isEmpty()) {
            throw new IllegalArgumentException(sms ? "未获取到手机号，请重试" : "微信授权信息不完整，请重新授权");
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("authtype", sms ? "SMS" : "WX");
        params.put("unionid", trimOrEmpty(authUnionid));
        if (!sms) {
            params.put("openid", trimOrEmpty(authOpenid));
        }
        params.put("name", trimOrEmpty(name));
        // A blank sex stays "" instead of the 0 parseSex would give. Otherwise "男" becomes "0" and
        // "F" becomes "1".
        params.put("sex", trimOrEmpty(sex).isEmpty() ? "" : String.valueOf(parseSex(sex)));
        params.put("photo", trimOrEmpty(photo));
        return params;
    }

    public static JsonObject checkLogin(String responseData) {
        JsonObject data = parseResponse(responseData);
        if (!isValidValue(getString(data, "userid"), "", true)) {
            throw new IllegalArgumentException("登录信息不完整，请重试");
        }
        return data;
    }

    /**
     * first must be set and must not be "0" or "null". When first2 is true, second is ignored;
     * otherwise second must also be non-blank and not "null". checkLogin passes true, so only the
     * user id counts there.
     */
    public static boolean isValidValue(String first, String second, boolean first2) {
        String firstValue = trimOrEmpty(first);
        if (firstValue.isEmpty() || "0".equals(firstValue) || "null".equalsIgnoreCase(firstValue)) {
            return false;
        }
        return first2 || !trimOrEmpty(second).isEmpty() && !"null".equalsIgnoreCase(trimOrEmpty(second));
    }

    public static String getString(JsonObject jsonObj, String key) {
        JsonElement elem = jsonObj.get(key);
        if (elem == null || !elem.isJsonPrimitive()) {
            return "";
        }
        String str = elem.getAsString();
        // A text value "null" is treated as absent, and other values are trimmed.
        return "null".equalsIgnoreCase(str) ? "" : trimOrEmpty(str);
    }

    // Male markers map to 0, other numbers are kept, anything unparsable becomes 1
    public static int parseSex(String sex) {
        String value = trimOrEmpty(sex);
        if (value.isEmpty() || "m".equalsIgnoreCase(value) || "man".equalsIgnoreCase(value) || "男".equals(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
