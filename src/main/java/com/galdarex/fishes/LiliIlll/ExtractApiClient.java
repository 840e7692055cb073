/*
 * Sends signed command requests to an extraction HTTP endpoint and returns the raw response body
 * as text. sendCommand builds a JSON body from a command name, the shared base parameters and one
 * key/value pair. It encrypts that body with the command id and a timestamp, then posts the result
 * to a URL carrying the same id and timestamp; fetchResult posts a request the caller has already
 * built. Both go through executeRequest, which records the live call so cancel can abort it. Once
 * cancelled, an instance refuses every later request.
 */
package com.galdarex.fishes.LiliIlll;

import com.google.gson.Gson;
import lib.util.crypto.cipher.CommandEncryptor;

import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.galdarex.fishes.api.config.ApiConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class ExtractApiClient {
    private static final String BASE_URL = ApiConfig.tweetUrl + "/tuiwen/tts/api/";
    /**
     * Shared by all instances, so OkHttp's connection pool is reused across them; each timeout is
     * 180 seconds.
     */
    private static OkHttpClient httpClient =
            new OkHttpClient.Builder()
                    .connectTimeout(180L, TimeUnit.SECONDS)
                    .readTimeout(180L, TimeUnit.SECONDS)
                    .writeTimeout(180L, TimeUnit.SECONDS)
                    .build();
    /**
     * Copied once per instance, so later changes to ApiConfig's base parameters do not reach an
     * existing client.
     */
    private final Map<String, Object> baseParams = new HashMap<>(ApiConfig.getBaseParams());
    private volatile Call activeCall;
    private volatile boolean cancelled;

    private String executeRequest(Request request, String cmd) throws IOException {
        if (cancelled) throw new IOException("cancelled");
        Call call = httpClient.newCall(request);
        activeCall = call;
        // The flag is checked again after activeCall is set, so a cancel that lands between the
        // first check and the assignment still stops this call.
        if (cancelled) {
            call.cancel();
            throw new IOException("cancelled");
        }
        // try-with-resources closes the response and releases its connection on both the error
        // path and the success path.
        try (Response response = call.execute()) {
            ExtractService.noop("http command=" + cmd + " status=" + response.code());
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("extraction HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    String sendCommand(String commandId, String commandName, String paramKey, String paramValue)
            throws IOException {
        // The same timestamp feeds both the encryption and the URL, so the two must come from this
        // single value.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> requestBody = new HashMap<>();
        Map<String, Object> param = new HashMap<>();
        param.put(paramKey, paramValue);
        requestBody.put("cmd", commandName);
        requestBody.put("base", baseParams);
        requestBody.put("param", param);

        String bodyJson = new Gson().toJson(requestBody);
        // 请求体 JSON 经编码后作为请求内容发送
        String auth = CommandEncryptor.INSTANCE.encrypt(
                bodyJson,
                commandId,
                "YOUR_APP_ID",
                timestamp);

        String url = BASE_URL + "c=" + commandId + "&v=9.0&a=YOUR_APP_ID&t=" + timestamp;
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), auth))
                .build();
        return executeRequest(request, commandId);
    }

    /**
     * cancelled is never reset, so after this every executeRequest throws IOException("cancelled")
     * before making a call.
     */
    void cancel() {
        cancelled = true;
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * The label 1053 is used only in the status log line inside executeRequest.
     */
    String fetchResult(Request request) throws IOException {
        return executeRequest(request, "1053");
    }
}
