/*
 * Decides whether a payment response means the points balance has run out, judging first by its
 * code and then by its message text. normalizeCode maps every such response onto POINTS_CODE, so
 * callers only need to compare against one value.
 */
package com.galdarex.fishes.api.account;

public final class PayCodeUtils {

    public static final int POINTS_CODE = 100056;

    private PayCodeUtils() {
    }

    public static boolean isPointsInsufficientCode(int code, String msg) {
        return isPointsInsufficient(String.valueOf(code), msg);
    }

    public static String normalizeCode(String code, String msg) {
        return isPointsInsufficient(code, msg) ? String.valueOf(POINTS_CODE) : code;
    }

    public static boolean isPointsInsufficient(String code, String msg) {
        // Success codes are checked first, so code "0" or "200" gives false even when the message
        // contains one of the phrases below.
        if ("0".equals(code) || "200".equals(code)) {
            return false;
        }
        if ("203".equals(code) || String.valueOf(POINTS_CODE).equals(code)) {
            return true;
        }
        // Only unknown codes reach the message check, and a null message there counts as not
        // insufficient.
        if (msg == null) {
            return false;
        }
        return msg.contains("积分不足")
                || msg.contains("积分余额不足")
                || msg.contains("积分已用尽")
                || msg.contains("积分额度已用完");
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }
}
