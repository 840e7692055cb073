/*
 * Sends HTTP requests with HttpURLConnection and packs each result into an HttpResponse2, either
 * as a text body or as a file written to disk. The public entry fetch picks a download path from a
 * cache directory plus an MD5 key of the URL and parameters. It then calls requestWithRetry, which
 * checks connectivity and repeats doRequest until one attempt succeeds or the last attempt fails.
 * doRequest appends query parameters for non-POST calls, or writes a multipart form body built by
 * the add*Part helpers for POST. The instance field cancelled is shared with the download loop and
 * is reset once it stops a download.
 */
package com.baidu.translate.asr.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fenvero.common.text.Md5Utils;
import com.baidu.translate.asr.util.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpClient {
    /**
     * Multipart framing pieces: each part is BOUNDARY_START, its headers, a blank CRLF line, the
     * body and a closing CRLF, and BOUNDARY_END ends the whole body.
     */
    private static final byte[] CRLF = "\r\n".getBytes();
    /**
     * The boundary token here and in BOUNDARY_END must match the one declared in the Content-Type
     * header set in doRequest, or the server cannot split the parts.
     */
    private static final byte[] BOUNDARY_START = "--cuoccWSm4QGJ5zqhaidSyV44Fhhn15ar\r\n".getBytes();
    private static final byte[] BOUNDARY_END = "--cuoccWSm4QGJ5zqhaidSyV44Fhhn15ar--\r\n".getBytes();
    private static final byte[] BINARY_HEADER = "Content-Transfer-Encoding: binary\r\n".getBytes();
    /**
     * Checked on each chunk of a file download; once true the copy loop stops, the response gets
     * status 410 and the flag is cleared for the next request.
     */
    private boolean cancelled;

    /**
     * Errors are printed and swallowed so a failed flush does not abort response handling.
     */
    private static void flushStream(OutputStream os) {
        if (os != null) {
            try {
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeQuietly(Closeable closeStream) {
        if (closeStream != null) {
            try {
                closeStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回网络是否可用.
     * context 为 null 时视为可用
     *
     * @param context context
     * @return 网络是否可用
     */
    private static boolean isNetworkAvailable(Context context) {
        // A null context skips the check, so callers without one still attempt the request.
        if (context == null) {
            return true;
        }
        NetworkInfo info = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                info = manager.getActiveNetworkInfo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when an active network exists and reports connected; a thrown exception leaves
        // info null and so yields false.
        return !(info == null || !info.isConnected());
    }

    private static byte[] contentTypeHeader(String contentType) {
        return ("Content-Type: " + mimeOrDefault(contentType) + "\r\n").getBytes();
    }

    private static byte[] fileDispositionHeader(String key, String value) {
        return ("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + value + "\"\r\n").getBytes();
    }

    private static void addFilePart(OutputStream os, String key, HttpParams.FileParam fileParam) {
        File value = fileParam.file;
        // A missing or nonexistent file writes nothing, so that key is left out of the form
        // entirely.
        if (value == null || !value.exists()) {
            return;
        }
        try {
            os.write(BOUNDARY_START);
            os.write(fileDispositionHeader(key, fileParam.mimeType));
            os.write(contentTypeHeader(fileParam.name));
            os.write(BINARY_HEADER);
            os.write(CRLF);
            FileInputStream input = new FileInputStream(value);
            byte[] buffer = new byte[4096]; // 4K buffer
            // Copies the file in 4096-byte chunks straight into the request stream, so the whole
            // file is never held in memory.
            for (int len; (len = input.read(buffer)) != -1; ) {
                os.write(buffer, 0, len);
            }
            os.write(CRLF);
            closeQuietly(input);
        } catch (IOException e) {
            Log.e("HttpClient", "addPart ByteArrayOutputStream exception", e);
        }
    }

    private static byte[] textDispositionHeader(String key) {
        return ("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes();
    }

    private static void addTextPart(OutputStream os, String key, String text) {
        try {
            os.write(BOUNDARY_START);
            os.write(textDispositionHeader(key));
            os.write(contentTypeHeader("text/plain"));
            os.write(BINARY_HEADER);
            os.write(CRLF);
            // A null value still produces a part, with an empty body.
            if (text != null) {
                try {
                    // The value is encoded as UTF-8, while the header lines use the platform
                    // default charset of getBytes.
                    os.write(text.getBytes("utf-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            os.write(CRLF);
        } catch (IOException e) {
            Log.e("HttpClient", "addPart ByteArrayOutputStream exception", e);
        }
    }

    private static String cacheDirectory(Context context) {
        // Without a context the fixed folder under external storage is used.
        if (context == null) {
            return Environment.getExternalStorageDirectory().getPath() + "/baidu/translate/cache";
        }

        String dir;
        // With external storage mounted, the app-specific folder under Android/data is chosen;
        // otherwise the internal cache directory is used. Both results end with a slash.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory().getPath()
                    + "/Android/data/" + context.getPackageName() + "/";
        } else {
            dir = context.getCacheDir().getAbsolutePath() + "/";
        }
        return dir;
    }

    private static String mimeOrDefault(String mimeType) {
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    private static void addBinaryPart(OutputStream os, String key, HttpParams.StreamPart streamPart) {
        InputStream input = streamPart.stream;
        // A null stream adds no part.
        if (input == null) {
            return;
        }
        try {
            os.write(BOUNDARY_START);
            // An empty name gives a plain form-field disposition; otherwise name is sent as the
            // filename attribute.
            if (TextUtils.isEmpty(streamPart.name)) {
                os.write(textDispositionHeader(key));
            } else {
                os.write(fileDispositionHeader(key, streamPart.name));
            }
            os.write(contentTypeHeader(streamPart.fileName));
            os.write(BINARY_HEADER);
            os.write(CRLF);
            byte[] buffer = new byte[4096]; // 4K buffer
            for (int len; (len = input.read(buffer)) != -1; ) {
                os.write(buffer, 0, len);
            }
            os.write(CRLF);
            // Closed only when closeOnFinish is set; otherwise the caller keeps ownership of the
            // stream.
            if (streamPart.closeOnFinish) {
                closeQuietly(input);
            }
        } catch (IOException e) {
            Log.e("HttpClient", "addPart ByteArrayOutputStream exception", e);
        }
    }

    private HttpResponse2 requestWithRetry(Context context, String url, HttpParams params, String method) {
        // Defaults to a single attempt when params is null.
        int retry = 1;
        // With no connection the request is not sent, and a response with status 408 is returned
        // instead.
        if (context != null && !isNetworkAvailable(context)) {
            HttpResponse2 response = new HttpResponse2();
            // 无网络
            response.statusCode = 408;
            return response;
        }
        if (params != null) {
            retry = params.getRetryCount();
        }
        // Attempts run back to back with no delay, returning the first success or else the failed
        // response of the last attempt. If the retry count is zero or less, the loop does not run
        // and null is returned.
        for (int i = 0; i < retry; i++) {
            HttpResponse2 response = doRequest(url, params, method);
            if (response.isSuccess()) {
                return response;
            }
            if (i == (retry - 1)) {
                return response;
            }
        }
        return null;
    }

    public static String buildUrl(String url, HttpParams params) {
        if (params == null) {
            return url;
        }
        String queryString = params.buildQueryString();
        if (TextUtils.isEmpty(queryString)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + queryString;
    }

    private HttpResponse2 doRequest(String url, HttpParams params, String method) {
        HttpResponse2 response = new HttpResponse2();
        try {
            // For POST the parameters go into the multipart body, so only other methods carry them
            // in the URL.
            if (!"POST".equals(method)) {
                url = buildUrl(url, params);
            }

            Logger.info("HttpClient", "URL: " + url);

            URL urlOfString = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) urlOfString.openConnection();
            // Only a 5000 ms connect timeout is set; reading the response has no timeout here.
            httpConn.setConnectTimeout(5000);
            // 表单提交
            if (params != null && "POST".equals(method)) {
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Connection", "Keep-Alive");
                httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=cuoccWSm4QGJ5zqhaidSyV44Fhhn15ar");
                final DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
                // Text fields are written first, then files, then streams, each as its own part;
                // the order within each group follows the map's iteration order.
                for (String key : params.params.keySet()) {
                    addTextPart(out, key, params.params.get(key));
                }

                Map<String, HttpParams.FileParam> files = params.files;
                for (String key : files.keySet()) {
                    addFilePart(out, key, files.get(key));
                }

                Map<String, HttpParams.StreamPart> streamParts = params.streams;
                for (String key : streamParts.keySet()) {
                    addBinaryPart(out, key, streamParts.get(key));
                }
                // The closing boundary must come after all parts, and the stream is flushed and
                // closed before the response code is read.
                out.write(BOUNDARY_END);
                flushStream(out);
                closeQuietly(out);
            } else {
                httpConn.setRequestMethod(TextUtils.isEmpty(method) ? "GET" : method);
            }
            final int statusCode = httpConn.getResponseCode();
            response.statusCode = statusCode;
            Map<String, List<String>> headers = httpConn.getHeaderFields();
            response.headers = headers;
            // Holds the Content-Length header value, or -1 when the server does not send one; it
            // is used only for logging.
            final long fileLength = httpConn.getContentLength();
            if (fileLength > 0) {
                Logger.info("HttpClient", "下载文件大小:" + fileLength);
            }

            if (HttpResponse2.isSuccessCode(statusCode)) {
                InputStream iStream = httpConn.getInputStream();
                long total = 0;

                // 下载文件
                final String path = params == null ? null : params.url;
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // Data goes to a sibling .tmp file first and is renamed to the target at the
                    // end, so the target path is not written while data is still arriving.
                    File tmpFile = new File(file.getParent(), file.getName() + ".tmp");
                    // An existing target is deleted up front; otherwise its parent folders are
                    // created if missing.
                    if (file.exists()) {
                        file.delete();
                    } else {
                        File parent = file.getParentFile();
                        if (!parent.exists()) {
                            parent.mkdirs();
                        }
                    }
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    FileOutputStream out = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[4096]; // 4K buffer
                    int len;
                    while ((len = iStream.read(buffer)) != -1 && !cancelled) {
                        out.write(buffer, 0, len);
                        total += len;
                        // Logs percent done: with fileLength 8192, the first 4096-byte chunk gives
                        // total*100/8192 = 50. A zero length is replaced by -1 to avoid dividing
                        // by zero, so the value then goes negative, as it also does when the
                        // length is unknown (-1).
                        Logger.info("HttpClient", "正在下载：" + (total * 100 / (fileLength == 0 ? -1 : fileLength)));
                    }

                    flushStream(out);
                    closeQuietly(out);
                    // A stopped download is reported as status 410 and its partial temp file is
                    // removed.
                    if (cancelled) {
                        cancelled = false;
                        // 已取消
                        response.statusCode = 410;
                        tmpFile.delete();
                    }
                    tmpFile.renameTo(file);
                    response.file = file;
                } else {
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(iStream));
                    StringBuilder responseStrBuilder = new StringBuilder();
                    String inputStr;
                    // readLine drops line terminators, so a multi-line body is joined into one
                    // line.
                    while ((inputStr = bufferReader.readLine()) != null) {
                        responseStrBuilder.append(inputStr);
                    }
                    response.body = responseStrBuilder.toString();
                    closeQuietly(bufferReader);
                }

                closeQuietly(iStream);
            } else {
                Logger.info("HttpClient", "网络异常 statusCode:" + statusCode);
            }

            httpConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            response.error = e;
        }

        return response;
    }

    /**
     * Builds a cache key rather than a URL: the MD5 of the address plus its stable query
     * parameters.
     */
    public static String buildSignedUrl(String url, HttpParams params) {
        if (params == null) {
            // With no params only the bare URL is hashed. That differs from an empty params
            // object, where a trailing ? or & is appended before hashing.
            return Md5Utils.md5(url);
        }
        StringBuilder builder = new StringBuilder();
        int j = 0;
        for (String key : params.params.keySet()) {
            // 参数中添加的值为null时，不要加到缓存key中
            String value = params.params.get(key);
            // Null values and the per-request fields timestamp, sign, netmean and salt are
            // skipped, so repeated requests for the same content map to the same key.
            if (value == null || "timestamp".equals(key) || "sign".equals(key) || "netmean".equals(key) || "salt".equals(key)) {
                continue;
            }
            if (j++ != 0) {
                builder.append('&');
            }
            builder.append(key);
            builder.append('=');
            builder.append(HttpParams.urlEncode(value));
        }
        url += url.contains("?") ? "&" : "?";
        return Md5Utils.md5(url + builder.toString());
    }

    public HttpResponse2 fetch(Context context, String url, HttpParams params) {
        if (params == null) {
            // fetch needs a params object because the download path is stored in it.
            params = new HttpParams();
        }

        // Without a preset destination, the response is saved in the cache directory under the MD5
        // key, so the same request maps to the same file.
        if (TextUtils.isEmpty(params.url)) {
            params.url = cacheDirectory(context) + "/" + buildSignedUrl(url, params);
        }

        // GET puts the parameters into the query string. Since params.url is always set here, the
        // body is downloaded to that file rather than read into response.body.
        return requestWithRetry(context, url, params, "GET");
    }

}
