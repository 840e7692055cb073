/*
 * Sends local files to an object store by HTTP PUT, copies stored objects there, and checks
 * whether an object still exists, reporting each upload and copy through an UploadListener. The
 * upload and copy methods build an object key and turn it into a URL against the host read from
 * RemoteConfig at that moment. They then queue the request on one worker thread, where execute
 * runs it, keeps it in currentCall for cancelUpload and posts the outcome to the main thread.
 * Existence checks send a HEAD request and block their caller, using a second worker only when
 * called on the main thread.
 */
package com.galdarex.fishes.audio.export;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarex.fishes.R;
import com.galdarex.fishes.config.RemoteConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Cloud storage of the works, pictures and configs that AudioExportHelper uploads. Objects live under
 * the storage host of the remote config (ossHost) at "&lt;folder&gt;/&lt;name&gt;[.ext]"; an upload is
 * an HTTP PUT of the file to that address, and the answer is the object's URL. One upload runs at a
 * time per caller; cancelUpload stops the running one.
 */
public class OssUploader {
    /** Folder of the files that are uploaded only to be read once (see uploadTimeLimitedFile). */
    private static final String TEMP_FOLDER = "temp";
    /** Folder the shared copies go to (see copyToShare). */
    private static final String SHARE_FOLDER = "share";
    /**
     * Set by copyToShare on a PUT with an empty body; its value is "/" plus the source object's
     * key, e.g. "/works/a1.mp3".
     */
    private static final String COPY_SOURCE_HEADER = "x-oss-copy-source";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built uploader.
     */
    private static volatile OssUploader instance;

    private final Context context;
    private final OkHttpClient client;
    /**
     * One thread, so queued uploads and copies run strictly one after another in queue order; this
     * is why a single currentCall is enough for cancelUpload.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Runs the existence checks, apart from the uploads so that a long upload does not hold them. */
    private final ExecutorService checkExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The request now running on executor, or null; volatile because cancelUpload reads it from
     * another thread than the one that sets and clears it.
     */
    private volatile Call currentCall;

    /**
     * Only the first caller's context is kept, as its application context; later calls ignore
     * their argument.
     */
    public static OssUploader getInstance(Context context) {
        if (instance == null) {
            synchronized (OssUploader.class) {
                if (instance == null) {
                    instance = new OssUploader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private OssUploader(Context context) {
        this.context = context;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Uploads the file at filePath as folder/objectName, with "." + extension when an extension is
     * given. contentType is sent as the object's type; an empty one sends the file as binary data.
     */
    public void uploadObject(String filePath, String folder, String objectName, String extension, String contentType, UploadListener listener) {
        // For example folder "works", objectName "a1" and extension "mp3" give "works/a1.mp3"; a
        // null or empty extension gives "works/a1".
        String key = folder + "/" + objectName + (TextUtils.isEmpty(extension) ? "" : "." + extension);
        putFile(filePath, key, contentType, listener);
    }

    /**
     * Uploads a file that the backend reads once (e.g. audio for extraction) into the temporary
     * folder, whose objects the storage removes after a while, and answers its URL.
     */
    public void uploadTimeLimitedFile(String filePath, String objectName, String contentType, UploadListener listener) {
        putFile(filePath, TEMP_FOLDER + "/" + objectName, contentType, listener);
    }

    /**
     * Whether the object at the URL (or key) an earlier upload answered is still stored. Blocks
     * until the storage answers, on a worker thread so that it can be called from the main thread.
     */
    public boolean doesFileExist(String objectId) {
        // A null or empty id answers false without any request.
        if (TextUtils.isEmpty(objectId)) {
            return false;
        }
        try {
            // The id is reduced to its key and put back on the current host, so a URL from another
            // host is looked up at the same path here; a malformed URL makes url() throw, which
            // the catch turns into false.
            final Request request = new Request.Builder().url(objectUrl(objectKey(objectId))).head().build();
            return executorCall(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try (Response response = client.newCall(request).execute()) {
                        return response.isSuccessful();
                    }
                }
            });
        } catch (Exception e) {
            // Any non-2xx answer, network failure, interruption or worker exception also lands on
            // false, so false means absent or unknown.
            return false;
        }
    }

    /**
     * Copies a stored object into the share folder as share/project/&lt;random name&gt;.ext and
     * answers the copy's URL.
     */
    public void copyToShare(String objectId, String project, String ext, final UploadListener listener) {
        // A fresh UUID per call, so sharing one object twice makes two copies; e.g. project "p7"
        // and ext "m4a" give "share/p7/<uuid>.m4a".
        final String key = SHARE_FOLDER + "/" + project + "/" + UUID.randomUUID() + (TextUtils.isEmpty(ext) ? "" : "." + ext);
        final Request request;
        try {
            request = new Request.Builder()
                    .url(objectUrl(key))
                    .header(COPY_SOURCE_HEADER, "/" + objectKey(objectId))
                    .put(RequestBody.create(new byte[0], null))
                    .build();
        } catch (IllegalArgumentException e) {
            // A host that does not form a valid URL fails here at once, posted to the main thread
            // like any other result, and nothing is queued.
            postResult(listener, false, context.getString(R.string.network_error), null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, key, listener);
            }
        });
    }

    /**
     * Stops the running upload; its listener then gets a failed result.
     */
    public void cancelUpload() {
        // Read once into a local because execute may clear the field between the check and cancel;
        // only the call in flight stops, and tasks still waiting in executor run later as usual.
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    private void putFile(String filePath, final String key, String contentType, final UploadListener listener) {
        final File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        // A null or empty path, a missing file or a directory fails at once with a fixed message,
        // without touching the network.
        if (file == null || !file.isFile()) {
            postResult(listener, false, "文件不存在", null);
            return;
        }
        final MediaType type = MediaType.parse(TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType);
        final Request request;
        try {
            // ProgressBody streams the file from disk only when the request is written, so the
            // file is not held in memory but must still exist when the queued task runs.
            request = new Request.Builder()
                    .url(objectUrl(key))
                    .put(new ProgressBody(file, type, listener))
                    .build();
        } catch (IllegalArgumentException e) {
            postResult(listener, false, context.getString(R.string.network_error), null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, key, listener);
            }
        });
    }

