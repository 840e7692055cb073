/*
 * Helpers that treat blank, "0" and "null" ids as absent and prefer a user id over a guest id.
 * They use LoginApi to read and check reply fields. normalizeId underlies the id checks here, so
 * changing what counts as absent changes each of them.
 */
package com.galdarex.fishes.login;

import com.google.gson.JsonObject;

import java.util.HashMap;

public final class GuestIds {

    private GuestIds() {
    }

    public static String getUserOrGuestId(JsonObject jsonObj) {
        String userId = normalizeId(LoginApi.getString(jsonObj, "userid"));
        // The user id wins, and the guest id is read only when the user id normalizes to empty.
        // For example, userid "0" with guestid " g7 " gives "g7".
        return userId.isEmpty() ? normalizeId(LoginApi.getString(jsonObj, "guestid")) : userId;
    }

    public static boolean containsItem(String itemsText, String singleText, String target) {
        // A null or empty list falls back to the single value. Items are compared exactly, without
        // trimming, so "a, b" does not contain "b".
        String source = itemsText == null || itemsText.isEmpty() ? singleText : itemsText;
        String[] items = source.split(",");
        for (String item : items) {
            if (item.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSameIds(String oldUserid, String oldGuestid, String newUserid, String newGuestid) {
        return normalizeId(oldUserid).equals(normalizeId(newUserid))
                && normalizeId(oldGuestid).equals(normalizeId(newGuestid));
    }

    public static JsonObject requireGuestLogin(String responseData) {
        JsonObject data = LoginApi.parseResponse(responseData);
        if (getUserOrGuestId(data).isEmpty()) {
            throw new IllegalArgumentException("游客登录信息不完整，请重试");
        }
        return data;
    }

    public static HashMap<String, Object> putGuestId(HashMap<String, Object> params, String guestid) {
        if (!normalizeId(guestid).isEmpty()) {
            params.put("guestid", normalizeId(guestid));
        }
        return params;
    }

    public static String getGuestErrorCode(String guestid) {
        return normalizeId(guestid).isEmpty() ? "10002" : "10009";
    }

    public static String normalizeId(String value) {
        String trimmed = value == null ? "" : value.trim();
        if ("0".equals(trimmed) || "null".equalsIgnoreCase(trimmed)) {
            return "";
        }
        return trimmed;
    }
}
