/*
 * Talks to a remote text-to-speech service over plain HttpURLConnection, each call on its own new
 * thread. requestToken posts a signed, timestamped request and returns the whole JSON reply when
 * its code is "200". The caller must take the token from that reply and pass it to
 * synthesizeSpeech, which posts text and voice settings and returns the MP3 body as bytes.
 * Failures in either call, including HTTP error statuses, surface as the generic network error
 * string.
 */
package com.galdarex.fishes.api.request;

import android.content.Context;

import com.galdarex.fishes.audio.callback.DataCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.AppConfig;
import com.galdarex.fishes.util.Md5Utils;
import com.galdarex.fishes.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SpeechApi extends BaseApi {
    /**
     * Used only to look up the error string; the inherited context field is not set by this class.
     */
    Context appContext;

    public SpeechApi(Context instance) {
        this.appContext = instance;
    }

    /**
     * The whole response text goes to onSuccess, not just the token, so callers parse the token
     * field out themselves.
     */
    public void requestToken(ResultCallback resultCallback) {
        new Thread(
            new Runnable() {
                public void run() {
                    try {
                        URL uRL = new URL("https://api.talkinggenie.com/api/v2/public/authToken");
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("productId", "YOUR_PRODUCT_ID");
                        jSONObject.put("publicKey", "YOUR_PUBLIC_KEY");
                        // The timestamp is the local clock in milliseconds plus the offset held in
                        // AppConfig.cacheTimestamp, so a corrected offset shifts every signed
                        // request.
                        long timeStamp = System.currentTimeMillis() + AppConfig.cacheTimestamp;
                        jSONObject.put("timeStamp", timeStamp);
                        // The signature is the MD5 hex of the public key, the product id, the same
                        // timestamp sent above and the secret key joined in that order, so the
                        // server can check both the caller and the timestamp.
                        jSONObject.put("sign", Md5Utils.md5Hex("YOUR_PUBLIC_KEYYOUR_PRODUCT_ID" + timeStamp + "YOUR_SECRET_KEY"));
                        String jSONObject2 = jSONObject.toString();
                        HttpURLConnection httpURLConnection = (HttpURLConnection) uRL.openConnection();
                        // Only the connect timeout is set to 20 seconds; reads use the
                        // connection's default and may wait without limit.
                        httpURLConnection.setConnectTimeout(20000);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.connect();
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8");
                        outputStreamWriter.write(jSONObject2);
                        outputStreamWriter.flush();
                        // HttpURLConnection throws here for HTTP error statuses, which sends those
                        // cases to the catch below rather than the code check.
                        InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String message = "";
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine == null) {
                                break;
                            }
                            // Lines are joined without their line breaks, which is harmless for a
                            // JSON body.
                            message = message + readLine;
                        }
                        bufferedReader.close();
                        httpURLConnection.disconnect();
                        JSONObject jSONObject3 = new JSONObject(message);
                        // Success is judged by the "code" field compared as a string; a reply
                        // without "code" or "msg" throws and reports the generic network error.
                        if (jSONObject3.getString("code").equals("200")) {
                            resultCallback.onSuccess(message);
                        } else {
                            resultCallback.onFailed(jSONObject3.getString("msg"));
                        }
                    } catch (Exception exception) {
                        // Every exception, whether from the network or from JSON parsing, is
                        // reported as the same network error string.
                        resultCallback.onFailed(SpeechApi.this.appContext.getString(R.string.network_error));
                    }
                }
            }
        ).start();
    }

    /**
     * token must be a token obtained from requestToken's reply. The callback receives the full
     * response body only after the stream ends, so the whole audio is held in memory.
     */
    public void synthesizeSpeech(DataCallback dataCallback, String text, String speed, String voiceId, String token) {
        new Thread(
            new Runnable() {
                public void run() {
                    try {
                        String.valueOf(System.currentTimeMillis() / 1000);
                        URL uRL = new URL("https://api.talkinggenie.com/aispeech/api/v1/ba/tts");
                        // The body nests two objects: "tts" with the text, voice, text type and
                        // speed, and "audio" with the output format settings, all written as
                        // strings.
                        JSONObject jSONObject = new JSONObject();
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("text", text);
                        jSONObject2.put("voiceId", voiceId);
                        jSONObject2.put("textType", "text");
                        jSONObject2.put("speed", speed);
                        JSONObject jSONObject3 = new JSONObject();
                        // Output is requested as high-quality mono MP3 at 44100 Hz with 2 bytes
                        // per sample.
                        jSONObject3.put("audioType", "mp3");
                        jSONObject3.put("sampleRate", "44100");
                        jSONObject3.put("sampleBytes", "2");
                        jSONObject3.put("channel", "1");
                        jSONObject3.put("mp3Quality", "high");
                        jSONObject.put("tts", jSONObject2);
                        jSONObject.put("audio", jSONObject3);
                        String jSONObject4 = jSONObject.toString();
                        HttpURLConnection httpURLConnection = (HttpURLConnection) uRL.openConnection();
                        httpURLConnection.setConnectTimeout(20000);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        // Authentication for this call is carried only in these two headers; the
                        // body has no signature.
                        httpURLConnection.setRequestProperty("X-AISPEECH-PRODUCT-ID", "YOUR_PRODUCT_ID");
                        httpURLConnection.setRequestProperty("X-AISPEECH-TOKEN", token);
                        httpURLConnection.connect();
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8");
                        outputStreamWriter.write(jSONObject4);
                        outputStreamWriter.flush();
                        InputStream inputStream = httpURLConnection.getInputStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // The body is copied in chunks of up to 1024 bytes into a growing buffer
                        // until read returns -1.
                        byte[] bArr = new byte[1024];
                        while (true) {
                            int read = inputStream.read(bArr);
                            if (read != -1) {
                                byteArrayOutputStream.write(bArr, 0, read);
                            } else {
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                inputStream.close();
                                byteArrayOutputStream.close();
                                // Any body returned with a success status is handed over as audio;
                                // its content type is not checked.
                                dataCallback.onData(byteArray);
                                return;
                            }
                        }
                    } catch (Exception exception) {
                        // HTTP error statuses and I/O failures both end here with the generic
                        // network error string, and onData is not called.
                        dataCallback.onFailed(SpeechApi.this.appContext.getString(R.string.network_error));
                    }
                }
            }
        ).start();
    }
}
