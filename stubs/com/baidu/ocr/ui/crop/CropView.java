/*
 * Stand-in for com.baidu.ocr.ui.crop.CropView (Baidu OCR SDK UI, not served by Maven Central): shows the picture of a file fitted into the view,
 * turns it by multiples of 90 degrees, and crops the part under a rectangle given in view coordinates.
 */
package com.baidu.ocr.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropView extends ImageView {
    private static final int MAX_SIDE = 2048;

    private Bitmap bitmap;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Loads the picture, scaled down by powers of two until its longer side is at most 2048 px. */
    public void setFilePath(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        setBitmap(BitmapFactory.decodeFile(path, options));
    }

    private void setBitmap(Bitmap value) {
        bitmap = value;
        setImageBitmap(value);
    }

    public void rotate(int degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The picture under frame (view coordinates), at the picture's own resolution; null without a picture. */
    public Bitmap crop(Rect frame) {
        if (bitmap == null) return null;
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF area = new RectF(frame);
        area.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(area);
        Rect source = new Rect();
        area.round(source);
        if (!source.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return null;
        return Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
    }
}
