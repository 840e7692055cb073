/*
 * Cuts a bitmap into grid * 3 cells and writes each cell as a PNG, stamps text and per-cell labels
 * onto a copy of a bitmap, decodes image files at a reduced size, and removes snapshot folders
 * from the app cache. Cell geometry always comes from GridMath.cellBounds, whose int[] is used as
 * x, y, width, height, so slicing and labelling place cells the same way. Slicing and cleanup
 * share the "cover-NN.png" names and the UUID-named folder under a cache root. Slicing is
 * cancellable through a BooleanSupplier checked between cells, and any failure or cancel removes
 * the partial output.
 */
package com.galdarex.fishes.ui.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

final class CoverSnapshotUtil {

    static ArrayList<String> saveSnapshotSlices(
            Bitmap bitmap, int grid, File directory, BooleanSupplier shouldStop)
            throws IOException {
        // Checking for a cancel before any file work means a stop request made before the call
        // creates nothing on disk.
        checkCancelled(shouldStop);
        // Computing cell 0 first means any exception GridMath throws for this size and grid
        // happens before the directory exists.
        int[] bounds = GridMath.cellBounds(bitmap.getWidth(), bitmap.getHeight(), grid, 0);
        // mkdirs returns false when the folder already exists, so the caller must pass a new path;
        // a reused one fails here.
        if (!directory.mkdirs()) {
            throw new IOException("Cannot create snapshot directory");
        }
        ArrayList<String> paths = new ArrayList<>();
        boolean complete = false;
        try {
            // Names are 1-based and zero-padded: grid 2 gives 6 cells, cover-01.png through
            // cover-06.png.
            for (int index = 0; index < grid * 3; index++) {
                checkCancelled(shouldStop);
                bounds = GridMath.cellBounds(
                        bitmap.getWidth(), bitmap.getHeight(), grid, index);
                File file = new File(directory, String.format(
                        Locale.ROOT, "cover-%02d.png", index + 1));
                Bitmap croppedBitmap = Bitmap.createBitmap(
                        bitmap, bounds[0], bounds[1], bounds[2], bounds[3]);
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    if (!croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                        throw new IOException("PNG encoding failed");
                    }
                } finally {
                    // createBitmap can hand back the source itself when the crop covers the whole
                    // immutable bitmap, and recycling that would break the caller's bitmap.
                    if (croppedBitmap != bitmap) {
                        croppedBitmap.recycle();
                    }
                }
                paths.add(file.getPath());
            }
            // A cancel that arrives after the last file is written still throws, so the finally
            // block deletes every slice.
            checkCancelled(shouldStop);
            complete = true;
            return paths;
        } finally {
            // Every expected name is deleted, written or not; File.delete just returns false for
            // missing files, and the folder is only removed once it is empty.
            if (!complete) {
                for (int index = 1; index <= grid * 3; index++) {
                    new File(directory, String.format(Locale.ROOT, "cover-%02d.png", index)).delete();
                }
                directory.delete();
            }
        }
    }

    static void checkCancelled(BooleanSupplier shouldStop) throws InterruptedIOException {
        // isInterrupted leaves the thread's interrupt flag set, so code further up the stack can
        // still see it.
        if (shouldStop.getAsBoolean() || Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Cancelled");
        }
    }

    static Bitmap drawWatermark(
            Bitmap sourceBitmap, int grid, String indexWatermark, String authorizedTo,
            int indexWatermarkColor, int authorizedToColor, int gridLabelColor,
            boolean showGridLabels, boolean contestantStartsAtOne, float density) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            throw new IllegalArgumentException("Missing image");
        }
        // Validates the grid against the image size before a full-size copy is made.
        GridMath.cellBounds(sourceBitmap.getWidth(), sourceBitmap.getHeight(), grid, 0);
        // The source is never drawn on; the caller owns the returned mutable ARGB_8888 copy.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (result == null) {
            throw new IllegalStateException("Cannot copy image");
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12f * density);
        // fontMetrics.top is negative, so the baseline lands low enough for glyph tops to sit
        // about 8dp below the edge; at density 2 the text is 24px and the margin 16px.
        float top = 8f * density - paint.getFontMetrics().top;
        paint.setColor(indexWatermarkColor);
        canvas.drawText(indexWatermark == null ? "" : indexWatermark, 12f * density, top, paint);
        paint.setColor(authorizedToColor);
        // With right alignment the x coordinate is where the text ends, 12dp in from the right
        // edge.
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(
                authorizedTo == null ? "" : authorizedTo,
                sourceBitmap.getWidth() - 12f * density, top, paint);
        if (showGridLabels) {
            paint.setColor(gridLabelColor);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int index = 0; index < grid * 3; index++) {
                int[] bounds = GridMath.cellBounds(
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), grid, index);
                // Each label is centred horizontally in its cell with its baseline 5dp above the
                // cell's bottom.
                canvas.drawText(
                        String.valueOf(GridMath.displayNumber(
                                grid, index, contestantStartsAtOne)),
                        bounds[0] + bounds[2] / 2f, bounds[1] + bounds[3] - 5f * density, paint);
            }
        }
        return result;
    }


    static Bitmap decodeSampledBitmap(File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read here; if the file cannot be decoded outWidth stays -1, so the
        // size check below also rejects unreadable files.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth < 3 || bounds.outHeight < 3) {
            throw new IOException("Invalid image");
        }
        int sample = 1;
        // The factor doubles until both sides fit within 1600: a 4000x3000 image tries 1, 2, then
        // 4, decoding at about 1000x750.
        while (bounds.outWidth / sample > 1600 || bounds.outHeight / sample > 1600) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap result = BitmapFactory.decodeFile(file.getPath(), options);
        if (result == null) {
            throw new IOException("Cannot decode image");
        }
        return result;
    }

    static void deleteSnapshotDir(Context context, File directory) {
        if (directory == null) {
            return;
        }
        try {
            // Canonical form resolves symlinks and "..", so the checks below test the real
            // location.
            File directoryPath = directory.getCanonicalFile();
            File cacheRoot = directoryPath.getParentFile();
            // A folder name that is not a UUID throws IllegalArgumentException, which the catch
            // swallows, so nothing is deleted.
            UUID.fromString(directoryPath.getName());
            String[] roots = {"cover-tools", "cover-jobs", "cover-previews"};
            boolean managedRoot = false;
            for (String root : roots) {
                // The folder's parent must be one of the three cover cache roots; any other
                // location is left alone.
                managedRoot |= new File(context.getCacheDir(), root)
                        .getCanonicalFile().equals(cacheRoot);
            }
            if (!managedRoot) {
                return;
            }
            File[] files = directoryPath.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only regular files whose real parent is this folder are removed; a symlink
                    // resolving elsewhere is skipped.
                    if (file.isFile() && directoryPath.equals(
                            file.getCanonicalFile().getParentFile())) {
                        file.delete();
                    }
                }
            }
            // Fails silently if subfolders or skipped entries remain, because File.delete only
            // removes empty folders.
            directoryPath.delete();
        } catch (Exception exception) {
            // cache cleanup is opportunistic.
        }
    }

}
