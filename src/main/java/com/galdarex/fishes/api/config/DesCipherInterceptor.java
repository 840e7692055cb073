/*
 * Forwards every request unchanged, only logging its URL and the "c" value cut from it. Alongside
 * it sit helpers: decrypt runs DES over Base64 text with a key from buildKey, which mixes a digit
 * string with characters of the device's signatureSha1. decryptResponse reads a successful body as
 * text and rebuilds it, and encryptRequest picks a CryptoUtil method by the request URL.
 */
package com.galdarex.fishes.api.config;

import lib.log.core.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.util.Base64;

import com.galdarex.fishes.DeviceInfo;
import com.galdarex.fishes.util.CryptoUtil;

import text.util.chars.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okio.Buffer;
import okio.BufferedSource;

public class DesCipherInterceptor implements Interceptor {
    private static final String TAG = "DataEncryptInterceptor";

    /**
     * Mode 2 is Cipher.DECRYPT_MODE and flag 0 is Base64.DEFAULT. DESKeySpec uses the first 8
     * bytes of the key and rejects shorter ones, so with single-byte characters the signature
     * needs at least 4 digits. Any failure, such as bad Base64, a short key or a non-digit
     * signature, returns null.
     */
    public static String decrypt(String data, String signature) {
        try {
            String hashKey = buildKey(signature);
            DESKeySpec dks = new DESKeySpec(hashKey.getBytes());
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(2, secretKey);
            return new String(cipher.doFinal(Base64.decode(data, 0)));
        } catch (Exception e) {
            return null;
        }
    }

    private Response decryptResponse(Response response, String system, String version) throws IOException {
        ResponseBody decryptedResponseBody;
        // Only successful (2xx) responses are rebuilt; others are returned as they came.
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            BufferedSource source = body.source();
            // Asks for the whole body to be buffered; the clone below reads a copy, so the source
            // buffer keeps its bytes.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            // Unlike the request side, this falls back to the platform default charset when the
            // content type names none.
            Charset defaultCharset = Charset.defaultCharset();
            MediaType contentType = body.contentType();
            if (contentType != null) {
                defaultCharset = contentType.charset(defaultCharset);
            }
            String responseBody = buffer.clone().readString(defaultCharset);
            Logger.log("decrypt  cmd11==" + system + "    decryptStr==" + responseBody);
            
            Logger.log("cmd22==" + system + "  decryptStr==" + responseBody);
            if (responseBody != null) {
                // The new body holds the same text that was read, with the original content type.
                decryptedResponseBody = ResponseBody.create(contentType, responseBody);
            }else{
                decryptedResponseBody = ResponseBody.create(contentType, responseBody);
            }
            response = response.newBuilder()
                    .body(decryptedResponseBody)
                    .build();
        }
        return response;
    }

    // Appends, for each digit of the signature, the character at that index of DeviceInfo's signatureSha1
    public static String buildKey(String signature) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(signature);
        String paramValue = DeviceInfo.getInstance().signatureSha1;
        // Every character must be a digit and a valid index into signatureSha1, or parsing or
        // substring throws. For "407" the key is "407" followed by the characters at indexes 4, 0
        // and 7.
        for (char parseInt : signature.toCharArray()) {
            int postion = Integer.parseInt(String.valueOf(parseInt));
            buffer.append(paramValue.substring(postion, postion + 1));
        }
        return buffer.toString();
    }

    /**
     * Returns the text before the first "&", so "home&a=1" gives "home"; a null source yields
     * empty text.
     */
    public String cleanUrlValue(String source) {
        try {
            return source.split("&")[0];
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String resultUrl = request.url().toString();
        Logger.log("Url path: " + request.url());
        String cmd = null;
        String[] cmdString = resultUrl.split("c=");
        if (cmdString.length > 1) {
            cmd = request.url().queryParameter("c");
            if (StringUtil.isEmptyText(cmd)) {
                cmd = cleanUrlValue(cmdString[1]);
            }
        }
        Logger.log("cmd: " + cmd);
        // The request goes out as received; cmd is used only in the log above.
        Response response = chain.proceed(request);
        ResponseBody body = response.body();
        return response;
    }

    // Picks the encryption by the request URL; other URLs keep the plain body
    private Request encryptRequest(Request request, String cmd, String requestPath) throws IOException {
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            Charset forName = Charset.forName("UTF-8");
            MediaType contentType = body.contentType();
            Charset charset;
            if (contentType != null) {
                charset = contentType.charset(forName);
            } else {
                charset = forName;
            }
            String string = buffer.readString(charset);
            String encryptedBody;
            Logger.log("encrypt  cmd==" + cmd + " string==" + string);
            // The bizUrl test comes first, so a URL matching several bases takes this branch.
            // Within it, "/api/api.php" selects the key-file method and any other path the Sqx
            // key.
            if (requestPath.contains(ApiConfig.bizUrl)) {
                if (requestPath.contains("/api/api.php")) {
                    encryptedBody = CryptoUtil.encryptWithKeyFile(string,cmd);
                } else {
                    encryptedBody = CryptoUtil.encryptWithSqxKey(string,cmd);
                }
            }else if(requestPath.contains(ApiConfig.ttsUrl)||requestPath.contains(ApiConfig.tweetUrl)||requestPath.contains(ApiConfig.shareUrl)){
                // "share/share" is tested before "tuiwen/tts", and any other path under these
                // bases uses encryptWithMyKey.
                if(requestPath.contains("share/share")){
                    encryptedBody = CryptoUtil.encryptWithKeyFile(string,cmd);
                }else if(requestPath.contains("tuiwen/tts")){
                    encryptedBody = CryptoUtil.encryptWithSqxKey(string,cmd);
                }else{
                    encryptedBody = CryptoUtil.encryptWithMyKey(string,cmd);
                }
            }else {
                encryptedBody = string;
            }
            Logger.log("encrypt  encryptStr==" + encryptedBody);
            RequestBody newBody = RequestBody.create(contentType, encryptedBody);
            // post turns the request into a POST whatever its method; null is returned below when
            // there is no body.
            return request.newBuilder().post(newBody).build();
        }
        return null;
    }
}
