/*
 * Intercepts each request and takes the "a", "c" and "t" values from its URL. When the request has
 * a body, it sends an encrypted copy made by CommandEncryptor, with those values as system, cmd
 * and version. Each value is read with queryParameter first; if that gives empty text, it is cut
 * from the raw URL after its marker up to the next "&". A request without a body goes on
 * unchanged, and the response comes back as received.
 */
package com.galdarex.fishes.api.config;

import lib.log.core.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import lib.util.crypto.cipher.CommandEncryptor;

import text.util.chars.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;

public class CommandEncryptInterceptor implements Interceptor {
    
    private static final String TAG = "DataEncryptInterceptorV9";

    /**
     * Keeps the text before the first "&", so "login&t=2" gives "login"; a null source throws
     * inside the try and yields empty text.
     */
    public String cleanParam(String source) {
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
        Logger.log( "Url path: " + request.url());
        String system = null;
        String version = null;
        String cmd = null;
        // The split finds the marker anywhere in the URL, so a name ending in c, such as "pc=",
        // also counts. For ".../x?a=ios&c=login&t=2", element 1 is "login&t=2", and element 0 is
        // later passed as requestPath.
        String[] cmdString = resultUrl.split("c=");
        String[] versionString = resultUrl.split("v=");
        if (cmdString.length > 1) {
            cmd = request.url().queryParameter("c");
            if (StringUtil.isEmptyText(cmd)) {
                cmd = cleanParam(cmdString[1]);
            }
        }
        // The cleaned "v" value is not used
        if (versionString.length > 1 && StringUtil.isEmptyText(request.url().queryParameter("v"))) {
            cleanParam(versionString[1]);
        }
        String[] systemString = resultUrl.split("a=");
        String[] cmdString2 = resultUrl.split("c=");
        // The version comes from "t", not "v"; a marker absent from the URL leaves its value null
        // when it is passed on.
        String[] versionString2 = resultUrl.split("t=");
        if (systemString.length > 1) {
            system = request.url().queryParameter("a");
            if (StringUtil.isEmptyText(system)) {
                system = cleanParam(systemString[1]);
            }
        }
        if (cmdString2.length > 1) {
            cmd = request.url().queryParameter("c");
            if (StringUtil.isEmptyText(cmd)) {
                cmd = cleanParam(cmdString2[1]);
            }
        }
        if (versionString2.length > 1) {
            version = request.url().queryParameter("t");
            if (StringUtil.isEmptyText(version)) {
                version = cleanParam(versionString2[1]);
            }
        }
        // cmd fills both the cmd and str slots; str only appears in the log.
        Request newRequest = encryptRequest(request, system, cmd, version, cmd, cmdString[0]);
        if (newRequest == null) {
            newRequest = request;
        }
        Logger.log( "cmd: " + cmd + "----" + newRequest.url());
        Response response = chain.proceed(newRequest);
        ResponseBody body = response.body();
        return response;
    }

    // Replaces the request body with its encrypted form; returns null when the request has no body
    private Request encryptRequest(Request request, String system, String cmd, String version, String str, String requestPath) throws IOException {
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
            Logger.log("encrypt  cmd==" + str + " string==" + string);
            encryptedBody = CommandEncryptor.INSTANCE.encrypt(string, cmd, system, version);
            RequestBody newBody = RequestBody.create(contentType, encryptedBody);
            // post makes the rebuilt request a POST whatever its original method, and the original
            // content type is kept.
            return request.newBuilder().post(newBody).build();
        }
        return null;
    }
}
