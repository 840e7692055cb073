/*
 * Stamps the app's name onto a copy of a camera bitmap, and saves bitmaps as JPEG files.
 * createMarkBitmap never changes its input, and the two methods are independent of each other.
 */
package com.galdarex.fishes.bl.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Effects applied to camera pictures before they are cropped: the app's name stamped as a mark,
 * and writing the result back as a JPEG.
 */
public class BitmapEffect {

    /**
     * A mutable copy of source with the app's name drawn in markColor at its bottom-right corner,
     * sized to a thirtieth of the shorter side. A fully transparent colour (0, as the camera
     * screen passes) leaves every pixel as it was, so text recognition reads the picture alone.
     */
    public static Bitmap createMarkBitmap(int markColor, Bitmap source) {
        // Copying first leaves source untouched and gives a mutable ARGB_8888 bitmap, which a
        // Canvas needs to draw on.
        Bitmap marked = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(markColor);
        // A 3000x4000 picture gives 100 px text (3000 / 30); a picture whose shorter side is under
        // 360 px falls back to 12 px.
        paint.setTextSize(Math.max(12, Math.min(marked.getWidth(), marked.getHeight()) / 30f));
        paint.setTextAlign(Paint.Align.RIGHT);
        String mark = MyApplication.getInstance().getString(R.string.app_name);
        // Half the text size keeps the right-aligned text inside the corner: for 100 px text, the
        // text ends 50 px from the right edge and its baseline sits 50 px from the bottom.
        float margin = paint.getTextSize() / 2;
        canvas.drawText(mark, marked.getWidth() - margin, marked.getHeight() - margin, paint);
        return marked;
    }

    /**
     * Writes bitmap to path as a JPEG at quality 100, replacing any file there.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(new File(path));
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } finally {
            // Closed in finally, so the file stream is released even when compress or flush
            // throws.
            outputStream.close();
        }
    }
}
