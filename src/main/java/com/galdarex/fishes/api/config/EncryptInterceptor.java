/*
 * Logs a command value taken from each outgoing request's URL, then forwards the request and
 * returns the server's response as received. The command comes from the "c" query parameter, or
 * else from the text after "c=" up to the next "&". Two private helpers also rework bodies:
 * encryptRequest reads the request text in its charset, encrypts it through CryptoUtil when the
 * URL contains ApiConfig.bizUrl, and rebuilds the request around the result. decryptResponse
 * buffers a successful response body and rewraps the same text in a fresh body.
 */
package com.galdarex.fishes.api.config;

import lib.log.core.Logger;
import text.util.chars.StringUtil;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.ResponseBody;

import com.galdarex.fishes.util.CryptoUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Extracts and logs the cmd of each request, then passes the request through unchanged.
 */
public class EncryptInterceptor implements Interceptor {
    private static final String TAG = "DataEncryptInterceptor";

    // Encrypt the request body for peiyinBizUrl requests, keeping its content type
    private Request encryptRequest(Request original, String cmd, String url) throws IOException {
        RequestBody oldBody = original.body();
        // With no body, null is returned, not the original request, so a caller must handle null.
        if (oldBody == null) {
            return null;
        }

        // 3. Read original plain text body
        Buffer buffer = new Buffer();
        oldBody.writeTo(buffer);
        // Defaults to UTF-8 unless the content type carries its own charset parameter.
        Charset charset = Charset.forName("UTF-8");
        MediaType oldContentType = oldBody.contentType();
        if (oldContentType != null) charset = oldContentType.charset(charset);
        String originalJson = buffer.readString(charset);
        Logger.log("" + "encrypt" + "  cmd==" + cmd + " string==" + originalJson);
        // Only URLs containing bizUrl are encrypted; others are rebuilt with the same plain text.
        if (url.contains(ApiConfig.bizUrl)) {
            originalJson = CryptoUtil.encryptWithSqxKey(originalJson, cmd);
        }

        // The rebuilt request is always a POST, whatever the original method, and keeps the old
        // content type.
        Logger.log("" + "encrypt" + "  encryptStr==" + originalJson);

        // 4. Build new request body
        RequestBody newBody = RequestBody.create(oldContentType, originalJson);

        // 5. Build new request: replace body
        return original.newBuilder()
                .post(newBody)
                .build();
    }

    /**
     * Responses that are not 2xx are returned untouched.
     */
    private Response decryptResponse(Response response, String cmd, String url) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();

            BufferedSource source = responseBody.source();
            // Pulls the whole body into the source's buffer so it can be read as one string.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            // Unlike encryptRequest, the fallback here is the platform default charset, not UTF-8.
            Charset charset = Charset.defaultCharset();
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }

            // Reads from a clone so the source buffer itself is not drained.
            String responseString = buffer.clone().readString(charset);
            Logger.log("decrypt  cmd11==" + cmd + "    decryptStr==" + responseString);

            String decryptStr = responseString;

            Logger.log("cmd22==" + cmd + "  decryptStr==" + decryptStr);

            if (decryptStr != null) {
                // 创建新的 ResponseBody
                ResponseBody newBody = ResponseBody.create(contentType, decryptStr);
                // 构建新的 Response
                response = response.newBuilder()
                        .body(newBody)
                        .build();
            } else {
                // 创建新的 ResponseBody
                ResponseBody newBody = ResponseBody.create(contentType, responseString);
                // 构建新的 Response
                response = response.newBuilder()
                        .body(newBody)
                        .build();
            }

        }

        return response;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        //1. Get original request
        Request request = chain.request();

        // 2. Extract cmd from URL path
        String url = request.url().toString();
        Logger.log("Url path: " + request.url());

        String cmd = null;
        // For ".../x/c=12&y=1" with no "c" query parameter, queryParameter gives null, so
        // stripParams("12&y=1") yields "12".
        String[] urlSplit = url.split("c=");
        if (urlSplit.length > 1) {
            cmd = request.url().queryParameter("c");
            if (StringUtil.isEmpty(cmd)) {
                cmd = stripParams(urlSplit[1]);
            }
        }
        // cmd stays null when the URL has no "c=".
        Logger.log("cmd: " + cmd);

        //3. Send request to server
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();

        //4.return response
        return response;
    }

    /**
     * Returns the text before the first "&", or the whole string if there is none; a null input
     * lands in the catch and yields "".
     */
    public String stripParams(String urlPath) {
        try {
            return urlPath.split("&")[0];
        } catch (Exception e) {
            return "";
        }
    }
}
