/*
 * Collects a request's inputs in package-private, insertion-ordered maps that classes in this
 * package read directly. LinkedHashMap keeps fields and parts in the order they were added.
 * buildQueryString serialises only the text fields.
 */
package com.baidu.translate.asr.http;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one HttpClient request: text fields (query string, or multipart text parts on
 * POST), file and stream parts for POST, the retry count, and the local path a download is
 * written to.
 */
public class HttpParams {
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, FileParam> files = new LinkedHashMap<>();
    final Map<String, StreamPart> streams = new LinkedHashMap<>();
    /**
     * Target file of a download; empty means the body is read as text.
     */
    String url;
    private int retryCount = 1;

    public HttpParams() {
    }

    /**
     * The entries are copied, so later changes to the given map do not reach this request. Null
     * leaves the fields empty.
     */
    public HttpParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * "k1=v1&k2=v2" with URL-encoded values; fields whose value is null are left out.
     */
    public String buildQueryString() {
        // Example: {a: "x y", b: null, c: "1"} gives "a=x+y&c=1".
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes before every written field except the first, so a skipped null
            // leaves no stray &.
            if (builder.length() != 0) {
                builder.append('&');
            }
            // Only values are encoded; keys are appended as given.
            builder.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * Uses form URL encoding, so a space becomes + and non-ASCII text becomes %XX escapes of its
     * UTF-8 bytes.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * A file part; HttpClient writes mimeType as the part's filename and name as its Content-Type.
     */
    public static class FileParam {
        public File file;
        public String mimeType;
        public String name;
    }

    /**
     * A stream part; closeOnFinish hands the stream to HttpClient, which closes it once written.
     */
    public static class StreamPart {
        public InputStream stream;
        public String name;
        public String fileName;
        public boolean closeOnFinish;
    }
}
