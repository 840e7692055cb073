/*
 * Copies a local image or video file into the device's shared media collection. It returns the new
 * content Uri, or null on failure, and tells the user the outcome with a toast. saveToGallery
 * derives the MIME type from the file extension, picks the Pictures or Movies folder and finds a
 * display name not already in the collection. It then inserts a MediaStore row and streams the
 * bytes into it. On Android 10 and later the row stays pending until the copy ends; on older
 * versions it gets an absolute path under the public folder and is scanned afterwards.
 */
package com.galdarex.fishes.LiliIlll;

import app.prefs.ToastUtil;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaSaver {

    /**
     * 保存文件到相册（自动识别图片/视频）
     *
     * @param context 上下文
     * @param file    要保存的文件
     */
    public static Uri saveToGallery(Context context, File file) {
        // A null or missing file only shows a toast and returns null.
        if (file == null || !file.exists()) {
            ToastUtil.showToast(context, "文件不存在");
            return null;
        }

        // The extension is lower-cased before lookup, so "IMG.JPG" is looked up as "jpg".
        String extension = getExtension(file.getName()).toLowerCase();
        String mimeType = getMimeType(extension);

        // An extension with no known MIME type stops here.
        if (mimeType == null) {
            ToastUtil.showToast(context, "保存失败");
            return null;
        }

        boolean isImage = mimeType.startsWith("image");
        boolean isVideo = mimeType.startsWith("video");

        if (!isImage && !isVideo) {
            ToastUtil.showToast(context, "不支持的文件类型");
            Log.e("AutoMediaSaver", "不支持的文件类型：" + mimeType);
            return null;
        }

        String relativePath = isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The name is chosen before insert so the new row does not reuse an existing display name.
        String availableName = getAvailableFileName(context, file.getName(), mimeType, isImage);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, availableName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        Uri collection;

        // From API 29 the item is placed through RELATIVE_PATH, and IS_PENDING=1 keeps it hidden
        // from other apps until the copy finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            collection = isImage ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        } else {
            // Older versions need the target folder created and an absolute DATA path stored in
            // the row.
            File targetDir = Environment.getExternalStoragePublicDirectory(relativePath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            File targetFile = new File(targetDir, availableName);
            values.put(MediaStore.MediaColumns.DATA, targetFile.getAbsolutePath());
            collection = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        Uri item = null;
        try {
            item = resolver.insert(collection, values);
            // A null insert means no row was created and nothing was written, so there is nothing
            // to delete.
            if (item == null) {
                ToastUtil.showToast(context, "保存失败");
                return null;
            }

            // Copies in 4 KB chunks; both streams close before the pending flag is cleared below.
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = resolver.openOutputStream(item)) {

                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing IS_PENDING publishes the item; without this update it stays hidden.
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(item, values, null, null);
            } else {
                MediaScannerConnection.scanFile(context, new String[]{new File(item.getPath()).getAbsolutePath()}, null, null);
            }
            ToastUtil.showToast(context, "已保存到相册");

        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy deletes the partly written row, so no empty entry is left in the
            // gallery.
            if (item != null) {
                resolver.delete(item, null, null);
            }
            ToastUtil.showToast(context, "保存失败");
            return null;
        }
        return item;
    }


    /**
     * Cuts at the last dot, so "a.b.mp4" becomes "a.b"; a name without a dot is returned whole.
     */
    private static String stripExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex != -1) {
            return fileName.substring(0, dotIndex);
        }
        return fileName;
    }

    /**
     * The extension comes from the MIME type when one is known, otherwise from the original name.
     * Example: if "clip.mp4" and "clip(1).mp4" both exist, the loop tries them in turn and returns
     * "clip(2).mp4".
     */
    private static String getAvailableFileName(Context context, String originalName, String mimeType, boolean isImage) {
        String nameWithoutExt = stripExtension(originalName);
        String ext = getExtensionFromMime(mimeType);
        if (ext == null) {
            ext = getExtension(originalName);
        }

        String baseName = nameWithoutExt + "." + ext;
        String currentName = baseName;
        int counter = 0;

        // Each check costs one MediaStore query, and the loop runs until a free name is found.
        while (displayNameExists(context, currentName, mimeType, isImage)) {
            counter++;
            currentName = nameWithoutExt + "(" + counter + ")" + "." + ext;
            Log.e("TAG", "getAvailableFileName: 文件名重复: " + currentName);
        }

        return currentName;
    }

    private static String getMimeType(String extension) {
        if (extension == null) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    private static boolean displayNameExists(Context context, String name, String mimeType, boolean isImage) {
        // Always queries the external content URIs, whichever API-level branch saveToGallery took.
        Uri collection = isImage
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        String[] selectionArgs = new String[]{name};
        boolean exists;
        try (Cursor cursor = context.getContentResolver().query(
                collection,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                selection,
                selectionArgs,
                null
        )) {
            // A null cursor counts as not existing, and any returned row means the name is taken.
            exists = cursor != null && cursor.moveToFirst();
        }
        return exists;
    }

    private static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Returns an empty string when there is no dot; "a.tar.gz" gives "gz".
        return dot != -1 ? fileName.substring(dot + 1) : "";
    }

    private static String getExtensionFromMime(String mimeType) {
        if (mimeType == null) return null;
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
