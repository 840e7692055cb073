/*
 * Runs two independent network calls for speech synthesis. submitTextLength reports a text length
 * and a VIP tier to the app server through ChatRequestHelper under code "1111" and relays the raw
 * result. synthesizeSpeech posts SSML to a speech REST endpoint on a new background thread and
 * hands the whole MP3 response to a DataCallback. The only shared state is the Context, which is
 * used to read the cached bearer token and the localized error string.
 */
package com.galdarex.fishes.api.request;

import com.google.gson.Gson;



import android.content.Context;

import app.prefs.CacheStore;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.DataCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.UserSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AzureTtsClient {

    Context context;

    public AzureTtsClient(Context context) {
        this.context = context;
    }

    /**
     * Tier "2" is sent when the user setting reports an SVIP voice person, otherwise "1". The
     * length is String.length(), which counts UTF-16 units, so "你好" sends "2".
     */
    public void submitTextLength(String text, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if(UserSettings.getInstance().isSVipVoicePerson()){
            params.put("viptype", "2");
        }else{
            params.put("viptype", "1");
        }
        params.put("textlength", text.length()+"");
        Gson parser = new Gson();
        ChatRequestHelper.requestStatusOnce(context, "1111", parser.toJson(params), new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onFailed(String msg) {
                callback.onFailed(msg);
            }

            @Override
            public void onSuccess(String json) {
                callback.onSuccess(json);
            }

            // Coded failures go through CallbackDispatcher with this wrapper rather than straight
            // to the caller's callback.
            @Override
            public void onFailed(String code, String msg) {
                CallbackDispatcher.notifyFailed(this, code, msg);
            }
        });
    }

    /**
     * Returns at once, and the callback fires later on the worker thread, so callers that update
     * UI must switch threads themselves.
     */
    public void synthesizeSpeech(DataCallback callback, String ssml) {
        final int timeoutInMillis = 20000;
        // 调用Microsoft TTS引擎的REST Endpoint
        final String ttsServiceURL = "https://chinaeast2.tts.speech.azure.cn/cognitiveservices/v1";
        // 使用TTS REST API合成音频
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(ttsServiceURL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only the connect phase gets the 20-second limit, and reading the response
                    // keeps the connection's default read timeout.
                    connection.setConnectTimeout(timeoutInMillis);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // The bearer token comes from the app cache and is sent exactly as stored.
                    String microsoftToken =(String) CacheStore.get(context, "microsoft_token", "");
                    connection.setRequestProperty("host", "chinaeast2.tts.speech.azure.cn");
                    connection.setRequestProperty("Authorization", "Bearer " + microsoftToken);
                    // 指定合成音频的格式。
                    connection.setRequestProperty("X-Microsoft-OutputFormat", "audio-24khz-48kbitrate-mono-mp3");
                    connection.setRequestProperty("Content-Type", "application/ssml+xml");
                    connection.setRequestProperty("User-Agent", "peiyinapp");
                    connection.connect();

                    // 发送正文
                    OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");
                    wr.write(ssml);
                    wr.flush();

                    // getInputStream throws on an HTTP error status, which lands in the catch
                    // below and is reported as a network error.
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream  bos = new ByteArrayOutputStream();
                    // Reads the whole MP3 into memory in 1 KB chunks until read returns -1 at end
                    // of stream.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    byte[] xmData = bos.toByteArray();
                    // An empty body is reported as an unsupported voice rather than success.
                    // xmData cannot be null here, because toByteArray always returns an array.
                    if(null != xmData && xmData.length >=1){
                        inputStream.close();
                        bos.close();
                        callback.onData(xmData);
                    }else{
                        callback.onFailed("合成失败，主播语言不支持，请更换主播");
                    }
                } catch (Exception e) {
                    // Every exception, whether from the URL, the connection or I/O, is reported
                    // with the same localized network-error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }



}
