/*
 * Implements the ShareController share service. shareWork starts a ShareTask that exports the
 * track to a temporary MP3 unless pathUrl is already set, uploads it, may upload lyrics, may build
 * and upload an SRT file, obtains a work id from SongCloudService when needed, and finally calls
 * WorkApi.shareWork. Upload and service results are posted to the main looper, and steps check
 * isActive first, so cancel() or a false ShareCondition stops the chain. Uploads go through an
 * injected ShareUploader when present, otherwise through the inherited uploadMp3WithTag. launch
 * separately builds a mini-program query from RemoteConfig and passes it to
 * CommonUtils.shareToPlatform.
 */
package com.galdarex.fishes.audio.export;

import com.google.gson.Gson;



import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarex.fishes.bl.bizinterface.model.SaveFileData;
import com.galdarex.fishes.api.request.SongCloudService;
import com.galdarex.fishes.api.request.WorkApi;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.ui.exportshare.ShareController;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public final class ShareDispatcher implements ShareController.ShareService {

    /**
     * Replaces the default upload. An implementation must report the uploaded file's URL through
     * callback.onSuccess, because an empty result fails the share.
     */
    public interface ShareUploader {
        void launch(Activity activity, String path, String type, String ext, com.galdarex.fishes.audio.callback.ResultCallback callback);
    }

    private final ShareUploader uploader;
    /**
     * Only the most recently started task is held, which is the one cancel() stops.
     */
    private ShareTask currentTask;

    /**
     * A null uploader makes each task fall back to uploadMp3WithTag.
     */
    public ShareDispatcher() {
        this(null);
    }

    public ShareDispatcher(ShareUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void launch(Activity activity, TrackInfo track) {
        String cfg = RemoteConfig.getInstance().getShareWxSmallPath();

        // Both configuration values must be non-empty or launch throws, so callers must handle
        // IllegalStateException.
        if (TextUtils.isEmpty(cfg) || TextUtils.isEmpty(RemoteConfig.getInstance().getDefaultShareVipSmallId())) {
            throw new IllegalStateException("Missing mini program configuration");
        }

        // The separator depends on whether cfg already has a query. For example, "pages/play"
        // gives "pages/play?workid=12&authorid=…", while "pages/play?x=1" gets "&workid=12…". Only
        // mixPcmFileName is URI-encoded; uploadStatus, which holds the work id, is numeric.
        String query = cfg + (cfg.contains("?") ? "&" : "?")
                + "workid=" + track.uploadStatus
                + "&authorid=" + Uri.encode(track.mixPcmFileName);

        CommonUtils.shareToPlatform(activity, query, track.delAd, track.uploadId);
    }

    @Override
    public void cancel() {
        if (currentTask != null) {
            currentTask.cancelTask();
        }
        // Cleared even when there was no task, so a second cancel() is a no-op.
        currentTask = null;
    }

    @Override
    public void shareWork(Activity activity, TrackInfo track, ShareController.ShareCondition shouldContinue,
            ShareController.ShareCallback callback) {
        ShareTask task = new ShareTask(activity, track, shouldContinue, callback, uploader);
        currentTask = task;
        task.start();
    }

    // Uploads the track's audio, lyrics and subtitles, then registers and shares the work.
    private static final class ShareTask extends AudioExportHelper {

        private interface UrlCallback {
            void onResult(String url);
        }

        private final Activity activity;
        private final TrackInfo trackInfo;
        private final ShareController.ShareCondition isAlive;
        private final ShareController.ShareCallback listener;
        private final ShareUploader uploader;
        /**
         * Results may arrive on any thread, so they are posted here to reach the listener and
         * mutate trackInfo on the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * A UUID in the name keeps concurrent tasks from overwriting each other's audio; the SRT
         * path is derived from it by adding ".srt".
         */
        private final String tempAudioPath;
        private final File srtFile;

        private boolean cancelled;
        /**
         * Set from the exported MP3; it stays 0 when the track already had a pathUrl and no export
         * ran.
         */
        private long duration;
        /**
         * Assigned only when subtitles are prepared, so addSong receives "" when that step is
         * skipped.
         */
        private String sourceUrl = "";
        /**
         * Holds the uploaded SRT file's URL rather than its text, and stays empty when no subtitle
         * was uploaded.
         */
        private String srtText = "";

        ShareTask(Activity activity, TrackInfo trackInfo, ShareController.ShareCondition isAlive,
                ShareController.ShareCallback listener, ShareUploader uploader) {
            this.activity = activity;
            this.trackInfo = trackInfo;
            this.isAlive = isAlive;
            this.listener = listener;
            this.uploader = uploader;
            // Fills the inherited context and audioInfo fields before any inherited export or
            // upload call runs.
            this.context = activity;
            this.audioInfo = trackInfo;

            tempAudioPath = PathConfig.tmpDirRootPath() + "share-" + UUID.randomUUID() + ".mp3";
            srtFile = new File(tempAudioPath + ".srt");
        }

        /**
         * Returns this task's own temp path; start() then reads the exported audio back from that
         * same path.
         */
        @Override
        public String getTempMp3Path() {
            return tempAudioPath;
        }

        @Override
        protected boolean shouldKeepFile() {
            return false;
        }

        void start() {
            if (!isActive()) return;
            // A track that already has an uploaded audio URL skips export and upload and goes
            // straight to the lyrics step.
            if (!TextUtils.isEmpty(trackInfo.pathUrl)) {
                uploadLyricsIfNeeded();
                return;
            }

            exportAudioAsync(trackInfo, new AudioExportHelper.ResultCallback() {
                @Override
                public void onSuccess() {
                    mainHandler.post(() -> {
                        if (!isActive()) {
                            deleteTempFiles();
                            return;
                        }
                        File exported = new File(tempAudioPath);
                        // A missing or zero-length export counts as an encoding failure even
                        // though the helper reported success.
                        if (!exported.isFile() || exported.length() == 0) {
                            failShare("音频编码失败，请重试");
                            return;
                        }
                        // Measured before the temp file is deleted, because resolveDuration and
                        // pickDuration may need it later for subtitles.
                        duration = readMp3Duration(tempAudioPath);
                        uploadShareFile(tempAudioPath, "audio", "mp3", url -> {
                            // onReady is fired after each stored URL so the caller can persist
                            // partial progress if a later step fails.
                            trackInfo.pathUrl = url;
                            listener.onReady(trackInfo);
                            deleteTempFiles();
                            uploadLyricsIfNeeded();
                        });
                    });
                }

                @Override
                public void onError(String message) {
                    mainHandler.post(() -> failShare(message));
                }
            });
        }

        private void uploadLyricsIfNeeded() {
            if (!isActive()) return;
            // Lyrics are uploaded only when name is still empty and lrcPath names an existing
            // file. Because applyLyrics stores the lyrics URL in name, a later pass skips this
            // upload.
            if (!TextUtils.isEmpty(trackInfo.name)
                    || TextUtils.isEmpty(trackInfo.lrcPath)
                    || !new File(trackInfo.lrcPath).isFile()) {
                prepareSubtitles();
                return;
            }
            uploadShareFile(trackInfo.lrcPath, "share", "lrc", url -> applyLyrics(url));
        }

        private void prepareSubtitles() {
            if (!isActive()) {
                deleteTempFiles();
                return;
            }
            // Subtitles are skipped when the work already has an id (uploadStatus above 0) or
            // voiceId is blank.
            if (trackInfo.uploadStatus > 0 || !ShareUtil.isNotBlank(trackInfo.voiceId)) {
                requestWorkId();
                return;
            }

            sourceUrl = trackInfo.pathUrl;
            try {
                File timeCodeFile = TextUtils.isEmpty(trackInfo.lrcPath)
                        ? null : new File(trackInfo.lrcPath);
                // Durations are tried in order. resolveDuration from the checkStatus file comes
                // first, then the exported MP3's duration, then trackInfo.duration rounded up. For
                // example, 0, 0 and 41.3 gives 42.
                long requestedDuration = ShareUtil.pickDuration(
                        resolveDuration(), duration, trackInfo.duration);
                File generatedFile = SrtConverter.convertFile(timeCodeFile, srtFile, requestedDuration);
                // No generated file means no subtitle; registration continues with an empty
                // srtText.
                if (generatedFile == null) {
                    requestWorkId();
                    return;
                }
                uploadShareFile(generatedFile.getAbsolutePath(), "share", "srt", url -> onSrtUploaded(url));
            } catch (Exception e) {
                failShare("字幕准备失败，请重试");
            }
        }

        /**
         * The local SRT is removed as soon as its URL is known; only the URL is kept.
         */
        private void onSrtUploaded(String url) {
            srtText = url;
            srtFile.delete();
            requestWorkId();
        }

        private void requestWorkId() {
            if (!isActive()) return;
            // An existing work id skips addSong, so a re-share only calls WorkApi.
            if (trackInfo.uploadStatus > 0) {
                registerWork();
                return;
            }
            SongCloudService service = new SongCloudService(activity);
            service.addSong(trackInfo, sourceUrl, srtText, createResultCallback(this::handleWorkRegistered));
        }

        private void handleWorkRegistered(String response) {
            try {
                SaveFileData data = new Gson().fromJson(response, SaveFileData.class);
                // A data value of 57, for example, becomes uploadStatus 57. Zero, a negative value
                // or a null parse fails the share, and a parse exception gives a separate message.
                if (data != null && data.data > 0) {
                    trackInfo.uploadStatus = data.data;
                    listener.onReady(trackInfo);
                    registerWork();
                    return;
                }
                failShare("作品登记失败，请重试");
            } catch (Exception e) {
                failShare("作品登记响应异常，请重试");
            }
        }

        private void registerWork() {
            if (!isActive()) {
                deleteTempFiles();
                return;
            }
            WorkApi workApi = new WorkApi(activity);
            // The lyrics URL held in name is sent as the last argument, with "" substituted when
            // no lyrics were uploaded.
            workApi.shareWork(String.valueOf(trackInfo.uploadStatus),
                    trackInfo.pathUrl, trackInfo.uploadId,
                    trackInfo.name == null ? "" : trackInfo.name,
                    createResultCallback(this::onShareFinished));
        }

        /**
         * The response body is ignored. Volume ratio and loop count are reset to 1 and 0 before
         * the listener is told the work is saved.
         */
        private void onShareFinished(String response) {
            trackInfo.musicVolumeRatio = 1;
            trackInfo.loopTime = 0;
            deleteTempFiles();
            listener.onCloudSaved(trackInfo);
        }

        private void uploadShareFile(String path, String type, String ext, UrlCallback callback) {
            if (!isActive()) {
                deleteTempFiles();
                return;
            }
            com.galdarex.fishes.audio.callback.ResultCallback resultCallback =
                    createResultCallback(url -> onUploadResult(callback, url));
            if (uploader != null) {
                uploader.launch(activity, path, type, ext, resultCallback);
            } else {
                // The fallback sends a fresh random UUID as the author and puts ext in the fourth
                // slot.
                uploadMp3WithTag(type, path, UUID.randomUUID().toString(), ext, resultCallback, activity);
            }
        }

        private void onUploadResult(UrlCallback callback, String url) {
            // Keeps empty URLs from reaching any step callback; they end the chain through
            // failShare instead.
            if (TextUtils.isEmpty(url)) {
                failShare("文件上传失败，请重试");
                return;
            }
            callback.onResult(url);
        }

        /**
         * name doubles as the lyrics URL store, which uploadLyricsIfNeeded and registerWork both
         * read.
         */
        private void applyLyrics(String url) {
            trackInfo.name = url;
            listener.onReady(trackInfo);
            prepareSubtitles();
        }

        private long resolveDuration() {
            // checkStatus is read as a source file path, and the duration is chosen by its
            // lower-cased extension.
            if (TextUtils.isEmpty(trackInfo.checkStatus)) return 0;
            File source = new File(trackInfo.checkStatus);
            if (!source.isFile()) return 0;
            String fileName = source.getName().toLowerCase(Locale.US);
            // Raw PCM: duration estimated from the byte length.
            if (fileName.endsWith(".pcm")) return source.length() / 32L;
            // For .mykj, an already-measured duration is reused. Otherwise the file is decoded
            // with CryptoUtil into a sibling temp MP3, probed, and the temp MP3 is deleted in
            // finally, whether or not probing succeeds.
            if (fileName.endsWith(".mykj")) {
                if (duration > 0) return duration;
                File decoded = new File(tempAudioPath + ".duration.mp3");
                try {
                    CryptoUtil.writeBase64ToFile(source.getAbsolutePath(), decoded.getAbsolutePath());
                    return decoded.isFile() && decoded.length() > 0
                            ? readMp3Duration(decoded.getAbsolutePath()) : 0;
                } finally {
                    decoded.delete();
                }
            }
            if (fileName.endsWith(".mp3")) {
                return readMp3Duration(source.getAbsolutePath());
            }
            // Unrecognised extensions return 0, so pickDuration falls back to the later
            // candidates.
            return 0;
        }

        private long readMp3Duration(String path) {
            try {
                Long value = AudioPlayer.probeDuration(path);
                // A null or negative probe result becomes 0; for example, -5 gives 0.
                return value == null ? 0L : Math.max(0L, value);
            } catch (RuntimeException ignored) {
                return 0L;
            }
        }

        /**
         * Every result is posted to the main looper and re-checks isActive. The coded failure
         * variant drops the code and reuses the one-argument path with errorMessage.
         */
        private com.galdarex.fishes.audio.callback.ResultCallback createResultCallback(UrlCallback callback) {
            return new com.galdarex.fishes.audio.callback.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    mainHandler.post(() -> {
                        if (!isActive()) {
                            deleteTempFiles();
                            return;
                        }
                        callback.onResult(result);
                    });
                }

                @Override
                public void onFailed(String message) {
                    mainHandler.post(() -> failShare(message));
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    onFailed(errorMessage);
                }
            };
        }

        private void failShare(String message) {
            // Temp files are removed even when the task is no longer active; only the listener
            // call depends on isActive.
            deleteTempFiles();
            if (isActive()) {
                // An empty message is replaced with a generic share-failed text.
                listener.onError(TextUtils.isEmpty(message) ? "分享失败，请重试" : message);
            }
        }

        private void deleteTempFiles() {
            new File(tempAudioPath).delete();
            srtFile.delete();
        }

        private boolean isActive() {
            // Both conditions must hold: the task was not cancelled and the caller's
            // ShareCondition still returns true.
            return !cancelled && isAlive.getAsBoolean();
        }

        void cancelTask() {
            // Sets the flag and dismisses the inherited dialog if it is showing. A callback that
            // arrives afterwards sees the task inactive, deletes the temp files and stops without
            // notifying the listener.
            cancelled = true;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
