/*
 * Turns a recognition result into a signed text-to-speech request and hands it to the shared
 * TtsPlayer, which plays it and reports to the listener. run cancels any earlier playback, builds
 * the parameters from the result and from the config set through setConfig, and starts playback.
 * cancel and release forward to the player once it exists.
 */
package com.baidu.translate.asr.tts;

import android.content.Context;
import android.text.TextUtils;

import com.fenvero.common.text.Md5Utils;
import com.baidu.translate.asr.recognition.Language;
import com.baidu.translate.asr.recognition.RecognitionResponse;

import device.id.common.util.helper.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

class TranslateTask extends TaskBase {
    private TtsPlayer apiRequest;

    TranslateTask(Context context) {
        super(context);
    }

    private Map<String, String> buildParams(RecognitionResponse response) {
        String query = response.dstText;
        if (!TextUtils.isEmpty(query)) {
            // 去除接口内参数分隔符
            if (query.contains("#")) {
                query = query.replaceAll("#", " ");
            }

            if (query.contains("&")) {
                query = query.replaceAll("&", " ");
            }
        }

        String to = response.toLang;
        // In mode 1, English output is sent with the code uk instead.
        if (taskConfig.mode == 1 && Language.English.getCode().equals(to)) {
            to = "uk";
        }

        Map<String, String> params = new HashMap<>();

        // 请求封装的appId
        params.put("appid", taskConfig.appId);
        params.put("from", response.fromLang);
        params.put("to", to);
        params.put("q", query);

        // 盐值为当前时间
        String salt = String.valueOf(System.currentTimeMillis());
        params.put("salt", salt);

        String cuid = DeviceIdUtil.getCuid(context);
        params.put("cuid", cuid);
        String imei = DeviceIdUtil.getImei(context);
        params.put("imei", imei);
        String mac = DeviceIdUtil.getMacAddress(context);
        params.put("mac", mac);
        params.put("type", "2");
        // The sign is added last because buildSign reads the other entries. from and to are not
        // part of the signed string, and a null device value is concatenated as the text null.
        params.put("sign", buildSign(params));

        return params;
    }

    // 签名原文：appid + q + salt + cuid + imei + mac + type + 密钥
    private String buildSign(Map<String, String> params) {
        String signString = taskConfig.appId
                + params.get("q")
                + params.get("salt")
                + params.get("cuid")
                + params.get("imei")
                + params.get("mac")
                + params.get("type")
                + taskConfig.language;
        return Md5Utils.md5(signString);
    }

    /**
     * Needs setConfig to have been called first and a non-null previous, since buildParams reads
     * both; always returns 0.
     */
    @Override
    protected int run(RecognitionResponse previous, Listener listener) {
        //中断前面的请求
        cancel(true);

        //发来的新请求
        if (null == apiRequest) {
            apiRequest = TtsPlayer.getInstance(context);
        }

        // start passes a null listener here.
        apiRequest.setListener(listener);
        Map<String, String> params = buildParams(previous);
        // The system property fishes.backend, when set, is the host (as in ApiConfig).
        apiRequest.play(System.getProperty("fishes.backend", "https://fanyi-api.baidu.com") + "/api/trans/sdk/tts", params, previous.uuid);
        return 0;
    }

    @Override
    protected void release() {
        if (null != apiRequest) {
            apiRequest.release();
        }

    }

    @Override
    protected void cancel(boolean cancelCallback) {
        if (null != apiRequest) {
            apiRequest.cancel(cancelCallback);
        }
    }
}
