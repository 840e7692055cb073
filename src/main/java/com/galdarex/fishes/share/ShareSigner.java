/*
 * Builds the pieces used to sign share calls: a lowercase hex MD5 of the given certificate bytes,
 * a copy of the params with sign added and sid normalized, and the share path stamped with version
 * 4.2.
 */
package com.galdarex.fishes.share;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class ShareSigner {
    public static final String VERSION = "4.2";

    private ShareSigner() {
    }

    /**
     * Produces 32 lowercase hex characters from MD5's 16 bytes; null or empty input throws before
     * any hashing.
     */
    public static String md5Hex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("无法读取应用签名，请重试");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(bytes);
            char[] hex = "0123456789abcdef".toCharArray();
            char[] output = new char[result.length * 2];
            for (int i = 0; i < result.length; i++) {
                // The mask maps signed bytes into 0..255, so byte -1 becomes 255 and is written as
                // "ff".
                int value = result[i] & 0xFF;
                output[i * 2] = hex[value >>> 4];
                output[i * 2 + 1] = hex[value & 0x0F];
            }
            return new String(output);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException("MD5 unavailable", exception);
        }
    }

    public static Map<String, Object> signParams(Map<String, Object> params, byte[] certificateBytes) {
        // Works on a copy, so the caller's map is not modified; any existing sign key is
        // overwritten.
        Map<String, Object> signed = new HashMap<>(params);
        signed.put("sign", md5Hex(certificateBytes));
        Object sid = params.get("sid");
        // sid is always present afterwards: a missing value, null, or "null" in any letter case
        // becomes "", and anything else is trimmed, e.g. " 42 " becomes "42".
        String sidText = sid == null ? "" : String.valueOf(sid).trim();
        signed.put("sid", "null".equalsIgnoreCase(sidText) ? "" : sidText);
        return signed;
    }

    /**
     * Joins the parts without encoding; e.g. ("x", "1000", "y") gives
     * "/share/share/c=x&v=4.2&t=1000&a=y".
     */
    public static String buildShareUrl(String controller, String timestamp, String application) {
        return "/share/share"
                + "/c=" + controller
                + "&v=" + VERSION
                + "&t=" + timestamp
                + "&a=" + application;
    }
}
