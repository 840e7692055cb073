/*
 * exportAs gets a lyrics file from lrcFile. It then either uploads the file through OssUploader,
 * or copies it with saveToExportDir and, for the file type, opens the share sheet. The singleton
 * keeps the last context from getInstance and the work from setTtsData. setTtsData must therefore
 * be called before exportAs, and the context must be an Activity because exportAs casts it. Every
 * failure ends in a toast, and nothing is returned to the caller.
 */
package com.galdarex.fishes.api.share;

import app.prefs.ToastUtil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.export.AudioExportHelper;
import com.galdarex.fishes.audio.export.OssUploader;
import com.galdarex.fishes.audio.export.UploadListener;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import lyric.convert.LrcFileUtil;

/**
 * Exports a work's lyrics (LRC) for ExportLrcActivity. One instance is kept; getInstance rebinds
 * the context it is called with and setTtsData binds the work.
 * <p>
 * The lyrics are the work's lrcPath file; a work without one gets them written from its text over
 * its duration (LrcFileUtil.writeSimpleLrc, as the synthesis does). Then, by type:
 * <ul>
 * <li>ExportLinkType: the file is uploaded to cloud storage ("share", as the work's lyrics upload
 * does), the link is stored in the work's name field and copied to the clipboard.</li>
 * <li>ExportFileType: the file is saved to the app's export folder and handed to the share sheet.</li>
 * <li>every other type (ExportCardType): the file is saved to the app's export folder.</li>
 * </ul>
 */
public class LrcExporter {
    /**
     * Shared across screens; each getInstance call replaces the bound context.
     */
    private static LrcExporter instance;

    private Context context;
    private TrackInfo ttsData;

    public static synchronized LrcExporter getInstance(Context context) {
        if (instance == null) {
            instance = new LrcExporter();
        }
        instance.context = context;
        return instance;
    }

    public void setTtsData(TrackInfo ttsData) {
        this.ttsData = ttsData;
    }

    public void exportAs(AudioExportHelper.ShareType shareType) {
        // A context that is not an Activity throws ClassCastException here.
        final Activity activity = (Activity) context;
        // Kept in a local so the upload callback works on this work even if setTtsData rebinds the
        // instance meanwhile.
        final TrackInfo info = ttsData;
        String lrc = info == null ? null : lrcFile(info);
        // A missing work and missing lyrics both show the file-not-exist message.
        if (lrc == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.file_not_exist));
            return;
        }
        if (shareType == AudioExportHelper.ShareType.ExportLinkType) {
            // Each upload gets a fresh random UUID as its object name, so repeated exports get
            // distinct names.
            OssUploader.getInstance(activity).uploadObject(lrc, "share", UUID.randomUUID().toString(), "lrc", null, new UploadListener() {
                @Override
                public void onResult(boolean ret, String message, String url) {
                    // The upload answers later; if the activity is finishing or destroyed, the
                    // work, clipboard and toasts are left untouched.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    if (ret) {
                        // The link replaces name and is saved through updateRecordFields before it
                        // is copied.
                        info.name = url;
                        TTSDataManager.getInstance(activity).updateRecordFields(info);
                        ClipboardHelper.getInstance().copyToClipboard(activity, url);
                    } else {
                        ToastUtil.showToast(activity, message);
                    }
                }

                @Override
                public void onProgress(float progress) {
                }
            });
            // The link path ends here; the export folder is not used.
            return;
        }
        String saved = saveToExportDir(info, lrc);
        if (saved == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.export_failed));
            return;
        }
        if (shareType == AudioExportHelper.ShareType.ExportFileType) {
            shareFile(activity, saved);
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.export_saved_to, saved));
        }
    }

    /**
     * The work's lyrics file, written from its text when it has none; null when there are no
     * lyrics to export.
     */
    private static String lrcFile(TrackInfo info) {
        // A valid existing lrcPath is returned as is, without copying.
        if (FileUtil.isValidFile(info.lrcPath)) {
            return info.lrcPath;
        }
        // Generating needs both text and a positive duration; for example, a duration of 0 gives
        // null.
        if (TextUtils.isEmpty(info.text) || info.duration <= 0) {
            return null;
        }
        // The temp folder is created on demand; if it cannot be created, the result is null.
        File dir = new File(PathConfig.tmpDirRootPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The path is built by appending to tmpDirRootPath, so that path must end with a
        // separator. The fixed name makes each generated export replace the previous temporary
        // file.
        String path = PathConfig.tmpDirRootPath() + "export.lrc";
        LrcFileUtil.writeSimpleLrc(path, info.text, info.duration);
        // The written file is checked with isValidFile before it is used.
        return FileUtil.isValidFile(path) ? path : null;
    }

    /**
     * The export name is the work's export name (anchorCollection) or else its title (delAd), with
     * the lrc extension.
     */
    private static String saveToExportDir(TrackInfo info, String lrc) {
        // Example: anchorCollection "song.mp3" gives "song.lrc". An empty anchorCollection with
        // delAd "Night" gives "Night.lrc". With neither set, the current milliseconds become the
        // name.
        String title = !TextUtils.isEmpty(info.anchorCollection) ? FileUtil.removeExtension(info.anchorCollection)
                : !TextUtils.isEmpty(info.delAd) ? info.delAd : String.valueOf(System.currentTimeMillis());
        File dir = new File(PathConfig.externalAppDirPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, title + ".lrc");
        try {
            FileUtil.copyFile(new File(lrc), target);
        } catch (IOException e) {
            return null;
        }
        // A missing or empty copy counts as failure.
        return target.isFile() && target.length() > 0 ? target.getPath() : null;
    }

    private static void shareFile(Activity activity, String path) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(activity, activity.getString(R.string.export_failed));
        }
    }
}
