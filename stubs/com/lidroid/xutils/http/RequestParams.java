/* Stand-in for com.lidroid.xutils.http.RequestParams (xUtils 2, not served by Maven Central): extra request parameters; callers pass none. */
package com.lidroid.xutils.http;

public class RequestParams {
}
