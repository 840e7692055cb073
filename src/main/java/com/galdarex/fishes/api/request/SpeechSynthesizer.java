/*
 * Turns text into MP3 audio by posting a JSON request to a remote speech gateway with OkHttp and
 * handing the returned bytes to a DataCallback. The call blocks the calling thread until the
 * response arrives, so it must not be made on Android's main thread.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.galdarex.fishes.audio.callback.DataCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SpeechSynthesizer  {

    Context context;

    public SpeechSynthesizer(Context context) {
        this.context = context;
    }

    public void synthesize(String appKey, String token, String text, String voice, float speechRate, DataCallback callback) {
        JSONObject body = new JSONObject();
        body.put("appkey", appKey);
        body.put("text", text);
        body.put("token", token);
        body.put("format", "mp3");
        body.put("sample_rate", 16000);
        body.put("voice", voice);
        // speech_rate is sent as an integer, so a fractional rate is truncated, e.g. 1.9f becomes
        // 1.
        body.put("speech_rate", (int) speechRate);

        String json = body.toJSONString();

        MediaType type = MediaType.parse("application/json");
        RequestBody rb = RequestBody.create(type, json);


        Request hc = new Request.Builder()
                .url("https://nls-gateway-cn-shanghai.aliyuncs.com/stream/v1/tts")
                .header("Content-Type", "application/json")
                .post(rb).build();
        Response res = null;
        try {
            res = new OkHttpClient().newCall(hc).execute();
            String contentType = res.header("Content-Type");
            // Only a Content-Type of exactly audio/mpeg counts as audio; anything else, such as a
            // JSON error body, is passed to onFailed as text.
            if ("audio/mpeg".equals(contentType)) {
                byte[] bs = res.body().bytes();
                callback.onData(bs);
            } else {
                callback.onFailed(res.body().string());
            }
            // On an exception the response is not closed.
            res.close();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(e.toString());
        }
    }
}
