/*
 * Gets audio ready for export, downloads finished works and audio files, and uploads files to
 * cloud storage. Each step shows an Activity-bound progress dialog and reports back through small
 * callback interfaces. The main path is exportAudioAsync, then prepareAudio, then either a local
 * copy, Base64 decode or PCM conversion, or downloadAudio; every branch aims to leave the result
 * at getTempMp3Path(). The fields context, dialog, progressDialog and audioInfo are shared between
 * methods: prepareAudio sets context and dialog, and saveRealWork, uploadLrc and the upload error
 * alerts read the context field, so it must already hold a live Activity. The upload methods wrap
 * OssUploader and store each returned URL in a TrackInfo (persisted by TTSDataManager) or in
 * UserSettings.
 */
package com.galdarex.fishes.audio.export;

import text.util.chars.StringUtil;
import lib.log.core.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarex.codec.Mp3Decoder;
import com.galdarex.fishes.net.download.FileDownloader;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.session.RealInfoDao;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.dialog.CommonTipDialog;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioExportHelper {
    /**
     * Assigned by prepareAudio from ActivityTracker. Many callbacks cast it to Activity, so it
     * must hold an Activity whenever those callbacks run.
     */
    Context context;
    /**
     * Shared by uploadFile, uploadAudio and uploadLrc. Each call replaces it, and their listeners
     * read the field when they fire, not when the upload starts.
     */
    CommonTipDialog progressDialog;
    Mp3Decoder exporter;
    /**
     * Set by prepareAudio just before downloadAudio, because downloadAudio's success handler
     * writes the cached file path into this field and not into a parameter.
     */
    protected TrackInfo audioInfo;

    /**
     * Full-screen progress dialog built by prepareAudio. dismissDialog and the conversion
     * callbacks close it.
     */
    AlertDialog dialog;

    static final int MODE_NONE = 0;
    static final int MODE_ACTIVE = 1;
    static final int MODE_DONE = 2;

    /**
     * Downloads info.resulturl into worksDirPath() under a unique mp3 name, copies it to the
     * external app directory, then inserts or updates the RealInfo row and calls
     * callback.onSuccess(). A malformed URL only prints the stack trace, and callback is not
     * invoked.
     */
    void saveRealWork(final Context context, final RealInfo info, ResultCallback callback){
        final CommonTipDialog progressTipDialog = new CommonTipDialog(new CommonTipDialog.DialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });

        // The dialog text comes from the field context, not the context parameter, so the field
        // must already be set.
        progressTipDialog.showContent(AudioExportHelper.this.context.getString(R.string.downloadMp3));
        progressTipDialog.showLineProgress(0);

        try {
            // The title fallback runs before the file name is generated, so an untitled work is
            // named after the first characters of its text.
            if (StringUtil.isEmptyText(info.title)) {
                info.title = CommonUtils.truncateTo15(info.text);
            }
            // Computed once and reused as the download name, the copy source and target name, and
            // the stored mp3worksName, so all three stay in sync.
            info.mp3worksName = CommonUtils.generateUniqueMp3Name(context, info.title);
            FileDownloader.getInstance().download(new URL(info.resulturl), PathConfig.worksDirPath(), info.mp3worksName, new FileDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    // The dialog is only dismissed while the Activity is alive, so the window of a
                    // finishing or destroyed Activity is never touched.
                    if (!((Activity) AudioExportHelper.this.context).isFinishing() && !((Activity) AudioExportHelper.this.context).isDestroyed()) {
                        progressTipDialog.dismiss();
                    }
                    // Same directory and name the download was given, so oldMp3 is the downloaded
                    // file.
                    String oldMp3 = PathConfig.worksDirPath() + info.mp3worksName;
                    String newMp3 = PathConfig.externalAppDirPath() + info.mp3worksName;
                    try {
                        FileUtil.copyFile(new File(oldMp3),new File(newMp3));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // ID == 0 marks a work with no stored row. A fresh RealInfo carrying only
                    // title, mp3worksName, shareUrl and id is inserted; otherwise the whole info
                    // object is passed to update.
                    if(info.ID == 0){
                        RealInfo query = new RealInfo();
                        query.title = info.title;
                        query.mp3worksName = info.mp3worksName;
                        query.shareUrl = info.shareUrl;
                        query.id = info.id;
                        RealInfoDao realInfoDao = RealInfoDao.getInstance(context);
                        realInfoDao.insert(query);
                    }else{
                        RealInfoDao.getInstance(context).update(info);
                    }
                    callback.onSuccess();
                }

                @Override
                public void onError(Exception e) {
                    if (!((Activity) AudioExportHelper.this.context).isFinishing() && !((Activity) AudioExportHelper.this.context).isDestroyed()) {
                        progressTipDialog.dismiss();
                    }
                    // The error is reported with an empty message.
                    callback.onError("");
                }

                @Override
                public void onProgress(int progress) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressTipDialog.updateProgress(100, progress);
                        }
                    });
                }
            });
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    /**
     * Export targets fall into two groups: the Export prefix and the Real prefix (Real is used for
     * works saved through saveRealWork). Within each group the values split into content forms
     * such as card, video, file or album, and destinations such as QQ, WX, U storage or other.
     */
    public enum ShareType {
        ExportVideoAlbumType,
        ExportVideoType,
        ExportFileType,
        ExportLinkType,
        ExportCardType,

        ExportToQQ,
        ExportToWX,
        ExportToUStorage,
        ExportToOther,

        RealCardType,
        RealToQQ,
        RealToWX,
        RealToUStorage,
        RealToOther,

        RealAlbumType,
        RealVideoType,
    }

    /**
     * Outcome listener for most methods here. The onError message is user-facing text, or the
     * exception message in downloadFile.
     */
    public interface ResultCallback {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Produces the temporary mp3 at getTempMp3Path() and then calls callback once the file is
     * ready. The source is chosen in this order: a usable checkStatus file, then choiceMusic, then
     * a download from audioinfo.path or audioinfo.pathUrl. Before that download, the field
     * audioInfo is set to the audioinfo parameter.
     */
    private void prepareAudio(final TrackInfo audioinfo, final ResultCallback callback, final AtomicBoolean cancelled) {
        // A null, destroyed or finishing Activity fails right away, before any dialog is built.
        context = com.galdarex.fishes.ActivityTracker.getInstance().getCurrentActivity();
        if (context == null || ((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
            callback.onError("页面已关闭");
            return;
        }

        // The empty title and message only create the dialog. The window is then stretched to full
        // screen and its content swapped for the progress layout, so the findViewById lookups
        // after it resolve inside that layout.
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle("").setMessage("").show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setContentView(R.layout.dialog_progress_view);
        LinearLayout cancelBtn = (LinearLayout) dialog.getWindow().findViewById(R.id.cancelBtn);
        TextView infoTipTextView = (TextView) dialog.getWindow().findViewById(R.id.infoTipTextView);
        TextView btnText = (TextView) dialog.getWindow().findViewById(R.id.btnText);
        btnText.setText("取消");
        ProgressBar checkProgressBar = (ProgressBar) dialog.getWindow().findViewById(R.id.checkProgressBar);

        // The tip joins the encoding title with the estimate from audioinfo.formatElapsed().
        infoTipTextView.setText(String.format("%s，预计耗时%s", context.getString(R.string.AudioEncoding_title), audioinfo.formatElapsed()));

        // The back key cancels only on its first event (repeat count 0), so holding it reports
        // once. Returning true consumes the key, so the dialog is not closed a second way. When
        // the call comes from exportAudioAsync, this error sets the shared flag, and a later
        // conversion or download result is then ignored.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    callback.onError("已经取消！");
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        AudioExportHelper.this.dialog.dismiss();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Same cancel path as the back key: report the error, then dismiss while the Activity is
        // alive.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onError("已经取消！");
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    AudioExportHelper.this.dialog.dismiss();
                }
            }
        });

        // 优先使用checkStatus中的文件
        String audioFile = audioinfo.choiceMusic;
        String statusFile = audioinfo.checkStatus;
        // checkStatus replaces choiceMusic only when it is non-empty and FileUtil.isValidFile
        // accepts it; otherwise choiceMusic is used as it is.
        if (statusFile != null && statusFile.length() > 0 && FileUtil.isValidFile(audioinfo.checkStatus)) {
            audioFile = audioinfo.checkStatus;
        }

        // Every branch below writes into this directory through getTempMp3Path(), so it is created
        // first.
        File path = new File(PathConfig.tmpDirRootPath());
        if (!path.exists()) {
            path.mkdirs();
        }
        // The file type is chosen by extension, lowercased with Locale.ROOT so device locale
        // cannot change the match. For example, "Song.MP3" is handled as mp3, "a.mykj" as Base64,
        // and any other extension as PCM.
        if (!StringUtil.isEmptyText(audioFile) && FileUtil.isValidFile(audioFile)) {
            if (audioFile.toLowerCase(Locale.ROOT).endsWith(".mp3")) {
                try {
                    File mp3File = new File(audioFile);
                    File targetFile = new File(getTempMp3Path());
                    // Canonical paths catch the case where the source already is the temp mp3 (for
                    // example via a relative path), and then no copy is made.
                    boolean sameFile = mp3File.getCanonicalFile().equals(targetFile.getCanonicalFile());
                    if (!sameFile) {
                        FileUtil.copyFile(mp3File, targetFile);
                    }
                    // A missing or zero-length target is thrown as an IOException so it shares the
                    // catch block's dismiss-and-error path.
                    if (!targetFile.isFile() || targetFile.length() == 0) {
                        throw new IOException("Empty MP3");
                    }
                    // Dismissal is posted to the main looper, while the callback runs at once on
                    // the current thread.
                    dismissDialogLater();
                    callback.onSuccess();
                } catch (IOException e) {
                    dismissDialogLater();
                    callback.onError("音频文件读取失败，请重试");
                }
            } else if (audioFile.toLowerCase(Locale.ROOT).endsWith(".mykj")) {
                // The .mykj branch reverses downloadAudio's encodeFileToBase64 step, writing
                // decoded bytes to the temp mp3 path.
                CryptoUtil.writeBase64ToFile(audioFile, getTempMp3Path());
                if (dialog.isShowing() && !((Activity) context).isDestroyed()){
                    dialog.dismiss();
                }

                callback.onSuccess();
            } else {
                // Extensions other than mp3 and mykj are passed to convertPcmToMp3, which writes
                // the temp mp3. In onResult, 0 means success.
                MediaProcessor.convertPcmToMp3(audioFile, getTempMp3Path(), new MediaProcessor.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onResult(int result, String msg) {
                        // After a cancel, the result is dropped completely: no dismissal, no
                        // alert, no callback.
                        if (cancelled.get()) {
                            return;
                        }
                        if (result == 0) {
                            if (dialog.isShowing() && !((Activity) context).isDestroyed()){
                                dialog.dismiss();
                            }

                            callback.onSuccess();
                        }else{
                            if (dialog.isShowing() && !((Activity) context).isDestroyed()){
                                dialog.dismiss();
                            }

                            // An encoding failure shows a blocking alert and also reports the
                            // error, so the caller should not show its own copy of the message.
                            new AlertDialog.Builder(context)
                                    .setTitle(null)
                                    .setMessage(context.getString(R.string.Mp3EncodeError))
                                    .setPositiveButton(context.getString(R.string.OK), null)
                                    .show();
                            callback.onError("音频编码失败，请重试");
                        }
                    }
                });
            }
        } else if (!StringUtil.isEmptyText(audioinfo.path)) {
            // path takes priority over pathUrl; pathUrl is tried only when path is empty.
            audioInfo = audioinfo;
            downloadAudio(audioinfo.path, callback, cancelled);
        } else if(!StringUtil.isEmptyText(audioinfo.pathUrl)){
            audioInfo = audioinfo;
            downloadAudio(audioinfo.pathUrl, callback, cancelled);
        } else {
            // With no usable local file and no remote address, the dialog is closed and an error
            // is reported.
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            callback.onError("音频文件不存在，请重试");
        }
    }

    /**
     * Downloads audioUrl straight to getTempMp3Path(). Unless shouldKeepFile() is overridden to
     * return false, it then caches a copy and points the track record at it, so later preparations
     * can skip the download.
     */
    private void downloadAudio(String audioUrl, final ResultCallback callback, final AtomicBoolean cancelled) {
        try {
            final File tmpAudioFile = new File(getTempMp3Path());
            // The target is split into parent directory plus name, so the download lands exactly
            // at the temp path. For example "X/tmp.mp3" becomes directory "X/" and name "tmp.mp3".
            FileDownloader.getInstance().download(new URL(audioUrl), tmpAudioFile.getParent() + File.separator, tmpAudioFile.getName(), new FileDownloader.DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(File file) {
                    // When cancelled, no callback runs; the downloaded file is deleted only if
                    // shouldKeepFile() returns false.
                    if (cancelled.get()) {
                        if (!shouldKeepFile()) {
                            file.delete();
                        }
                        dismissDialogLater();
                        return;
                    }
                    // With caching turned off, the temp mp3 itself is the result and no record is
                    // updated.
                    if (!shouldKeepFile()) {
                        dismissDialogLater();
                        callback.onSuccess();
                        return;
                    }
                    String mixpath;
                    // The cached name uses epoch seconds. For example, 1234 gives ".1234mix.mp3"
                    // (a plain copy with a leading dot) when checkAvailability() is true, or
                    // "1234mix.mykj" (Base64-encoded) otherwise.
                    if (ChargeCache.getInstance().checkAvailability()) {
                        mixpath = PathConfig.voiceDataDirPath() + "." + System.currentTimeMillis()/1000+"mix.mp3";
                        FileUtil.copyFileQuietly(file.getAbsolutePath(), mixpath);
                    } else {
                        mixpath = PathConfig.voiceDataDirPath() + System.currentTimeMillis()/1000+"mix.mykj";
                        CryptoUtil.encodeFileToBase64(file.getAbsolutePath(), mixpath);
                    }
                    // Both fields point at the cache, so the next prepareAudio takes it through
                    // the checkStatus branch and decodes or copies it locally instead of
                    // downloading again.
                    audioInfo.choiceMusic = mixpath;
                    audioInfo.checkStatus = mixpath;
                    TTSDataManager.getInstance(context).updateRecordFields(audioInfo);
                    dismissDialogLater();
                    callback.onSuccess();
                }

                @Override
                public void onError(Exception e) {
                    // A failed download's partial temp file is removed only when files are not
                    // kept.
                    if (!shouldKeepFile()) {
                        tmpAudioFile.delete();
                    }
                    dismissDialogLater();
                    callback.onError("音频下载失败，请重试");
                }
            });
        } catch (MalformedURLException mue) {
            // A malformed URL is reported at once, before any download starts.
            dismissDialogLater();
            callback.onError("音频链接无效，请重试");
        }
    }

    private void dismissDialogLater() {
        // Posting to the main looper lets this be called from any thread while dismissDialog still
        // touches the dialog on the UI thread.
        new Handler(Looper.getMainLooper()).post(this::dismissDialog);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            // The dialog is closed only when context is a live Activity; otherwise it is left as
            // it is.
            if (context instanceof Activity && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Extension hook for subclasses. The default true keeps downloaded audio and caches it in
     * downloadAudio; returning false deletes temp files on cancel or error and skips caching.
     */
    protected boolean shouldKeepFile() {
        return true;
    }

    /**
     * Thin wrapper around FileDownloader. Errors pass on the exception message, which may be null,
     * and progress is ignored.
     */
    void downloadFile(String url, String savePath, String filename, ResultCallback callback) {
        try {
            FileDownloader.getInstance().download(new URL(url), savePath, filename, new FileDownloader.DownloadCallback() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onSuccess(File file) {
                    Logger.log("onSuccess url = " + url);
                    callback.onSuccess();
                }

                @Override
                public void onError(Exception e) {
                    callback.onError(e.getMessage());
                }
            });
        } catch (MalformedURLException mue) {
            callback.onError(mue.getMessage());
            mue.printStackTrace();
        }
    }

    /**
     * Uploads filepath under rootPath with a random UUID name. On success, the returned URL goes
     * to one UserSettings slot chosen by extension: "mp3" to background music, "png" to feedback,
     * anything else to the real-video URL. On failure only an alert is shown and callback is not
     * called.
     */
    void uploadFile(String rootPath, String filepath, String extension, final ResultCallback callback, final Context context) {
        progressDialog = new CommonTipDialog(context, new CommonTipDialog.DialogCallback() {
            @Override
            public void onConfirm() {
                // Confirm on the progress dialog cancels the running upload through OssUploader.
                OssUploader.getInstance(context).cancelUpload();
            }

            @Override
            public void onCancel() {

            }
        });
        progressDialog.showConfirm(context.getString(R.string.UploadFileToCloud), "取消");
        progressDialog.showLineProgress(0);
        // A fresh random UUID per upload gives each object its own remote name, so repeated
        // uploads of the same file do not overwrite each other.
        UUID objectId = UUID.randomUUID();
        OssUploader.getInstance(context).uploadObject(filepath, rootPath, objectId.toString(), extension, null, new UploadListener() {
            @Override
            public void onResult(boolean ret, String message, String VisitableUrl) {
                // The liveness check reads the field context, while the alert below uses the
                // context parameter.
                if (!((Activity) AudioExportHelper.this.context).isFinishing() && !((Activity) AudioExportHelper.this.context).isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (ret) {
                    if (extension.equals("mp3")){
                        UserSettings.getInstance().setBackgroundMusicUrl(VisitableUrl);
                    } else if (extension.equals("png")) {
                        UserSettings.getInstance().setFeedBackUrl(VisitableUrl);
                    } else {
                        UserSettings.getInstance().setRealVideoUrl(VisitableUrl);
                    }
                    callback.onSuccess();
                } else {
                    if (!((Activity) context).isFinishing()) {
                        new AlertDialog.Builder(context)
                                .setTitle(null)
                                .setMessage(message)
                                .setPositiveButton(AudioExportHelper.this.context.getString(R.string.OK), null)
                                .show();
                    }
                }
            }

            @Override
            public void onProgress(float progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.updateProgress(100, (int) progress * 100);
                    }
                });
            }
        });
    }

    public interface SuccessCallback {
        void onSuccess();
    }

    /**
     * The canceled flag controls all UI here: when it is true, the progress dialog, progress
     * updates and failure alert are shown. When it is false the upload runs silently, and a
     * failure calls no callback at all.
     */
    void uploadAudio(TrackInfo info, String type, String path, boolean canceled, final ResultCallback callback, final Context context) {
        if (canceled) {
            progressDialog = new CommonTipDialog(context, new CommonTipDialog.DialogCallback() {
                @Override
                public void onConfirm() {
                    OssUploader.getInstance(context).cancelUpload();
                }

                @Override
                public void onCancel() {

                }
            });
            progressDialog.showConfirm(this.context.getString(R.string.UploadMp3ToCloud), "取消");
            progressDialog.showLineProgress(0);
        }
        UUID guid = UUID.randomUUID();
        OssUploader.getInstance(context).uploadObject(path, "share", guid.toString(), "mp3", null, new UploadListener() {
            @Override
            public void onResult(boolean ret, String message, String presignedUrl) {
                if (canceled && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (ret) {
                    // type "audio" stores the URL in pathUrl and any other type in path; both are
                    // then persisted with updateRecordFields.
                    if (type.equals("audio")) {
                        info.pathUrl = presignedUrl;
                    } else {
                        info.path = presignedUrl;
                    }
                    TTSDataManager.getInstance(context).updateRecordFields(info);
                    callback.onSuccess();
                } else {
                    if (canceled && !((Activity) context).isFinishing()) {
                        new AlertDialog.Builder(context, R.style.DialogStyle)
                                .setTitle(null)
                                .setMessage(message)
                                .setPositiveButton(AudioExportHelper.this.context.getString(R.string.OK), null)
                                .show();
                        callback.onError(message);
                    }
                }
            }

            @Override
            public void onProgress(float progress) {
                if (canceled) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.updateProgress(100, (int) progress * 100);
                        }
                    });
                }
            }
        });
    }


    /**
     * Uploads info.lrcPath to "share" and saves the returned URL in info.name. It uses the field
     * context throughout, and the failure alert appears even when canceled is false. Only success
     * reaches the callback.
     */
    void uploadLrc(TrackInfo info, boolean canceled, final SuccessCallback callback) {
        if (canceled) {
            progressDialog = new CommonTipDialog(context, new CommonTipDialog.DialogCallback() {
                @Override
                public void onConfirm() {
                    OssUploader.getInstance(context).cancelUpload();
                }

                @Override
                public void onCancel() {

                }
            });
            progressDialog.showConfirm(this.context.getString(R.string.UploadLrcToCloud), "取消");
            progressDialog.showLineProgress(0);
        }
        UUID guid = UUID.randomUUID();
        String path = info.lrcPath;
        OssUploader.getInstance(context).uploadObject(path, "share", guid.toString(), "lrc", null, new UploadListener() {
            @Override
            public void onResult(boolean ret, String message, String presignedUrl) {
                if (canceled && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (ret) {
                    info.name = presignedUrl;
                    TTSDataManager.getInstance(context).updateRecordFields(info);
                    callback.onSuccess();
                } else {
                    new AlertDialog.Builder(context, R.style.DialogStyle)
                            .setTitle(null)
                            .setMessage(message)
                            .setPositiveButton(AudioExportHelper.this.context.getString(R.string.OK), null)
                            .show();
                }
            }

            @Override
            public void onProgress(float progress) {
                if (canceled) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.updateProgress(100, (int) progress * 100);
                        }
                    });
                }
            }
        });
    }

    /**
     * root is passed where the other upload methods pass the local file path, and prefix where
     * they pass the remote folder. The fifth argument is an empty string here, not null as in
     * uploadFile.
     */
    void uploadMp3WithTag(String prefix, String root, String objectId, String extension, final com.galdarex.fishes.audio.callback.ResultCallback callback, final Context context) {
        OssUploader.getInstance(context).uploadObject(root, prefix, objectId, extension, "", new UploadListener() {
            @Override
            public void onResult(boolean ret, String message, String presignedUrl) {
                if (ret) {
                    callback.onSuccess(presignedUrl);
                } else {
                    callback.onFailed(message);
                }
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Uploads path under root with the given objectId and an empty extension. Success returns the
     * URL; failure shows an alert while the Activity is not finishing, and onFailed is not called.
     */
    void uploadMp3Result(String root, String path, String objectId, final com.galdarex.fishes.audio.callback.ResultCallback callback, final Context context) {
        OssUploader.getInstance(context).uploadObject(path, root, objectId, "", "", new UploadListener() {
            @Override
            public void onResult(boolean ret, String message, String presignedUrl) {
                if (ret) {
                    callback.onSuccess(presignedUrl);
                } else {
                    if (!((Activity) context).isFinishing()) {
                        new AlertDialog.Builder(context)
                                .setTitle(null)
                                .setMessage(message)
                                .setPositiveButton(AudioExportHelper.this.context.getString(R.string.OK), null)
                                .show();
                    }
                }
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    /**
     * Forwards objectId and ext to uploadTimeLimitedFile and passes the resulting URL or error
     * message unchanged to callback.
     */
    void fetchMp3Url(Context context, String objectId, String ext, final com.galdarex.fishes.audio.callback.ResultCallback callback) {
        OssUploader.getInstance(context).uploadTimeLimitedFile(objectId, ext, "", new UploadListener() {
            @Override
            public void onResult(boolean ret, String message, String presignedUrl) {
                if (ret) {
                    callback.onSuccess(presignedUrl);
                } else {
                    callback.onFailed(message);
                }
            }

            @Override
            public void onProgress(float progress) {

            }
        });
    }

    public interface StringResultCallback {
        void onSuccess(String url);

        void onError(String message);
    }

    void fetchFileUrl(Context context, String objectId, String project, String ext, final StringResultCallback callback) {
        // Existence is checked before copying. A missing object reports an expiry message and
        // copyToShare is never called.
        if (OssUploader.getInstance(context).doesFileExist(objectId)) {
            OssUploader.getInstance(context).copyToShare(objectId, project, ext, new UploadListener() {
                @Override
                public void onResult(boolean ret, String message, String downloadUrl) {
                    if (ret) {
                        callback.onSuccess(downloadUrl);
                    } else {
                        callback.onError(message);
                    }
                }

                @Override
                public void onProgress(float progress) {

                }
            });
        } else {
            callback.onError("文件过期");
        }

    }

    /**
     * One AtomicBoolean acts as both the cancel flag and the finished flag. Whichever outcome
     * comes first wins compareAndSet and is delivered; later ones are dropped. For example,
     * pressing cancel sends onError and sets the flag, and the PCM conversion's later onResult
     * then sees cancelled.get() is true and returns.
     */
    void exportAudioAsync(TrackInfo info, ResultCallback cb) {
        AtomicBoolean cancelled = new AtomicBoolean();
        prepareAudio(info, new ResultCallback() {
            @Override
            public void onSuccess() {
                if (cancelled.compareAndSet(false, true)) {
                    cb.onSuccess();
                }
            }

            @Override
            public void onError(String msg) {
                if (cancelled.compareAndSet(false, true)) {
                    cb.onError(msg);
                }
            }
        }, cancelled);
    }

    public String getTempMp3Path() {
        // Fixed name: each preparation overwrites the same tmp.mp3 under tmpDirRootPath().
        return String.format("%stmp.mp3", PathConfig.tmpDirRootPath());
    }

    public String getTempVideoPath() {
        return String.format("%stmp.mp4", PathConfig.tmpDirRootPath());
    }

    public String getTempMixPath() {
        // Uses the same file name as getTempMp3Path() but in signDirPath(), so the two paths
        // differ only by directory.
        return String.format("%stmp.mp3", PathConfig.signDirPath());
    }

    /**
     * Downloads info.pathUrl into worksDirPath() as delAd + ".mp3", checks that it decodes, and
     * records the file name in anchorCollection. All outcomes go through safeCb, which runs on the
     * UI thread, delivers at most once, and closes the progress bubble before calling cb.
     */
    void downloadMp3(final TrackInfo info, final ResultCallback cb, Context contextt) {
        final Activity activity = (Activity) contextt;
        final AtomicBoolean finished = new AtomicBoolean();
        // A one-element array lets safeCb, built before the dialog exists, reach the dismiss
        // action that is assigned once the dialog is created.
        final Runnable[] dismissBubbleRef = new Runnable[1];
        final ResultCallback safeCb = new ResultCallback() {
            @Override
            public void onError(String msg) {
                activity.runOnUiThread(() -> {
                    // Only the first of cancel, error or success gets through. For example, a
                    // download that finishes after the user cancelled is ignored.
                    if (!finished.compareAndSet(false, true)) {
                        return;
                    }
                    if (dismissBubbleRef[0] != null) {
                        dismissBubbleRef[0].run();
                    }
                    cb.onError(msg);
                });
            }

            @Override
            public void onSuccess() {
                activity.runOnUiThread(() -> {
                    if (!finished.compareAndSet(false, true)) {
                        return;
                    }
                    if (dismissBubbleRef[0] != null) {
                        dismissBubbleRef[0].run();
                    }
                    cb.onSuccess();
                });
            }
        };
        final CommonTipDialog progressBubbleDialog = new CommonTipDialog(new CommonTipDialog.DialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                // Dismissing the bubble through its cancel action is reported as an error, with no
                // request to stop the running download.
                safeCb.onError("已取消下载");
            }
        });
        dismissBubbleRef[0] = () -> {
            if (progressBubbleDialog.isShowing()) {
                progressBubbleDialog.dismiss();
            }
        };
        // The text comes from the field context, while the Activity casts use the contextt
        // parameter.
        progressBubbleDialog.showContent(context.getString(R.string.downloadMp3));
        progressBubbleDialog.showLineProgress(0);
        try {
            FileDownloader.getInstance().download(new URL(info.pathUrl), PathConfig.worksDirPath(), info.delAd + ".mp3", new FileDownloader.DownloadCallback() {
                @Override
                public void onError(Exception e) {
                    safeCb.onError("音频下载失败，请重试");
                }

                @Override
                public void onSuccess(File file) {
                    // A file counts as valid only when it exists, is non-empty and
                    // AudioPlayer.probeDuration returns a positive duration. Any other result
                    // deletes it and reports an error.
                    if (file == null || !file.isFile() || file.length() == 0
                            || AudioPlayer.probeDuration(file.getAbsolutePath()) <= 0) {
                        if (file != null) {
                            file.delete();
                        }
                        safeCb.onError("下载的音频无效，请重试");
                        return;
                    }
                    // Set only after validation; it holds the file name relative to
                    // worksDirPath(), not a full path.
                    info.anchorCollection = info.delAd + ".mp3";
                    safeCb.onSuccess();
                }

                @Override
                public void onProgress(int progress) {
                    ((Activity) contextt).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBubbleDialog.updateProgress(100, progress);
                        }
                    });
                }
            });
        } catch (MalformedURLException e) {
            safeCb.onError("音频地址无效，请重试");
        }
    }
}
