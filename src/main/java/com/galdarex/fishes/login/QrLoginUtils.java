/*
 * Small helpers for QR login: reading a success flag, composing a scan-failure message and
 * wrapping a scene id as request parameters.
 */
package com.galdarex.fishes.login;

import java.util.HashMap;

public final class QrLoginUtils {

    private QrLoginUtils() {
    }

    public static boolean isSuccessFlag(String result) {
        return "1".equals(result);
    }

    public static String buildScanError(String responseMsg, String preferredMsg) {
        // A non-empty preferred message wins over the response message. If both are null or empty,
        // a generic retry text is used.
        String msg = preferredMsg != null && !preferredMsg.isEmpty() ? preferredMsg : responseMsg;
        if (msg == null || msg.isEmpty()) {
            msg = "请稍后重试";
        }
        return "扫码登录失败：" + msg;
    }

    public static HashMap<String, String> buildSceneParams(String sceneId) {
        if (sceneId == null || sceneId.trim().isEmpty()) {
            throw new IllegalArgumentException("二维码内容为空");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("senceid", sceneId);
        return params;
    }
}
