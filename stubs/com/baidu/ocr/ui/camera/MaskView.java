/*
 * Stand-in for com.baidu.ocr.ui.camera.MaskView (Baidu OCR SDK UI, not served by Maven Central): dims the view outside a frame. Type 0 frames the
 * whole view; the card types (1 front, 2 back, 11 bank card) frame a centred card-shaped rectangle of
 * 85.6 x 54 proportions, 90% of the width.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class MaskView extends View {
    private int maskType;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getMaskType() {
        return maskType;
    }

    public void setMaskType(int maskType) {
        this.maskType = maskType;
        invalidate();
    }

    public Rect getFrameRect() {
        if (maskType == 0) return new Rect(0, 0, getWidth(), getHeight());
        int width = (int) (getWidth() * 0.9f);
        int height = (int) (width * 54f / 85.6f);
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskType == 0) return;
        Rect frame = getFrameRect();
        int shade = Color.argb(160, 0, 0, 0);
        canvas.save();
        canvas.clipOutRect(frame);
        canvas.drawColor(shade);
        canvas.restore();
    }
}
