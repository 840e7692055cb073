/*
 * Stand-in for com.fenvero.jni.curl.RequestManager (the maker's native HTTP client native_net, which can't
 * be had). postJson* POST the body as JSON to url + endpoint, with params as query parameters, and send
 * what CryptographicUtils' native functions were given as headers: X-Device-Id, X-Df, User-Agent, X-User-Id
 * and X-Token (each only when set). timeout is the whole call's limit in seconds, connectTimeout (when above
 * 0) the connection's. The callback runs on the main thread: success with the reply text for a 2xx reply,
 * fail with the HTTP status otherwise, or -1 when no reply came. A CA bundle at the cert path, when the file
 * exists, replaces the system's certificate authorities. A request with no URL is a command (CommandRoute).
 */
package com.fenvero.jni.curl;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RequestManager {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpManager manager;
    private String certPath;

    RequestManager(HttpManager manager) {
        this.manager = manager;
    }

    public void setCertPath(String certPath) {
        this.certPath = certPath;
    }

    public void postJson(int timeout, String url, Map<String, String> params, String endpoint, String body,
                         HttpCallback callback) {
        send(timeout, 0, url, params, endpoint, body, callback);
    }

    public void postJson2(int timeout, int connectTimeout, String url, Map<String, String> params, String endpoint,
                          String body, HttpCallback callback) {
        send(timeout, connectTimeout, url, params, endpoint, body, callback);
    }

    public void postJson3(int timeout, int connectTimeout, String url, Map<String, String> params, String endpoint,
                          String body, HttpCallback callback) {
        send(timeout, connectTimeout, url, params, endpoint, body, callback);
    }

    private void send(int timeout, int connectTimeout, String url, Map<String, String> params, String endpoint,
                      String body, final HttpCallback callback) {
        Request request;
        OkHttpClient client;
        try {
            if (CommandRoute.isCommand(url, endpoint)) {
                request = CommandRoute.request(body, endpoint);
                client = CommandRoute.client();
            } else {
            HttpUrl.Builder target = HttpUrl.get((url != null ? url : "") + (endpoint != null ? endpoint : "")).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    target.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            Request.Builder builder = new Request.Builder().url(target.build())
                    .post(RequestBody.create(body != null ? body : "", JSON));
            header(builder, "X-Device-Id", "deviceId");
            header(builder, "X-Df", "df");
            header(builder, "User-Agent", "ua");
            header(builder, "X-User-Id", "userId");
            header(builder, "X-Token", "token");
            request = builder.build();
            client = client(timeout, connectTimeout);
            }
        } catch (IllegalArgumentException | IOException | GeneralSecurityException e) {
            deliverFailure(callback, -1);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callback, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String text;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    deliverFailure(callback, -1);
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverFailure(callback, code);
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(text);
                    }
                });
            }
        });
    }

    private static void header(Request.Builder builder, String header, String name) {
        String value = NativeValues.get(name);
        if (value != null && !value.isEmpty()) builder.header(header, value);
    }

    private OkHttpClient client(int timeout, int connectTimeout) throws IOException, GeneralSecurityException {
        OkHttpClient.Builder builder = manager.client().newBuilder();
        if (timeout > 0) builder.callTimeout(timeout, TimeUnit.SECONDS);
        if (connectTimeout > 0) builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        File bundle = certPath != null ? new File(certPath) : null;
        if (bundle != null && bundle.isFile()) {
            X509TrustManager trustManager = trustManager(bundle);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(context.getSocketFactory(), trustManager);
        }
        return builder.build();
    }

    private static X509TrustManager trustManager(File bundle) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        try (InputStream in = new FileInputStream(bundle)) {
            int index = 0;
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                store.setCertificateEntry("ca" + index++, certificate);
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    private static void deliverFailure(final HttpCallback callback, final int code) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.fail(code);
            }
        });
    }
}
