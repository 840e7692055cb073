/*
 * Copies every entry of the headers map onto each outgoing request before passing it on; with a
 * null or empty map the request goes on as it was.
 */
package com.galdarex.fishes.api.config;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class HeaderInterceptor implements Interceptor {

    private Map<String, String> headers;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (headers != null && headers.size() > 0) {
            Set<String> keys = headers.keySet();
            for (String headerKey : keys) {
                // addHeader keeps any value already present under that name and adds another.
                builder.addHeader(headerKey, headers.get(headerKey)).build();
            }
        }
        return chain.proceed(builder.build());
    }
}
