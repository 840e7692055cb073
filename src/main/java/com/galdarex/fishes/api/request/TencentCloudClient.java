/*
 * Calls Tencent Cloud APIs over HttpURLConnection, starting a fresh thread per request.
 * synthesizeSpeech posts a TextToVoice action and returns the Audio field of the reply;
 * moderateText posts a TextModeration action and returns the raw reply body. Each call builds a
 * JSON body, sets the X-TC-* headers and Authorization, writes the body as UTF-8, reads the reply
 * line by line and reports through ResultCallback. synthesizeSpeech takes its timestamp and
 * Authorization from the caller, while moderateText computes both itself with TencentCloudSigner.
 * Any exception is reported as the localized network_error string.
 */
package com.galdarex.fishes.api.request;

import com.galdarex.fishes.api.account.Base64Codec;

import android.content.Context;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.TencentCloudSigner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TencentCloudClient extends BaseApi {

    /**
     * Read only to fetch the network_error string when a request fails.
     */
    Context context7;
    public TencentCloudClient(Context context7) {
        this.context7 = context7;
    }

    // 合成音频
    public void synthesizeSpeech(final ResultCallback callback, final String text, final float speed
            , final int type
            , final int primaryLanguage
            , final String timestamp
            , final String authorization
            , final String SessionId
    ) {
        // The callback is invoked on this worker thread, so UI updates inside it must be posted
        // back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String encodeText = "";



                    // 1. 设置HttpURLConnection的参数
                    String actionUrl = "https://tts.tencentcloudapi.com";
                    URL url = new URL(actionUrl);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Text", text);
                    jsonObject.put("SessionId", SessionId);
                    jsonObject.put("ModelType", 1);
                    jsonObject.put("Volume", 1.5);
                    // speed goes through CommonUtils.roundToTwoDecimals and is narrowed back to
                    // float before it is put in the body.
                    float cs = (float) CommonUtils.roundToTwoDecimals(speed);
                    jsonObject.put("Speed", cs);
                    jsonObject.put("ProjectId", 0);
                    jsonObject.put("VoiceType", type);
                    jsonObject.put("PrimaryLanguage", primaryLanguage);
                    jsonObject.put("SampleRate", 16000);
                    jsonObject.put("Codec", "");
                    String jsonString = jsonObject.toString();
                    // org.json writes '/' as '\/'; this turns those back into plain slashes before
                    // the body is sent.
                    jsonString = jsonString.replace("\\/", "/");

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //设置连接超时为20秒
                    conn.setConnectTimeout(20 * 1000);
                    //设置请求类型为POST类型
                    conn.setRequestMethod("POST");
                    //设置请求是否有输出
                    conn.setDoOutput(true);
                    //设置请求是否有输入
                    conn.setDoInput(true);
                    //设置请求的头信息
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("host", "tts.tencentcloudapi.com");
                    conn.setRequestProperty("Authorization", authorization);
                    conn.setRequestProperty("X-TC-Action", "TextToVoice");
                    conn.setRequestProperty("X-TC-Timestamp",timestamp);
                    conn.setRequestProperty("X-TC-Version", "");
                    conn.setRequestProperty("X-TC-Region", "ap-shanghai");

                    //建立连接
                    conn.connect();
                    // The body is written as UTF-8 after connect(), and the request completes when
                    // the input stream is requested below.
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
                    writer.write(jsonString);
                    writer.flush();

                    // getInputStream throws an IOException for HTTP error statuses, so a rejected
                    // request lands in the catch block.
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    String str = "";
                    String msg = "";
                    // readLine strips line terminators, so msg holds the reply with its lines
                    // concatenated.
                    while ((str = reader.readLine()) != null) {
                        msg += str;
                    }

                    reader.close();
                    conn.disconnect();

                    JSONObject returnObj = new JSONObject(msg);

                    // A reply whose Response has no Audio field throws JSONException here, and the
                    // caller then sees network_error rather than the service's own message.
                    JSONObject resultObj = returnObj.getJSONObject("Response");

                    // 语音请求成功，获得返回的数据
                    encodeText = resultObj.getString("Audio");

                    // Audio is passed on exactly as returned, with no decoding.
                    callback.onSuccess(encodeText);

                } catch (Exception e) {
                    callback.onFailed(context7.getString(R.string.network_error));
                }
            }
        }).start();
    }

    // 文本内容安全
    public void moderateText(final String text, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The timestamp is in whole seconds; the same value feeds both the signature
                    // and X-TC-Timestamp.
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // 1. 设置HttpURLConnection的参数
                    String actionUrl = "https://tts.tencentcloudapi.com";
                    URL url = new URL(actionUrl);

                    JSONObject jsonObject = new JSONObject();
                    // The text is Base64-encoded from its platform-default-charset bytes before
                    // being placed in Content.
                    jsonObject.put("Content", Base64Codec.encode(text.getBytes()));
                    String jsonString = jsonObject.toString();

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //设置连接超时为20秒
                    conn.setConnectTimeout(20 * 1000);
                    //设置请求类型为POST类型
                    conn.setRequestMethod("POST");
                    //设置请求是否有输出
                    conn.setDoOutput(true);
                    //设置请求是否有输入
                    conn.setDoInput(true);
                    //设置请求的头信息
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("host", "tms.tencentcloudapi.com");
                    // The signature covers jsonString, so the body written below must be exactly
                    // this string.
                    conn.setRequestProperty("Authorization",
                            TencentCloudSigner.buildTmsAuthorization(timestamp, jsonString));
                    conn.setRequestProperty("X-TC-Action", "TextModeration");
                    conn.setRequestProperty("X-TC-Timestamp", timestamp);
                    conn.setRequestProperty("X-TC-Version", "");
                    conn.setRequestProperty("X-TC-Region", "ap-shanghai");

                    //建立连接
                    conn.connect();
                    OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                    writer.write(jsonString);
                    writer.flush();

                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    String str = "";
                    String msg = "";
                    while ((str = reader.readLine()) != null) {
                        msg += str;
                    }

                    reader.close();
                    conn.disconnect();

                    // The whole reply is passed through unparsed; callers read the moderation
                    // verdict themselves.
                    callback.onSuccess(msg);

                } catch (Exception e) {
                    callback.onFailed(context7.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
