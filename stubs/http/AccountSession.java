/*
 * Stand-in for http.AccountSession, the entry class that the request library (which no registry serves)
 * generates from the app's @Domain/@DefaultDomain fields. A path that is not a full http(s) URL is put
 * after the @DefaultDomain host, ApiConfig.defaultBizUrl, read when the request is made.
 */
package http;

import com.galdarex.fishes.api.config.ApiConfig;

public final class AccountSession {
    private AccountSession() {
    }

    /** A request to url; POST unless get() is called. */
    public static RequestBuilder request(String url) {
        return new RequestBuilder(resolve(url));
    }

    /** A POST to url. */
    public static CancelableCall post(String url) {
        return new CancelableCall(resolve(url));
    }

    static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        String host = ApiConfig.defaultBizUrl;
        if (host.endsWith("/") && url.startsWith("/")) return host + url.substring(1);
        if (!host.endsWith("/") && !url.startsWith("/")) return host + "/" + url;
        return host + url;
    }
}
