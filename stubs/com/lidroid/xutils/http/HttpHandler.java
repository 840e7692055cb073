/* Stand-in for com.lidroid.xutils.http.HttpHandler (xUtils 2, not served by Maven Central): a running download that can be cancelled (no call when the URL was bad). */
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler {
    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        if (call != null) call.cancel();
    }
}
