/*
 * Stand-in for com.fenvero.jni.curl.HttpManager (the maker's native HTTP client native_net, which can't be
 * had): holds the okhttp client that its RequestManagers send through, with at most the given number of
 * requests running at once.
 */
package com.fenvero.jni.curl;

import android.content.Context;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public final class HttpManager {
    public static final HttpManager INSTANCE = new HttpManager();

    private volatile OkHttpClient client;

    private HttpManager() {
    }

    public synchronized void Init(int threadCount, Context context) {
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(Math.max(1, threadCount));
        dispatcher.setMaxRequestsPerHost(Math.max(1, threadCount));
        client = new OkHttpClient.Builder().dispatcher(dispatcher).build();
    }

    /** Cancels what is running; managers made before keep working on a fresh client. */
    public synchronized void Uninit() {
        if (client != null) client.dispatcher().cancelAll();
        client = null;
    }

    public RequestManager getRequest() {
        return new RequestManager(this);
    }

    synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }
}
