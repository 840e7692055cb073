/*
 * Stand-in for me.pqpo.smartcropperlib.view.CropImageView (SmartCropper, not served by Maven Central): an ImageView showing the picture to crop.
 * The library's edge detection is native code that can't be had, so the crop area is the whole picture (as after setFullImgCrop) and crop()
 * answers the picture inside it.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private Rect cropRect;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows bitmap and sets the crop area to the whole picture. */
    public void setImageToCrop(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        setFullImgCrop();
    }

    /** Sets the crop area to the whole picture. */
    public void setFullImgCrop() {
        cropRect = bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** The picture inside the crop area; null without a picture. */
    public Bitmap crop() {
        if (bitmap == null || cropRect == null) return null;
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }
}
