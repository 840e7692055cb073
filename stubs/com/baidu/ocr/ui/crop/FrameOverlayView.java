/*
 * Stand-in for com.baidu.ocr.ui.crop.FrameOverlayView (Baidu OCR SDK UI, not served by Maven Central): draws the crop frame over the picture. The
 * frame starts inset by 1/10 of the view on each side and its nearest edge or corner follows the finger.
 */
package com.baidu.ocr.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the frame edge, or both edges at a corner, that a press lands within half of minSize (24
 * dp) of, clamped so the frame stays at least 48 dp wide and tall; a press farther from every edge
 * is refused. So the frame can't be dragged as a whole here, unlike the Baidu OCR SDK's view,
 * which also moves it with a scroll gesture.
 */
public class FrameOverlayView extends View {
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minSize;
    private boolean dragLeft, dragTop, dragRight, dragBottom;

    public FrameOverlayView(Context context) {
        this(context, null);
    }

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        minSize = 48 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        frame.set(w / 10f, h / 10f, w * 9 / 10f, h * 9 / 10f);
    }

    public Rect getFrameRect() {
        Rect rect = new Rect();
        frame.round(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = minSize / 2;
                dragLeft = Math.abs(x - frame.left) < reach;
                dragRight = Math.abs(x - frame.right) < reach;
                dragTop = Math.abs(y - frame.top) < reach;
                dragBottom = Math.abs(y - frame.bottom) < reach;
                return dragLeft || dragRight || dragTop || dragBottom;
            case MotionEvent.ACTION_MOVE:
                if (dragLeft) frame.left = clamp(x, 0, frame.right - minSize);
                if (dragRight) frame.right = clamp(x, frame.left + minSize, getWidth());
                if (dragTop) frame.top = clamp(y, 0, frame.bottom - minSize);
                if (dragBottom) frame.bottom = clamp(y, frame.top + minSize, getHeight());
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
