package com.galdarex.fishes.net.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into dirPath/fileName on its own thread. The data goes to fileName + ".part"
 * first and is renamed when complete, so a failed download never leaves a partial file under the
 * final name. Progress (0-100, only when the length is known) is reported on the download thread;
 * success and failure are posted to the main thread.
 */
public class FileDownloader {

    private static volatile FileDownloader instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onProgress(int progress);

        void onSuccess(File file);

        void onError(Exception e);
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

    public void download(URL url, String dirPath, String fileName, DownloadCallback callback) {
        new Thread(() -> {
            File dir = new File(dirPath);
            File target = new File(dir, fileName);
            File part = new File(dir, fileName + ".part");
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create " + dir);
                }
                Request request = new Request.Builder().url(url).build();
                try (Response response = client.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    long total = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastProgress = -1;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                int progress = (int) (done * 100 / total);
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    callback.onProgress(progress);
                                }
                            }
                        }
                    }
                }
                if (target.exists() && !target.delete()) {
                    throw new IOException("Cannot replace " + target);
                }
                if (!part.renameTo(target)) {
                    throw new IOException("Cannot write " + target);
                }
                mainHandler.post(() -> callback.onSuccess(target));
            } catch (Exception e) {
                part.delete();
                mainHandler.post(() -> callback.onError(e));
            }
        }, "file-download").start();
    }
}
