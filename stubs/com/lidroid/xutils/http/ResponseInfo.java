/* Stand-in for com.lidroid.xutils.http.ResponseInfo (xUtils 2, not served by Maven Central): the result of a request. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