    private void execute(Request request, String key, UploadListener listener) {
        Call call = client.newCall(request);
        // Published before execute starts so cancelUpload can reach the call while it blocks.
        currentCall = call;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                postResult(listener, true, "", objectUrl(key));
            } else {
                postResult(listener, false, "上传失败(" + response.code() + ")，请重试", null);
            }
        } catch (IOException e) {
            // A cancelled call also surfaces as IOException; isCanceled tells it apart from a real
            // network failure.
            postResult(listener, false, call.isCanceled() ? "已取消上传" : context.getString(R.string.network_error), null);
        } finally {
            // Cleared only if no newer call has replaced it, so a finished call never wipes the
            // reference cancelUpload needs.
            if (currentCall == call) {
                currentCall = null;
            }
        }
    }

    /**
     * Off the main thread the check runs inline on the caller's thread; on the main thread it
     * moves to checkExecutor and the caller waits in get(), whose exceptions doesFileExist turns
     * into false.
     */
    private Boolean executorCall(Callable<Boolean> callable) throws Exception {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return callable.call();
        }
        return checkExecutor.submit(callable).get();
    }

    /**
     * listener must not be null; it always runs later on the main thread, never directly on the
     * calling thread.
     */
    private void postResult(final UploadListener listener, final boolean ret, final String message, final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(ret, message, url);
            }
        });
    }

    private static String host() {
        String host = RemoteConfig.getInstance().getOssHost();
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    private static String objectUrl(String key) {
        return host() + "/" + key;
    }

    /**
     * The key of an object given by its URL (as the uploads answer it) or by the key itself.
     */
    private static String objectKey(String objectId) {
        String host = host();
        // The empty-host guard matters: with an empty host the prefix would be just "/", and any
        // id starting with "/" would lose it here.
        if (!host.isEmpty() && objectId.startsWith(host + "/")) {
            return objectId.substring(host.length() + 1);
        }
        if (objectId.startsWith("http://") || objectId.startsWith("https://")) {
            String path = Uri.parse(objectId).getPath();
            return path == null ? "" : path.replaceFirst("^/+", "");
        }
        return objectId;
    }

    /**
     * The file as request body, telling the listener the fraction sent so far.
     */
    private static final class ProgressBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final UploadListener listener;

        ProgressBody(File file, MediaType type, UploadListener listener) {
            this.file = file;
            this.type = type;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            // A known length lets OkHttp send a Content-Length header instead of a chunked body.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long sent = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                    sent += read;
                    // Called on executor's thread once per chunk of up to 8 KiB: for 20000 bytes
                    // it reports about 0.41, 0.82 and then 1.0; an empty file never enters the
                    // loop and reports nothing.
                    listener.onProgress(total == 0 ? 1f : (float) sent / total);
                }
            }
        }
    }
}
