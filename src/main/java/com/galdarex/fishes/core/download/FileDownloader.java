/*
 * Downloads one URL into one local file, resuming where a saved row says it stopped. start runs
 * download on a new thread. download reads the saved row, asks the server for the rest with a
 * Range header, and writes from that offset. While the bytes stream in, it saves the count and
 * posts progress at most every 200 ms. Pausing and failure both save the count so the next start
 * resumes; completion deletes the row. Every callback is posted to the main thread, in the same
 * order as the events.
 */
package com.galdarex.fishes.core.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL into one file for DownloadManager, on its own thread. The bytes done are kept in
 * the download_info table of TTSDataManager's database (one row, thread 0, per URL), so a paused or failed
 * download goes on from there with a Range request. Callbacks arrive on the main thread; onProgress
 * reports the bytes done, which callers divide by the total that onInfo gave.
 */
public class FileDownloader {
    private static final int THREAD_ID = 0;
    /**
     * One OkHttpClient is shared by all downloaders so they share its connection pool and threads.
     */
    private static OkHttpClient client;

    private final String url;
    private final String localFile;
    private final Context context;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both flags are written by one thread and read by another, so they are volatile. running is
     * only changed inside synchronized methods.
     */
    private volatile boolean running;
    private volatile boolean paused;

    public FileDownloader(String url, String localFile, Context context, Callback callback) {
        this.url = url;
        this.localFile = localFile;
        this.context = context;
        this.callback = callback;
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * A second start while the worker is still running is ignored, so one downloader never has two
     * threads writing the same file.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        paused = false;
        new Thread(this::download, "FileDownloader").start();
    }

    /**
     * Only sets the flag; the worker notices it after the next block is read and written, and then
     * reports onPaused.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Forgets the progress saved for the URL, so its next download starts from the first byte.
     */
    public void delete(String url) {
        // Called at completion with the downloader's own URL; deletes rows for every thread id of
        // that URL.
        SQLiteDatabase db = openDb();
        try {
            db.delete("download_info", "url = ?", new String[]{url});
        } finally {
            db.close();
        }
    }

    private SQLiteDatabase openDb() {
        // The database lives in the voice data directory, which must exist before the database can
        // be opened.
        new File(PathConfig.voiceDataDirPath()).mkdirs();
        // TTSDataManager keeps download_info in the same file at its own, newer version.
        return new TTSDataManager(context).getWritableDatabase();
    }

    private DownloadInfo loadInfo() {
        SQLiteDatabase db = openDb();
        // Only the row for thread 0 is read; it is null when this URL has never been saved.
        try (Cursor cursor = db.rawQuery("select thread_id, start_pos, end_pos, compelete_size from download_info where url = ? and thread_id = ?",
                new String[]{url, String.valueOf(THREAD_ID)})) {
            if (cursor.moveToFirst()) {
                return new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), url);
            }
            return null;
        } finally {
            db.close();
        }
    }

    private void saveInfo(DownloadInfo info) {
        SQLiteDatabase db = openDb();
        try {
            // Deleting before inserting keeps at most one row per URL and thread id.
            db.delete("download_info", "url = ? and thread_id = ?", new String[]{url, String.valueOf(info.getThreadId())});
            db.execSQL("insert into download_info(thread_id, start_pos, end_pos, compelete_size, url) values (?, ?, ?, ?, ?)",
                    new Object[]{info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompleteSize(), url});
        } finally {
            db.close();
        }
    }

    private void download() {
        DownloadInfo info = loadInfo();
        File file = new File(localFile);
        int done = 0;
        // The saved count is used only when the file really holds that many bytes. Example: a
        // saved count of 5000 with a 4000-byte file restarts from 0.
        if (info != null && file.exists() && file.length() >= info.getCompleteSize()) {
            done = info.getCompleteSize();
        }
        if (info == null) {
            info = new DownloadInfo(THREAD_ID, 0, 0, 0, url);
        }
        info.setCompleteSize(done);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Request.Builder builder = new Request.Builder().url(url);
            // The Range header is sent only when there is something to resume.
            if (done > 0) {
                builder.header("Range", "bytes=" + done + "-");
            }
            try (Response response = getClient().newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                // 206 means the server honoured the range. Any other success code carries the
                // whole file, so the offset goes back to 0.
                if (response.code() != 206) {
                    // The server sent the whole file, so it is written again from the start.
                    done = 0;
                    info.setCompleteSize(0);
                }
                // The total is the bytes already written plus what this response will send.
                // Example: 5000 done and 15000 remaining give 20000 and an end position of 19999.
                final int totalSize = (int) (done + body.contentLength());
                info.setStartPos(0);
                info.setEndPos(totalSize - 1);
                final String contentType = body.contentType() == null ? "" : body.contentType().toString();
                mainHandler.post(() -> callback.onInfo(url, totalSize, contentType));

                try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    if (done == 0) {
                        // Cuts off old content, so a fresh download never leaves stale bytes past
                        // the new end.
                        out.setLength(0);
                    }
                    out.seek(done);
                    byte[] buffer = new byte[8192];
                    int read;
                    long lastReport = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        info.setCompleteSize(done);
                        // The count is saved before onPaused is posted, so a start made from the
                        // callback resumes from the right byte.
                        if (paused) {
                            saveInfo(info);
                            finish();
                            mainHandler.post(() -> callback.onPaused(url));
                            return;
                        }
                        long now = System.currentTimeMillis();
                        // Limits database writes and posted callbacks to one every 200 ms;
                        // lastReport starts at 0, so the first block is always reported.
                        if (now - lastReport >= 200) {
                            lastReport = now;
                            saveInfo(info);
                            final float bytes = done;
                            mainHandler.post(() -> callback.onProgress(url, bytes));
                        }
                    }
                }
            }
            final float bytes = done;
            // The row is deleted because the file is complete; a later download of the same URL
            // starts from the first byte.
            delete(url);
            finish();
            mainHandler.post(() -> {
                // One last progress with the full count is posted, since the throttled reports may
                // have skipped the final bytes.
                callback.onProgress(url, bytes);
                callback.onComplete(url);
            });
        } catch (Exception e) {
            e.printStackTrace();
            // The bytes counted so far are saved so a retry can resume from them.
            saveInfo(info);
            finish();
            mainHandler.post(() -> callback.onFailed(url));
        }
    }

    /**
     * synchronized like start, so a start that races with the end of a run sees either the old or
     * the new value of running, never a half-finished one.
     */
    private synchronized void finish() {
        running = false;
    }

    public interface Callback {
        void onComplete(String url);

        void onInfo(String url, int totalSize, String content);

        void onPaused(String url);

        /**
         * The value is the byte count, not a percentage, despite the parameter name.
         */
        void onProgress(String url, float percent);

        void onFailed(String url);
    }
}
