/*
 * Submits a text-to-speech job to the Alibaba Cloud asynchronous speech-synthesis REST endpoint
 * and then polls that same endpoint until the job yields an audio address or fails. submitTtsTask
 * builds a nested JSON body (context, header, and a payload holding tts_request) and posts it
 * synchronously with OkHttp. On the success code it hands the returned task and request ids to
 * pollTaskResult. pollTaskResult reissues a GET every four seconds on the calling thread, so both
 * methods block and must be called off the main thread. Every path that ends reports to the
 * callback once: onSuccess with the audio address, or onFailed with the service or exception
 * message.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdarex.fishes.audio.callback.ResultCallback;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 阿里语音合成
 */
public class AliyunTtsClient {

    Context context;
    public AliyunTtsClient(Context context){
        this.context=context;
    }

    /**
     * Blocks the caller for the whole polling phase. The query string is built once before the
     * loop. An error_code equal to 20000000 is the only non-failure path: it ends with onSuccess
     * when data.audio_address is present, and otherwise it sleeps and asks again. Any other
     * error_code ends the loop through onFailed.
     */
    private void pollTaskResult(String url, String appKey, String token, String taskId, String requestId
            ,ResultCallback callback
    ) {
        String responseBody;
        url = url + "?appkey=" + appKey +
                "&task_id=" + taskId +
                "&token=" + token +
                "&request_id=" + requestId;

        // There is no attempt limit. The loop leaves only on success, on a non-success error_code,
        // or on an exception, which includes an interrupt during the sleep.
        while (true) {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            try {
                OkHttpClient client = new OkHttpClient();
                Response response = client.newCall(request).execute();
                // string() reads the whole body first; the close afterwards only releases the
                // connection.
                responseBody = response.body().string();
                response.close();

                JSONObject requestObject = JSON.parseObject(responseBody);
                // A reply without error_code takes the else branch and is reported as a failure.
                if (requestObject.containsKey("error_code") && requestObject.getIntValue("error_code") == 20000000) {
                    // 取结果
                    if (requestObject.containsKey("data")
                            && requestObject.getJSONObject("data").getString("audio_address") != null) {
                        // 获取音频地址
                        callback.onSuccess(requestObject.getJSONObject("data").getString("audio_address"));
                        break;
                    }
                } else {
                    // 任务失败：结束轮询并告知回调
                    callback.onFailed(requestObject.getString("error_message"));
                    break;
                }
                // 非终态结果每隔4秒轮询一次
                Thread.sleep(4000);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailed(e.getMessage());
                break;
            }
        }
        return;
    }

    /**
     * Runs synchronously, polling included, so the caller supplies the background thread. speed is
     * sent unchanged as speech_rate, and sample_rate is fixed at 16000.
     */
    public void submitTtsTask(String appKey,String token,String text,
                              String voice,String speed, ResultCallback callback
    ) {
        JSONObject context = new JSONObject();
        context.put("device_id", "my_device_id");

        JSONObject header = new JSONObject();
        header.put("appkey", appKey);
        header.put("token", token);

        JSONObject ttsRequest = new JSONObject();
        ttsRequest.put("text", text);
        ttsRequest.put("voice", voice);

        ttsRequest.put("format", "");
        ttsRequest.put("sample_rate", "16000");
        ttsRequest.put("speech_rate", speed);

        ttsRequest.put("enable_subtitle", true);

        JSONObject payload = new JSONObject();
        payload.put("enable_notify", false);
        payload.put("notify_url", "");
        payload.put("tts_request", ttsRequest);

        JSONObject jBody = new JSONObject();
        jBody.put("context", context);
        jBody.put("header", header);
        jBody.put("payload", payload);

        String body = jBody.toJSONString();
        RequestBody rbody = RequestBody.create(MediaType.parse("application/json")
                , body);

        // The same URL is reused for polling, where pollTaskResult appends appkey, task_id, token
        // and request_id as query parameters.
        String url = "https://nls-gateway.cn-shanghai.aliyuncs.com/rest/v1/tts/async";

        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .post(rbody)
                .build();

        String responseBody;
        try {
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            response.header("Content-Type");
            responseBody = response.body().string();
            response.close();

            JSONObject requestObject = JSON.parseObject(responseBody);
            if (requestObject.containsKey("error_code") && requestObject.getIntValue("error_code") == 20000000) {

                // task_id is read from the data object, while request_id is top-level; both are
                // needed to query the job.
                String taskId = requestObject.getJSONObject("data").getString("task_id");
                String requestId = requestObject.getString("request_id");

                pollTaskResult(url
                        , appKey
                        , token
                        , taskId
                        , requestId
                        ,callback
                );
            } else {
                callback.onFailed(requestObject.getString("error_message"));
            }
        } catch (Exception e) {
            // Network, parse and missing-field errors all end here and are reported through
            // onFailed with the exception message, which may be null.
            e.printStackTrace();
            callback.onFailed(e.getMessage());
        }
    }
}
