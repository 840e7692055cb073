package com.galdarex.fishes.api.config;

import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import com.galdarex.fishes.util.CryptoUtil;

import java.io.IOException;

import okio.Buffer;

/**
 * share API 전용 인터셉터.
 *
 * <p>요청 흐름:
 * <ol>
 *   <li>URL 경로에서 cmd 를 뽑는다.</li>
 *   <li>{@link CryptoUtil#encryptWithKeyFile} 로 그 cmd 에 맞는 키로 평문 본문을 암호화한다.
 *       결과가 null 이거나 비어 있으면 예외.</li>
 *   <li>body 를 같은 content type 의 암호문으로 교체 후 체인으로 넘기고 응답을 그대로 돌려준다.</li>
 * </ol>
 */
final class ShareInterceptor implements Interceptor {

    /** share 요청 경로의 프리픽스. 뒤에 cmd 가 온다. */
    private static final String SHARE_PATH_PREFIX = "/share/share/c=";

    /**
     * Every rejection below is raised as an IOException, so callers of the chain see a failed call
     * rather than an unchecked crash.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // 1. Extract the cmd from the URL path  (/share/share/c=<cmd>[&...]).
        String path = originalRequest.url().encodedPath();
        // A request without a body is rejected here, because the body is encrypted below and there
        // is nothing to replace.
        if (!path.startsWith(SHARE_PATH_PREFIX) || originalRequest.body() == null) {
            throw new IOException("Invalid share request");
        }
        // Only the text before the first '&' is the cmd, so "/share/share/c=12&x=1" yields "12".
        String cmd = path.substring(SHARE_PATH_PREFIX.length()).split("&", 2)[0];
        // The cmd selects the key, so anything but digits, including an empty cmd, is refused
        // before any key lookup.
        if (!cmd.matches("[0-9]+")) {
            throw new IOException("Invalid share command");
        }
        // The nanoTime hex suffix only tells apart log lines of concurrent calls with the same
        // cmd.
        String tag = "cmd=" + cmd + " id=" + Long.toHexString(System.nanoTime());

        // 2. Read the plain text body.
        Buffer buffer = new Buffer();
        originalRequest.body().writeTo(buffer);
        // The body is read as UTF-8 whatever charset its content type declares.
        String stringBody = buffer.readUtf8();

        logLine(tag, "REQUEST " + originalRequest.method() + " " + originalRequest.url());
        log(tag, "PARAMS (before encryption)", stringBody);

        // 3. Encrypt the body by fileKey
        String encryptedBody;
        try {
            encryptedBody = CryptoUtil.encryptWithKeyFile(stringBody, cmd);
            // A null or empty result would send an empty body, so it is turned into a failure
            // instead.
            if (encryptedBody == null || encryptedBody.isEmpty()) {
                throw new IOException(
                        "Cannot encrypt share request");
            }
        } catch (IOException e) {
            logLine(tag, "REQUEST ERROR " + e);
            throw e;
        } catch (RuntimeException e) {
            logLine(tag, "REQUEST ERROR " + e);
            throw e;
        }

        // Keep the content type of the original body
        RequestBody requestBody = RequestBody.create(
                originalRequest.body().contentType(), encryptedBody);

        // 4. Replace body
        Request encryptedRequest = originalRequest.newBuilder()
                .post(requestBody)
                .build();

        log(tag, "WIRE BODY contentType=" + requestBody.contentType(), encryptedBody);

        // 5. Call it
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(encryptedRequest);
        } catch (IOException | RuntimeException e) {
            logLine(tag, "REQUEST ERROR " + e);
            throw e;
        }
        // The elapsed time covers only the rest of the chain, not the encryption above.
        long tookMs = (System.nanoTime() - startNs) / 1_000_000L;
        // The response body is not read here.
        logLine(tag, "RESPONSE http=" + response.code() + " " + response.message()
                + " elapsedMs=" + tookMs + " url=" + response.request().url());

        return response;
    }

    // ---- logs (ShareInterceptor only) --------------------------------------------------------

    private static void logLine(String tag, String line) {
        // An empty body string marks a line with no payload.
        log(tag, line, "");
    }

    /**
     * Logging is disabled in this class.
     */
    private static void log(String tag, String label, String body) {
        // no-op
    }

    // ---- share key resolution ----------------------------------------------------------------

    /**
     * Decrypts {@code s} with the key file entry for {@code cmd}.
     */
    private static String decryptParam(String s, String cmd) {
        // The argument order is cmd first, then the ciphertext, unlike encryptWithKeyFile.
        return CryptoUtil.decryptWithKeyFile(cmd, s);
    }
}
