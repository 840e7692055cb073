/*
 * Saves a bitmap as a PNG in the shared Pictures/Peiyinyu collection through MediaStore and
 * returns its content Uri. It returns null when the caller's ValidityChecker reports that the save
 * is no longer wanted. On Android 10 and later the entry is created pending under a relative path
 * and made visible after writing. Earlier versions put a file path in the public Pictures
 * directory into the DATA column. The checker is asked before any work and again after writing.
 * The finally block deletes the media entry and the file unless every step completed.
 */
package com.galdarex.fishes.ui.usercenter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class GalleryImageSaver {

    /**
     * Polled twice per save. A false result makes saveImage return null, and anything already
     * written is removed.
     */
    public interface ValidityChecker {
        boolean isValid();
    }

    private GalleryImageSaver() {
    }

    public static Uri saveImage(Context context,
                                Bitmap bitmap,
                                ValidityChecker validityChecker)
            throws IOException {
        if (!validityChecker.isValid()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // A random UUID keeps repeated saves from reusing a display name.
        String fileName = "peiyinyu_customer_" + UUID.randomUUID() + ".png";
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

        Uri savedImageUri = null;
        File fallbackFile = null;
        boolean publishedWithMediaStore = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Peiyinyu");
                // IS_PENDING keeps the entry hidden from other apps until it is cleared after the
                // write.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            } else {
                File directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Peiyinyu");
                // The directory is created only when missing. If that fails, nothing has been
                // inserted yet, so the finally block has nothing to remove.
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new IOException("Cannot create image directory");
                }
                fallbackFile = new File(directory, fileName);
                values.put(MediaStore.MediaColumns.DATA, fallbackFile.getAbsolutePath());
            }

            // A null Uri from insert is turned into an IOException, and the finally block skips
            // the media delete.
            savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (savedImageUri == null) {
                throw new IOException("Cannot create image");
            }
            try (java.io.OutputStream outputStream = resolver.openOutputStream(savedImageUri)) {
                // A missing stream or a false return from compress both abort the save, and the
                // partly created entry is then deleted.
                if (outputStream == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    throw new IOException("Cannot write image");
                }
            }
            // This second check catches a cancellation during the write. Returning here leaves the
            // publish flag false, so the new image is removed.
            if (!validityChecker.isValid()) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues publishedValues = new ContentValues();
                publishedValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                // If no row was updated, the entry is still pending, so this counts as a failure
                // and the entry is cleaned up.
                if (resolver.update(savedImageUri, publishedValues, null, null) <= 0) {
                    throw new IOException("Cannot publish image");
                }
            }
            // The flag is set only after every step has succeeded. Any earlier return or exception
            // leaves it false and triggers cleanup.
            publishedWithMediaStore = true;
            return savedImageUri;
        } finally {
            // Anything not published is removed again, both the media entry and the file.
            if (savedImageUri != null && !publishedWithMediaStore) {
                deleteImage(context, savedImageUri);
            }
            if (fallbackFile != null && !publishedWithMediaStore && fallbackFile.exists()) {
                fallbackFile.delete();
            }
        }
    }

    /**
     * Only RuntimeException from the resolver is swallowed. When called from the finally block, an
     * IOException already raised in saveImage still reaches the caller.
     */
    public static void deleteImage(Context context, Uri imageUri) {
        try {
            context.getContentResolver().delete(imageUri, null, null);
        } catch (RuntimeException ignored) {
            // Best-effort cleanup only.
        }
    }
}
