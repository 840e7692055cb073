/*
 * exportTrack and checkRemote share one preparation step. ownFormatFile picks a ready non-mp3
 * file; otherwise AudioExportHelper's exportAudioAsync prepares the temporary mp3, read back
 * through getTempMp3Path. deliver then routes by share type: to uploadAudio, to saveVideo (which
 * may run MediaProcessor to build an mp4 from the default cover, then finishVideo), or to
 * saveToExportDir followed by shareFile. The singleton keeps context and audioInfo in inherited
 * fields, so prepare must bind the work first, and exportTrack and exportReal need an Activity
 * context. Results reach the caller only through ExportStateCallback or RemoteCheckCallback.
 */
package com.galdarex.fishes.audio.export;

import app.prefs.ToastUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Exports a work for ExportActivity, ExportUStorageActivity and the play screens. One instance is
 * kept; getInstance rebinds the context it is called with and prepare binds the work.
 * <p>
 * exportTrack first makes the work's audio ready as the temporary mp3 of AudioExportHelper; a tool
 * result in another format (fileFormat, e.g. "wav" or "mp4") is taken as it is. Then, by type:
 * <ul>
 * <li>ExportToUStorage, ExportLinkType: the mp3 is uploaded to cloud storage (uploadAudio), which
 * stores the link in pathUrl for the caller to copy.</li>
 * <li>ExportVideoType, ExportVideoAlbumType: an mp4 (the work itself when it is a video, else the
 * default cover picture under the audio) is saved to the album folder (DCIM).</li>
 * <li>every other type: the file is saved into the app's export folder under the work's export
 * name (anchorCollection); ExportToWX, ExportToQQ, ExportToOther and ExportFileType then hand it to
 * the share sheet, for WX and QQ to that app when it is installed.</li>
 * </ul>
 * exportReal saves a real-voice work through saveRealWork and hands it on the same way.
 */
public class ExportManager extends AudioExportHelper {

