/*
 * Plain holder of one request's outcome. A request counts as successful only when there is no
 * error and the status is 2xx.
 */
package com.baidu.translate.asr.http;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Result of one HttpClient request: status, headers, and either the text body or the downloaded
 * file; error holds the exception that ended the request, if any.
 */
public class HttpResponse2 {
    public int statusCode;
    public Map<String, List<String>> headers;
    public String body;
    public File file;
    public Exception error;

    public static boolean isSuccessCode(int statusCode) {
        // Example: 200 and 204 are success; 199 and 300 are not.
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isSuccess() {
        return error == null && isSuccessCode(statusCode);
    }
}
