/*
 * Runs one media-extraction job at a time from a remote link, a local audio file, or a local media
 * file that is first converted to mp3 and uploaded. The resulting URL is sent to the server and
 * the result polled until done. Every async step checks the per-run TaskState against currentTask
 * and an account snapshot, so cancel, a new start, a closing activity or a changed login ends the
 * older run. Outcomes are posted to the main-thread handler, where deliverResult gives the
 * listener exactly one status: 2 result, 3 failure, or 5 message or no points.
 */
package com.galdarex.fishes.LiliIlll;

import com.google.gson.Gson;



import app.prefs.AudioTimeUtils;
import app.prefs.CacheStore;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.IndexedMessageCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.export.ShareClient;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.api.config.ApiConfig;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ExtractTask {
    /**
     * Number of poll attempts; with a 3000 ms sleep after each, polling lasts about 180 s plus
     * request time.
     */
    private static final int POLL_LIMIT = 60;
    private final Activity activity;
    private final IndexedMessageCallback listener;
    /**
     * The timeout and every result delivery run on the main thread, so deliverResult and the
     * listener never run concurrently.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The live run; any TaskState no longer equal to this is treated as abandoned.
     */
    private volatile TaskState currentTask;

    /**
     * A new instance per start lets stale callbacks from older runs be recognised by reference.
     */
    private static final class TaskState {
        // Account snapshot taken at task start, compared again before each step
        final String appId = AccountSession.userId;
        final String appVersion = AccountSession.getInstance().guestId;
        final String platform = AccountSession.sessionId;
        final ExtractApiClient api = new ExtractApiClient();
        final Object baseParams = CommonUtils.buildBaseInfo();
        /**
         * Set once the run has delivered or been cancelled; compareAndSet in deliverResult lets
         * only the first outcome through.
         */
        final AtomicBoolean finished = new AtomicBoolean();
        final Object accessToken;
        final boolean debugLog;
        Runnable timeoutRunnable;
        /**
         * Set only for converted files, so a file the user chose is never deleted.
         */
        File tempFile;
        /**
         * These flags keep cleanupFile from deleting tempFile while the conversion or the upload
         * still reads it.
         */
        volatile boolean converting;
        volatile boolean uploading;
        /**
         * Kept so cancel can interrupt a worker blocked in a sleep.
         */
        volatile Thread workerThread;

        TaskState(Activity activity, boolean debugLog) {
            this.accessToken = CacheStore.get(activity, "access_token", "");
            this.debugLog = debugLog;
        }
    }

    public ExtractTask(Activity activity, IndexedMessageCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Cancels any earlier run, then arms a 6-minute (360000 ms) overall timeout that ends the run
     * with status 3 if nothing else has.
     */
    private TaskState startTask(boolean debugLog) {
        cancel();
        TaskState task = new TaskState(activity, debugLog);
        currentTask = task;
        task.timeoutRunnable = () -> onTimeout(task);
        handler.postDelayed(task.timeoutRunnable, 6 * 60 * 1000);
        return task;
    }

    private boolean isTaskCurrent(TaskState task) {
        return currentTask == task && !task.finished.get() && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void logTask(TaskState task, String message) {
        // Only startLinkTrans sets debugLog, so only link runs build these strings; the hex
        // identity hash tells interleaved runs apart.
        if (task.debugLog) {
            ExtractService.noop("task=" + Integer.toHexString(System.identityHashCode(task)) + " " + message);
        }
    }

    private void onTimeout(TaskState task) {
        logTask(task, "stop timeout");
        // Goes through postResult like any outcome, so a run that has already finished or been
        // cancelled ignores it.
        postResult(task, 3, "提取超时，请重试");
    }

    private void runExtraction(TaskState task, String url, boolean processWatermark) {
        task.workerThread = Thread.currentThread();
        try {
            if (!isTaskValid(task)) {
                return;
            }
            String targetUrl = url;
            // Link runs first send command 13014. A success message ends with status 5, and a
            // photo post or an empty playAddr ends with status 3. Otherwise the playAddr becomes
            // the input for 13015.
            if (processWatermark) {
                logTask(task, "13014.request removeWatermarkV2");
                ExtractResult result = ExtractResult.parse(task.api.sendCommand(
                        "13014", "removeWatermarkV2", "link", url));
                // Re-checked after every blocking call, since the run may have been cancelled,
                // timed out or had its account change while waiting.
                if (!isTaskValid(task)) {
                    return;
                }
                logTask(task, "13014.response " + result.describe());
                if (result.isSuccess()) {
                    postResult(task, 5, result.message);
                    return;
                }
                if (result.isPhotoOnly()) {
                    logTask(task, "13014.stop unsupported_photo");
                    postResult(task, 3, activity.getString(R.string.extract_photo_post_unsupported));
                    return;
                }
                if (result.playAddr.isEmpty()) {
                    logTask(task, "13014.stop missing_playAddr");
                    postResult(task, 3, result.message);
                    return;
                }
                targetUrl = result.playAddr;
            }

            logTask(task, "13015.request videoTransV2");
            ExtractResult createResult = ExtractResult.parse(task.api.sendCommand(
                    "13015", "videoTransV2", "videoPath", targetUrl));
            if (!isTaskValid(task)) {
                return;
            }
            logTask(task, "13015.response " + createResult.describe());
            if (createResult.isSuccess()) {
                postResult(task, 5, createResult.message);
            } else if (createResult.taskId.isEmpty()) {
                postResult(task, 3, createResult.message);
            } else {
                pollResult(task, createResult.taskId);
            }
        } catch (Exception e) {
            // An interrupt from cancel also lands here; the posted failure is then dropped because
            // the run is no longer current.
            logTask(task, "request_failed type=" + e.getClass().getSimpleName());
            postResult(task, 3, "提取失败，请重试");
        } finally {
            task.workerThread = null;
            // Clears any interrupt flag left by cancel so it does not carry into the next job run
            // on this executor thread.
            Thread.interrupted();
        }
    }

    private void pollResult(TaskState task, String taskId) throws Exception {
        logTask(task, "1053.start polling");
        String lastStatus = null;
        // Query the result every 3 seconds until it is done, failed or the attempt limit is reached
        for (int second = 0; second < POLL_LIMIT && isTaskValid(task); second++) {
            String t = AudioTimeUtils.currentTimestampString();
            String url = ApiConfig.tweetUrl + "/tuiwen/tts/api/c=1053&v=3.0&t=" + t + "&a=andpyy";
            HashMap<String, Object> body = new HashMap<>();
            HashMap<String, Object> param = new HashMap<>();
            param.put("taskId", taskId);
            body.put("cmd", "getTransResult");
            body.put("base", task.baseParams);
            body.put("param", param);
            Gson gson = new Gson();
            String jsonBody = gson.toJson(body);
            String method = "1053";
            // The JSON body is encrypted with method id 1053, and the response data is decrypted
            // with the same id.
            String encryptedBody = CryptoUtil.encryptWithSqxKey(jsonBody, method);
            String rawData = task.api.fetchResult(new Request.Builder().url(url).post(RequestBody.create(MediaType.parse("application/json"), encryptedBody)).build());
            JSONObject responseJson = new JSONObject(rawData);
            if (!isTaskValid(task)) {
                return;
            }
            String code = responseJson.optString("code");
            // Any non-200 code is logged; 200306 maps to STATUS_NO_POINTS and every other non-200
            // code to a generic failure.
            if (!"200".equals(code)) {
                logTask(task, "1053.stop code=" + ExtractResult.sanitizeCode(code));
            }
            if ("200306".equals(code)) {
                postResult(task, ExtractService.STATUS_NO_POINTS, "积分不足");
                return;
            } else if (!"200".equals(code)) {
                postResult(task, 3, "提取失败，请重试");
                return;
            } else {
                JSONObject resultData = new JSONObject(CryptoUtil.decryptWithSqxKey(responseJson.getString("data"), "1053"));
                String status = resultData.optString("status");
                // Logs only changes, so the same status repeated across attempts produces one
                // line.
                if (!Objects.equals(lastStatus, status)) {
                    logTask(task, "1053.response status=" + ExtractResult.sanitizeCode(status)
                            + " attempt=" + (second + 1));
                    lastStatus = status;
                }
                // Status "2" delivers the result field as listener status 2, "3" is a failure, and
                // any other value waits 3 s and asks again.
                if ("2".equals(status)) {
                    postResult(task, 2, resultData.getString("result"));
                    return;
                } else if ("3".equals(status)) {
                    postResult(task, 3, "提取失败，请重试");
                    return;
                }
            }
            // Throws InterruptedException when cancel interrupts the worker, which runExtraction
            // catches.
            Thread.sleep(3000);
        }
        // Reached after 60 non-final answers; the extra check keeps a cancelled or changed run
        // from reporting a timeout.
        if (isTaskValid(task)) {
            logTask(task, "1053.stop poll_limit");
            postResult(task, 3, "提取超时，请重试");
        }
    }

    private boolean isTaskValid(TaskState task) {
        if (!isTaskCurrent(task)) {
            return false;
        }
        if (!isAccountUnchanged(task)) {
            logTask(task, "stop account_changed");
            // Posts the outcome itself, so callers only stop when this returns false; repeated
            // posts are dropped through finished.
            postResult(task, 3, "账号已变化，请重新提取");
            return false;
        }
        return true;
    }

    private boolean isAccountUnchanged(TaskState task) {
        // Compares the start snapshot with the current session via VipInfo.verifySignature, the
        // session id and the cached access token; any mismatch means the login changed.
        return VipInfo.verifySignature(
                task.appId,
                task.appVersion,
                AccountSession.userId,
                AccountSession.getInstance().guestId)
                && Objects.equals(task.platform, AccountSession.sessionId)
                && Objects.equals(task.accessToken, CacheStore.get(activity, "access_token", ""));
    }

    private void runAsync(TaskState task, String url, boolean processWatermark) {
        BoundedThreadPool.getInstance().execute(() -> runExtraction(task, url, processWatermark));
    }

    private void postResult(TaskState task, int status, String message) {
        handler.post(() -> deliverResult(task, status, message));
    }

    private void deliverResult(TaskState task, int status, String message) {
        // Only the first outcome for the current run passes; a timeout after success, repeated
        // account messages or stale runs return here.
        if (!isTaskCurrent(task) || !task.finished.compareAndSet(false, true)) {
            return;
        }
        handler.removeCallbacks(task.timeoutRunnable);
        task.api.cancel();
        cleanupFile(task);
        // Checked again on the main thread, so a login change just before delivery still replaces
        // the result with the account-changed message.
        if (!isAccountUnchanged(task)) {
            logTask(task, "complete status=3 account_changed");
            listener.onIndexedMessage(3, "账号已变化，请重新提取");
            return;
        }
        logTask(task, "complete status=" + status);
        listener.onIndexedMessage(status, message);
    }

    // The temp file is kept while a conversion or an upload still uses it
    private void cleanupFile(TaskState task) {
        if (!task.converting && !task.uploading && task.tempFile != null) {
            task.tempFile.delete();
        }
    }

    public void cancel() {
        TaskState task = currentTask;
        // Clearing currentTask first makes any result already queued for this run fail
        // isTaskCurrent and be dropped.
        currentTask = null;
        if (task != null) {
            if (!task.finished.get()) {
                logTask(task, "cancel");
            }
            handler.removeCallbacks(task.timeoutRunnable);
            // The interrupt wakes a worker blocked in Thread.sleep in pollResult.
            task.finished.set(true);
            task.api.cancel();
            if (task.workerThread != null) {
                task.workerThread.interrupt();
            }
            // While converting or uploading is still true the file survives here and is removed by
            // that callback's own cleanupFile call.
            cleanupFile(task);
        }
    }

    private void uploadAudio(TaskState task, String path) {
        if (!isTaskValid(task)) {
            return;
        }
        File file = new File(path);
        // Missing, non-regular or empty files end the run with status 3 before any upload.
        if (!file.isFile() || file.length() == 0) {
            postResult(task, 3, "文件不存在，或不支持");
            return;
        }
        String lowercase = path.toLowerCase(Locale.ROOT);
        // Anything not ending in .wav is uploaded under a .mp3 name, including converted files.
        String suffix = lowercase.endsWith(".wav") ? ".wav" : ".mp3";
        task.uploading = true;
        ShareClient.getInstance(activity).uploadWithCallback(activity, path, "extract_" + UUID.randomUUID() + suffix, new ResultCallback() {
            @Override
            public void onSuccess(String url) {
                task.uploading = false;
                cleanupFile(task);
                if (isTaskValid(task)) {
                    // The uploaded URL goes straight to command 13015, skipping the 13014 link
                    // step.
                    runAsync(task, url, false);
                }
            }

            @Override
            public void onFailed(String message) {
                task.uploading = false;
                cleanupFile(task);
                postResult(task, 3, "上传失败，请重试");
            }

            @Override
            public void onFailed(String code, String message) {
                // The two-argument failure is forwarded to CallbackDispatcher instead of ending
                // the run here.
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        });
    }

    /**
     * Remote sources go straight to extraction. Local .wav and .mp3 files are uploaded as they
     * are. Any other local file is converted to a temporary mp3 under PathConfig.tmpDirPath(),
     * uploaded, then deleted by the upload callback.
     */
    public void extract(String source, boolean isLocalFile) {
        TaskState task = startTask(false);
        if (!isLocalFile) {
            runAsync(task, source, false);
        } else if (source.toLowerCase(Locale.ROOT).endsWith(".wav") || source.toLowerCase(Locale.ROOT).endsWith(".mp3")) {
            uploadAudio(task, source);
        } else {
            String outpath = PathConfig.tmpDirPath() + "extract-" + UUID.randomUUID() + ".mp3";
            task.tempFile = new File(outpath);
            task.converting = true;
            MediaProcessor.applyEffect(source, outpath, new ResultCallback() {
                @Override
                public void onSuccess(String path) {
                    task.converting = false;
                    // If the run was abandoned during conversion, the output is deleted at once
                    // because no upload follows.
                    if (isTaskValid(task)) {
                        uploadAudio(task, outpath);
                    } else {
                        cleanupFile(task);
                    }
                }

                @Override
                public void onFailed(String message) {
                    task.converting = false;
                    cleanupFile(task);
                    postResult(task, 3, "音视频转换失败，请重试");
                }

                @Override
                public void onFailed(String code, String message) {
                    CallbackDispatcher.notifyFailed(this, code, message);
                }
            });
        }
    }

    public void startLinkTrans(String link) {
        ExtractService.noop("service.startLinkTrans");
        // Link runs enable debug logging and go through the 13014 step before 13015.
        TaskState task = startTask(true);
        logTask(task, "queued");
        runAsync(task, link, true);
    }
}