    /**
     * These constants are used both to target the share intent and to test installation. shareFile
     * chooses the not-installed message by comparing with WECHAT_PACKAGE, so any other package
     * gets the QQ message.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static ExportManager instance;

    public interface ExportStateCallback {
        void onFinished(boolean success);

        void onSuccess(TrackInfo trackInfo);
    }

    public interface RemoteCheckCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Each call replaces the bound context, so an instance obtained earlier follows the newest
     * caller.
     */
    public static synchronized ExportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExportManager();
        }
        instance.context = context;
        return instance;
    }

    /**
     * Returns this so prepare can be chained with an export call.
     */
    public ExportManager prepare(TrackInfo trackInfo) {
        audioInfo = trackInfo;
        return this;
    }

    public void exportTrack(String source, ShareType shareType, final ExportStateCallback callback) {
        // Read once, so a later prepare cannot change the work during this export.
        final TrackInfo info = audioInfo;
        final Activity activity = (Activity) context;
        // With no prepared work, failure is reported at once without a toast.
        if (info == null) {
            callback.onFinished(false);
            return;
        }
        // A ready non-mp3 file skips the preparation and is delivered on the calling thread.
        String ownFile = ownFormatFile(info);
        if (ownFile != null) {
            deliver(activity, info, shareType, ownFile, callback);
            return;
        }
        // The preparation may answer on a download thread, so the rest runs on the UI thread.
        exportAudioAsync(info, new ResultCallback() {
            @Override
            public void onSuccess() {
                // The temp mp3 path is read only after the preparation has succeeded.
                activity.runOnUiThread(() -> deliver(activity, info, shareType, getTempMp3Path(), callback));
            }

            @Override
            public void onError(String msg) {
                activity.runOnUiThread(() -> {
                    // An empty error message suppresses the toast, but failure is still reported.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToast(activity, msg);
                    }
                    callback.onFinished(false);
                });
            }
        });
    }

    /**
     * Unlike exportTrack, this uses the RealInfo passed in and does not read audioInfo.
     */
    public void exportReal(final RealInfo realInfo, final ShareType shareType, final ExportStateCallback callback) {
        final Activity activity = (Activity) context;
        saveRealWork(activity, realInfo, new ResultCallback() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(() -> deliverReal(activity, realInfo, shareType, callback));
            }

            @Override
            public void onError(String msg) {
                // The error text is dropped; the caller only learns that the export failed.
                activity.runOnUiThread(() -> callback.onFinished(false));
            }
        });
    }

    private static void deliverReal(Activity activity, RealInfo realInfo, ShareType shareType, ExportStateCallback callback) {
        // saveRealWork's file is expected at exactly this path: externalAppDirPath directly
        // followed by mp3worksName.
        String saved = PathConfig.externalAppDirPath() + realInfo.mp3worksName;
        // The real-voice types map to the same targets as the WX, QQ and Other export types; any
        // other type only shows where the file was saved.
        if (shareType == ShareType.RealToWX) {
            shareFile(activity, saved, WECHAT_PACKAGE);
        } else if (shareType == ShareType.RealToQQ) {
            shareFile(activity, saved, QQ_PACKAGE);
        } else if (shareType == ShareType.RealToOther) {
            shareFile(activity, saved, null);
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.export_saved_to, saved));
        }
        // Success is reported even when shareFile has shown an error toast.
        callback.onFinished(true);
    }

    /**
     * Sends the prepared work's audio to the receiver whose address the scanner read, as a
     * multipart "file" upload; success is a 2xx answer. The callback runs on a worker thread.
     */
    public void checkRemote(final String address, final RemoteCheckCallback callback) {
        // Needs a prepared work and a non-empty address; if either is missing, false is reported
        // on the calling thread.
        final TrackInfo info = audioInfo;
        if (info == null || TextUtils.isEmpty(address)) {
            callback.onResult(false);
            return;
        }
        String ownFile = ownFormatFile(info);
        if (ownFile != null) {
            // On this path the callback runs on postFile's worker thread.
            postFile(address, ownFile, exportName(info, ownFile), callback);
            return;
        }
        exportAudioAsync(info, new ResultCallback() {
            @Override
            public void onSuccess() {
                // The temp mp3 supplies both the uploaded bytes and the extension of the name.
                postFile(address, getTempMp3Path(), exportName(info, getTempMp3Path()), callback);
            }

            @Override
            public void onError(String msg) {
                callback.onResult(false);
            }
        });
    }

    private void deliver(Activity activity, TrackInfo info, ShareType shareType, String file,
                         ExportStateCallback callback) {
        // The upload and video types return from inside the switch; every other type falls through
        // to the export-folder save.
        switch (shareType) {
            case ExportToUStorage:
            case ExportLinkType:
                // The upload's error text is dropped here; the caller gets onFinished(false)
                // without a toast.
                uploadAudio(info, "audio", file, true, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess(info);
                    }

                    @Override
                    public void onError(String msg) {
                        callback.onFinished(false);
                    }
                }, activity);
                return;
            case ExportVideoType:
            case ExportVideoAlbumType:
                saveVideo(activity, info, file, callback);
                return;
            default:
                break;
        }
        // A failed copy shows a toast and reports onFinished(false); a successful save reports
        // onSuccess, not onFinished.
        String saved = saveToExportDir(info, file);
        if (saved == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.export_failed));
            callback.onFinished(false);
            return;
        }
        if (shareType == ShareType.ExportToWX) {
            shareFile(activity, saved, WECHAT_PACKAGE);
        } else if (shareType == ShareType.ExportToQQ) {
            shareFile(activity, saved, QQ_PACKAGE);
        } else if (shareType == ShareType.ExportToOther || shareType == ShareType.ExportFileType) {
            shareFile(activity, saved, null);
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.export_saved_to, saved));
        }
        // Reported right after the share sheet is opened, not after the target app has finished.
        callback.onSuccess(info);
    }

    /**
     * A tool's result that is not an mp3 (fileFormat set, e.g. "wav" or "mp4") is exported as the
     * file it is; null means the audio goes through the mp3 preparation.
     */
    private static String ownFormatFile(TrackInfo info) {
        // Example: fileFormat "WAV" with a valid file at checkStatus returns that path. "mp3" in
        // any letter case, an empty format, or an invalid checkStatus path gives null, sending the
        // work through the mp3 preparation.
        if (TextUtils.isEmpty(info.fileFormat) || "mp3".equalsIgnoreCase(info.fileFormat)) {
            return null;
        }
        // The tool's output path is kept in checkStatus.
        return FileUtil.isValidFile(info.checkStatus) ? info.checkStatus : null;
    }

    /**
     * The export name is anchorCollection; without one it is the title (delAd) plus the file's
     * extension.
     */
    private static String exportName(TrackInfo info, String file) {
        // Example: anchorCollection "a.mp3" is used as is. Without it, delAd "Talk" and file x.wav
        // give "Talk.wav"; without both, the name is the current milliseconds plus the extension.
        if (!TextUtils.isEmpty(info.anchorCollection)) {
            return info.anchorCollection;
        }
        String title = TextUtils.isEmpty(info.delAd) ? String.valueOf(System.currentTimeMillis()) : info.delAd;
        return title + "." + FileUtil.getExtension(file);
    }

    private static String saveToExportDir(TrackInfo info, String file) {
        File dir = new File(PathConfig.externalAppDirPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, exportName(info, file));
        try {
            // Canonical paths are compared so a file already at the target is not copied onto
            // itself; an IOException from getCanonicalFile counts as failure.
            if (!new File(file).getCanonicalFile().equals(target.getCanonicalFile())) {
                FileUtil.copyFile(new File(file), target);
            }
        } catch (IOException e) {
            return null;
        }
        // A missing or zero-length target counts as failure.
        return target.isFile() && target.length() > 0 ? target.getPath() : null;
    }

    private void saveVideo(Activity activity, TrackInfo info, String file, ExportStateCallback callback) {
        String name = exportName(info, file);
        // Example: export name "Talk.wav" becomes "Talk.mp4", while "Clip.MP4" is kept unchanged.
        final String videoName = name.toLowerCase(Locale.ROOT).endsWith(".mp4") ? name : FileUtil.removeExtension(name) + ".mp4";
        // An mp4 source is copied straight to the album; audio is first combined with a cover
        // image.
        if (file.toLowerCase(Locale.ROOT).endsWith(".mp4")) {
            finishVideo(activity, info, file, videoName, callback);
            return;
        }
        // The cover is rewritten to the same temp path on every audio-to-video export.
        String cover = PathConfig.tmpDirRootPath() + "cover.png";
        if (!writeDefaultCover(activity, cover)) {
            callback.onFinished(false);
            return;
        }
        // MediaProcessor writes the video to getTempVideoPath, and finishVideo then copies that
        // file under videoName.
        MediaProcessor.runTaskWithMode(cover, file, getTempVideoPath(), new com.galdarex.fishes.audio.callback.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                finishVideo(activity, info, getTempVideoPath(), videoName, callback);
            }

            @Override
            public void onFailed(String error, String failureMessage) {
                // The two-argument failure forwards its message to the one-argument form, so both
                // show a toast and report failure.
                onFailed(failureMessage);
            }

            @Override
            public void onFailed(String message) {
                ToastUtil.showToast(activity, message);
                callback.onFinished(false);
            }
        });
    }

    private void finishVideo(Activity activity, TrackInfo info, String video, String videoName, ExportStateCallback callback) {
        // The target is DCIM/Camera on shared external storage.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File target = new File(album, videoName);
        try {
            if (!album.isDirectory() && !album.mkdirs()) {
                // Throwing here lets a failed mkdirs share the copy's catch block.
                throw new IOException("Cannot create " + album);
            }
            FileUtil.copyFile(new File(video), target);
        } catch (IOException e) {
            ToastUtil.showToast(activity, activity.getString(R.string.export_failed));
            callback.onFinished(false);
            return;
        }
        // Lets the gallery list the new video.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        ToastUtil.showToast(activity, activity.getString(R.string.export_saved_to, target.getPath()));
        callback.onSuccess(info);
    }

    private static boolean writeDefaultCover(Context context, String path) {
        // A resource that fails to decode returns false, so the export fails before any encoding.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_defult_music);
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value; compress's own result decides success.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the share sheet for the file; with a target package (WeChat, QQ) the file goes to
     * that app, and a target that is not installed is reported instead.
     */
    private static void shareFile(Activity activity, String path, String targetPackage) {
        // Only a named target is checked; a null package always goes to the chooser.
        if (targetPackage != null && !isInstalled(activity, targetPackage)) {
            ToastUtil.showToast(activity, activity.getString(WECHAT_PACKAGE.equals(targetPackage)
                    ? R.string.share_wechat_not_installed : R.string.share_qq_not_installed));
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(path.toLowerCase(Locale.ROOT).endsWith(".mp4") ? "video/mp4" : "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (targetPackage != null) {
                // With a package set, the intent goes straight to that app without a chooser.
                intent.setPackage(targetPackage);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
            }
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, activity.getString(R.string.export_failed));
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // An absent package throws NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void postFile(String address, String path, String name, RemoteCheckCallback callback) {
        // The upload blocks, so it runs on its own thread, and the callback is called from that
        // thread.
        new Thread(() -> {
            boolean success = false;
            try {
                // The file is sent as a single form part named "file", with the export name as its
                // filename.
                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", name,
                                RequestBody.create(new File(path), MediaType.parse("application/octet-stream")))
                        .build();
                Request request = new Request.Builder().url(address).post(body).build();
                // try-with-resources closes the response; any status outside 2xx counts as
                // failure.
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    success = response.isSuccessful();
                }
            } catch (Exception ignored) {
            }
            // Called exactly once, on the worker thread. Any exception, such as a malformed
            // address or a network error, leaves success false.
            callback.onResult(success);
        }, "export-remote").start();
    }
}
