/*
 * Publishes local PNG files into the shared image collection through MediaStore, under
 * Pictures/Peiyinyu, as one batch that either fully lands or is rolled back. saveImagesToAlbum
 * inserts one row per source path and streams the file into it. On API 29 and up it keeps every
 * row pending until all copies are written, then clears the flag row by row. The caller's
 * publishedUris list gains each row as soon as it exists, and any failure or cancellation removes
 * those rows through deleteUris before rethrowing.
 */
package com.galdarex.fishes.ui.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

final class AlbumSaver {
    /**
     * Deletes each uri on a best-effort basis: an exception on one row is swallowed so the rest
     * are still tried. It loops over a snapshot, so changes to the list during the loop do not
     * throw ConcurrentModificationException.
     */
    static void deleteUris(Context context, List<Uri> uris) {
        for (Uri uri : new ArrayList<>(uris)) {
            try {
                context.getContentResolver().delete(uri, null, null);
            } catch (Exception ignored) {
            }
        }
    }
    
    static void saveImagesToAlbum(Context context, List<String> sourcePaths, List<Uri> publishedUris,
                                  BooleanSupplier isCancelled) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        // A random batch id keeps display names from separate calls apart; now is read once so
        // every row in the batch shares the same base time.
        String batchId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        try {
            for (int index = 0; index < sourcePaths.size(); index++) {
                throwIfCancelled(isCancelled);
                // The index is one-based and zero-padded: index 0 becomes "cover-<batchId>-01.png"
                // and index 11 becomes "-12".
                String displayName = String.format(Locale.ROOT, "cover-%s-%02d.png", batchId, index + 1);
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                // Earlier sources get later timestamps. With 3 files, index 0 gets now+3, index 1
                // now+2 and index 2 now+1, so a newest-first sort lists them in source order.
                values.put(MediaStore.Images.Media.DATE_TAKEN, now + sourcePaths.size() - index);
                if (Build.VERSION.SDK_INT >= 29) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Peiyinyu");
                    // A pending row stays hidden from other apps until IS_PENDING is cleared in
                    // the publish loop below.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                } else {
                    File directory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "Peiyinyu");
                    if (!directory.isDirectory() && !directory.mkdirs()) {
                        throw new IOException("Cannot create album");
                    }
                    // Before API 29 the row is tied to an absolute file path through the DATA
                    // column, so the directory must exist first.
                    values.put(MediaStore.MediaColumns.DATA, new File(directory, displayName).getPath());
                }
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IOException("Cannot create album row");
                }
                // The row is recorded before any bytes are written, so a half-written row is still
                // deleted on failure.
                publishedUris.add(uri);
                try (InputStream input = new FileInputStream(sourcePaths.get(index));
                     OutputStream output = resolver.openOutputStream(uri)) {
                    if (output == null) {
                        throw new IOException("Cannot open album output");
                    }
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        // Cancellation is checked per 64 KB buffer, so a large file can be
                        // abandoned mid-copy.
                        throwIfCancelled(isCancelled);
                        output.write(buffer, 0, read);
                    }
                }
            }
            throwIfCancelled(isCancelled);
            if (Build.VERSION.SDK_INT >= 29) {
                // Publishing starts only after every file is fully written. The batch therefore
                // becomes visible all at once, except for rows already updated when a later update
                // fails.
                for (Uri uri : publishedUris) {
                    throwIfCancelled(isCancelled);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    // Exactly one affected row counts as success; any other count aborts and rolls
                    // back the whole batch.
                    if (resolver.update(uri, values, null, null) != 1) {
                        throw new IOException("Cannot publish album image");
                    }
                }
            }
            // This final check means a cancel that arrives after publishing still deletes the
            // rows.
            throwIfCancelled(isCancelled);
        } catch (Exception exception) {
            deleteUris(context, publishedUris);
            throw exception instanceof IOException
                    ? (IOException) exception : new IOException("Album save failed", exception);
        }
    }
    
    private static void throwIfCancelled(BooleanSupplier isCancelled)
            throws InterruptedIOException {
        // The check is delegated to CoverSnapshotUtil with an inverted supplier that is true while
        // the work is not cancelled.
        CoverSnapshotUtil.checkCancelled(() -> !isCancelled.getAsBoolean());
    }
}
