package com.galdarex.fishes.api.config;

import ILiL.LiLl1L.Llu4e28iiL.LIl1Lu4e28.LliL;

import LiliIlll.LIl1Lu4e28;
import LiliIlll.Lu4e28u4e28lIIu4e28II;
import LiliIlll.iiI1;
import LiliIlll.liii1u4e28iu4e28i;
import LiliIlll.u4e28IiL;
import LiliIlll.u4e28u4e28L1;

import com.galdarex.fishes.util.CryptoUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Extracts and logs the cmd of each request, then passes the request through unchanged.
 */
public class EncryptInterceptor implements u4e28IiL {
    private static final String TAG = "DataEncryptInterceptor";

    // Encrypt the request body for peiyinBizUrl requests, keeping its content type
    private iiI1 encryptRequest(iiI1 original, String cmd, String url) throws IOException {
        // A body-less request gives null rather than the original, so callers must handle null.
        LIl1Lu4e28 oldBody = original.iiLl丨11LI();
        if (oldBody == null) {
            return null;
        }

        // 3. Read original plain text body
        Buffer buffer = new Buffer();
        oldBody.writeTo(buffer);
        Charset charset = Charset.forName("UTF-8");
        Lu4e28u4e28lIIu4e28II oldContentType = oldBody.contentType();
        // The declared charset wins; UTF-8 is only the fallback when no content type is given.
        if (oldContentType != null) charset = oldContentType.LliL(charset);
        String originalJson = buffer.readString(charset);
        ILiL.u4e28lLlLI.iiLlu4e2811LI.iiLlu4e2811LI.iiIlLlIIl("" + "encrypt" + "  cmd==" + cmd + " string==" + originalJson);
        // Only URLs containing peiyinBizUrl are encrypted; others keep their plain body, rebuilt
        // with the same content type.
        if (url.contains(ApiConfig.peiyinBizUrl)) {
            originalJson = CryptoUtil.encryptWithSqxKey(originalJson, cmd);
        }

        ILiL.u4e28lLlLI.iiLlu4e2811LI.iiLlu4e2811LI.iiIlLlIIl("" + "encrypt" + "  encryptStr==" + originalJson);

        // 4. Build new request body
        LIl1Lu4e28 newBody = LIl1Lu4e28.create(oldContentType, originalJson);

        // 5. Build new request: replace body
        return original.LiLl1L()
                .I丨L1I(newBody)
                .LliL();
    }

    /**
     * Only successful responses are rebuilt; others are returned as they came.
     */
    private liii1u4e28iu4e28i decryptResponse(liii1u4e28iu4e28i response, String cmd, String url) throws IOException {
        if (response.丨L()) {
            u4e28u4e28L1 responseBody = response.iiLl丨11LI();

            BufferedSource source = responseBody.source();
            // Buffering the whole body lets it be read without consuming the stream the caller
            // will use.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            // Unlike the request side, the fallback here is the platform default charset, not
            // UTF-8.
            Charset charset = Charset.defaultCharset();
            Lu4e28u4e28lIIu4e28II contentType = responseBody.contentType();
            if (contentType != null) {
                charset = contentType.LliL(charset);
            }

            // Reading a clone leaves the buffered bytes in place.
            String responseString = buffer.clone().readString(charset);
            ILiL.u4e28lLlLI.iiLlu4e2811LI.iiLlu4e2811LI.iiIlLlIIl("decrypt  cmd11==" + cmd + "    decryptStr==" + responseString);

            // No decryption is applied, so decryptStr always equals responseString and both
            // branches build the same body.
            String decryptStr = responseString;

            ILiL.u4e28lLlLI.iiLlu4e2811LI.iiLlu4e2811LI.iiIlLlIIl("cmd22==" + cmd + "  decryptStr==" + decryptStr);

            if (decryptStr != null) {
                // 创建新的 ResponseBody
                u4e28u4e28L1 newBody = u4e28u4e28L1.create(contentType, decryptStr);
                // 构建新的 Response
                response = response.il()
                        .LliL(newBody)
                        .l丨();
            } else {
                // 创建新的 ResponseBody
                u4e28u4e28L1 newBody = u4e28u4e28L1.create(contentType, responseString);
                // 构建新的 Response
                response = response.il()
                        .LliL(newBody)
                        .l丨();
            }

        }

        return response;
    }

    /**
     * Neither encryptRequest nor decryptResponse is called here, so requests and responses pass
     * through unchanged.
     */
    @Override
    public liii1u4e28iu4e28i intercept(u4e28IiL.iiLlu4e2811LI chain) throws IOException {

        //1. Get original request
        iiI1 request = chain.l丨();

        // 2. Extract cmd from URL path
        String url = request.iiIlLlIIl().toString();
        ILiL.u4e28lLlLI.iiLlu4e2811LI.iiLlu4e2811LI.iiIlLlIIl("Url path: " + request.iiIlLlIIl());

        String cmd = null;
        // Splitting on "c=" also matches inside other names such as "abc=", so a cmd can be found
        // from the wrong parameter.
        String[] urlSplit = url.split("c=");
        if (urlSplit.length > 1) {
            // The query parameter "c" is preferred; the raw text after "c=" is used only when that
            // check on it holds.
            cmd = request.iiIlLlIIl().丨丨L1("c");
            if (LliL.lIiL1I丨II(cmd)) {
                cmd = stripParams(urlSplit[1]);
            }
        }
        // cmd stays null when the URL has no "c=", which is only logged.
        ILiL.u4e28lLlLI.iiLlu4e2811LI.iiLlu4e2811LI.iiIlLlIIl("cmd: " + cmd);

        //3. Send request to server
        liii1u4e28iu4e28i response = chain.ilL1lLl丨(request);
        u4e28u4e28L1 responseBody = response.iiLl丨11LI();

        //4.return response
        return response;
    }

    /**
     * For "12&x=1" this returns "12"; an input with no '&' comes back whole.
     */
    public String stripParams(String urlPath) {
        try {
            return urlPath.split("&")[0];
        } catch (Exception e) {
            return "";
        }
    }
}
