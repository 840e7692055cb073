/*
 * Lazily creates one shared downloader, then runs each download call as its own task on a cached
 * thread pool, so several downloads can run at once. Each task makes the target directory, fetches
 * the URL with OkHttp, and streams the body to the file in 8 KiB chunks. It reports progress,
 * success or failure through DownloadCallback on the worker thread.
 */
package com.galdarex.fishes.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One-shot downloads of a URL into dir + fileName, run on a background thread. The callback is
 * called on that thread: onProgress with the percent done (0 to 100, only when the length is
 * known), then onSuccess with the file, or onError.
 */
public class FileDownloader {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile FileDownloader instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Cached pool threads are made as needed and reused when idle, so downloads never queue behind
     * each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (FileDownloader.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    public void download(final URL url, final String dir, final String fileName, final DownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(dir, fileName);
                try {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // If the directory cannot be made, the FileOutputStream below throws and
                        // the error reaches onError.
                        parent.mkdirs();
                    }
                    Request request = new Request.Builder().url(url).build();
                    // try-with-resources closes the response and frees the connection, also when
                    // the status check throws.
                    try (Response response = client.newCall(request).execute()) {
                        ResponseBody body = response.body();
                        if (!response.isSuccessful() || body == null) {
                            // A non-2xx status or a missing body becomes an IOException, caught
                            // below and passed to onError.
                            throw new IOException("HTTP " + response.code() + " for " + url);
                        }
                        // contentLength is -1 when the length is unknown, and then no progress is
                        // reported.
                        long total = body.contentLength();
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buffer = new byte[8192];
                            long done = 0;
                            int lastPercent = -1;
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                done += read;
                                if (total > 0) {
                                    // Integer percent: with total 20000 and the first 8192 bytes
                                    // read, 8192*100/20000 = 40; done is a long, so done*100 does
                                    // not overflow for large files.
                                    int percent = (int) (done * 100 / total);
                                    // Reports each percent value once, so a download makes at most
                                    // 101 progress calls however many chunks arrive.
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        callback.onProgress(percent);
                                    }
                                }
                            }
                        }
                    }
                    // Runs after both streams are closed, so the file is complete when onSuccess
                    // sees it.
                    callback.onSuccess(target);
                } catch (Exception e) {
                    // Also catches exceptions thrown from onProgress or onSuccess themselves, so
                    // those reach onError as well.
                    callback.onError(e);
                }
            }
        });
    }

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(File file);

        void onError(Exception e);
    }
}
