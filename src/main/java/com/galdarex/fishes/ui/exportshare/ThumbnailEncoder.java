/*
 * Builds a small JPEG from a bitmap. The bitmap is first scaled so its longer side is at most
 * MAX_SIDE, then encoded at falling quality until the bytes fit MAX_BYTES. The default thumbnail
 * runs the launcher icon through the same path.
 */
package com.galdarex.fishes.ui.exportshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdarex.fishes.R;

import java.io.ByteArrayOutputStream;

/**
 * Makes the JPEG thumbnail of a WeChat share: at most 150 px on the longer side and under the
 * 32 KB WeChat accepts, lowering the quality until it fits. Failures throw RuntimeException.
 */
final class ThumbnailEncoder {
    private static final int MAX_SIDE = 150;
    private static final int MAX_BYTES = 32 * 1024;

    private ThumbnailEncoder() {
    }

    static byte[] createDefaultThumbnail(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        if (bitmap == null) {
            throw new IllegalStateException("No default cover");
        }
        return compressThumbnail(bitmap);
    }

    static byte[] compressThumbnail(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Empty cover");
        }
        // Scale is capped at 1 so small images are not enlarged: 600x300 gives 0.25 and a 150x75
        // result, while 100x80 stays as it is.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        // Nine tries, quality 90 down to 10 in steps of 10; the first encoding that fits is
        // returned.
        for (int quality = 90; quality >= 10; quality -= 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= MAX_BYTES) {
                return out.toByteArray();
            }
        }
        throw new IllegalStateException("Cover too large");
    }
}
