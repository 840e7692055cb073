/* Stand-in for com.fenvero.jni.curl.HttpCallback (the maker's native HTTP client native_net, which can't be had). */
package com.fenvero.jni.curl;

public interface HttpCallback {
    void success(String result);

    /** The HTTP status of a refused request, or -1 when no reply came. */
    void fail(int statusCode);

    void progress(float progress);
}
