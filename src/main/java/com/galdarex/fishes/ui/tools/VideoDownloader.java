/*
 * Fetches a URL asynchronously with OkHttp and streams the body into video.mp4 inside the given
 * directory, creating the directory when needed. Transport failures and bad responses both reach
 * the listener as (null, message) and a good download as (file, null), so callers only need to
 * branch on the error. The returned Call is the caller's handle for cancelling.
 */
package com.galdarex.fishes.ui.tools;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the parsed video of RemoveMarkActivity into its task directory as video.mp4. The
 * listener runs once, on an OkHttp thread, with the file or with an error message; an empty or
 * failed download leaves no file. Cancelling the returned call ends it with an error.
 */
final class VideoDownloader {

    interface DownloadListener {
        void onResult(File videoFile, String error);
    }

    private final OkHttpClient client = new OkHttpClient();

    Call download(String url, File dir, DownloadListener listener) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Also reached when the call is cancelled; String.valueOf turns a null message
                // into the text "null", so the error is never null.
                listener.onResult(null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                File target = new File(dir, "video.mp4");
                // Closing the response in try-with-resources also closes its body, on success and
                // on every thrown path.
                try (Response closing = response) {
                    ResponseBody body = closing.body();
                    if (!closing.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + closing.code());
                    }
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Cannot create " + dir);
                    }
                    // FileOutputStream truncates any earlier video.mp4, so a retry starts from an
                    // empty file.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[65536];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // Checked after the streams are closed, so the length is final; a successful
                    // response with no bytes counts as a failure.
                    if (target.length() == 0) {
                        throw new IOException("Empty video");
                    }
                } catch (IOException e) {
                    // Removes partial or empty output, so a failed call never leaves a file
                    // behind.
                    target.delete();
                    listener.onResult(null, String.valueOf(e.getMessage()));
                    return;
                }
                // Runs outside the try, so the response is already closed when the listener sees
                // the file.
                listener.onResult(target, null);
            }
        });
        return call;
    }
}
