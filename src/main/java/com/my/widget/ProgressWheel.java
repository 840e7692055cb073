/*
 * Runs its own frame loop. Each onDraw advances the arc by the time elapsed since the previous
 * frame, at 270 degrees per second, and posts the next frame while the view is visible, so the
 * speed is the same at any frame rate. lastFrame links one frame to the next. A visibility change
 * resets it, so the first frame after the view is shown again does not jump by the time it was
 * hidden.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * An endless loading indicator: an arc that turns round a faint circle while the view is shown.
 */
public class ProgressWheel extends View {
    private static final float DEGREES_PER_SECOND = 270f;
    private static final float ARC_SWEEP = 90f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barWidth;
    private long lastFrame;
    private float angle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp, e.g. 6 px at density 2.0.
        barWidth = Math.round(3 * context.getResources().getDisplayMetrics().density);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF5588FF);
        rimPaint.setStyle(Paint.Style.STROKE);
        // Same color as the bar but with alpha 0x22, so the rim stays faint under it.
        rimPaint.setColor(0x225588FF);
    }

    /**
     * Width of the turning bar and of the circle under it, in pixels.
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setStrokeWidth(barWidth);
        // The stroke is centred on the bounds, so insetting by half its width keeps the whole
        // stroke inside the padding.
        float half = barWidth / 2f;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        long now = SystemClock.uptimeMillis();
        // A lastFrame of 0 means there is no previous frame, so the arc is drawn where it is
        // without advancing.
        if (lastFrame != 0) {
            // E.g. a 16 ms frame adds 4.32 degrees; the modulo keeps the angle in 0 to 360.
            angle = (angle + (now - lastFrame) * DEGREES_PER_SECOND / 1000f) % 360f;
        }
        lastFrame = now;
        // drawArc's 0 is the 3 o'clock position, so subtracting 90 makes angle 0 start at the top
        // and sweep clockwise.
        canvas.drawArc(bounds, angle - 90, ARC_SWEEP, false, barPaint);
        // Only this view's own visibility is checked; once it is not VISIBLE the loop stops until
        // onVisibilityChanged invalidates again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        lastFrame = 0;
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
