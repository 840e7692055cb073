/*
 * Draws its own rounded background in onDraw before the TextView draws its text on top of it. The
 * corner radius is half the height. When bgColor is non-null it replaces the gradient, and setting
 * either gradient colour clears it again.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text label on a pill-shaped background: a left-to-right gradient from startColor to endColor,
 * or one solid colour once setBgColor is called.
 */
public class GradientView extends TextView {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int startColor = 0xFFFF7A45;
    private int endColor = 0xFFFF3D3D;
    /**
     * Null means the gradient is drawn.
     */
    private Integer bgColor;

    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setStartColor(int color) {
        startColor = color;
        bgColor = null;
        invalidate();
    }

    public void setEndColor(int color) {
        endColor = color;
        bgColor = null;
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setContentColor(int color) {
        setTextColor(color);
    }

    /**
     * Text size in pixels.
     */
    public void setContentSize(float px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        if (bgColor != null) {
            bgPaint.setShader(null);
            bgPaint.setColor(bgColor);
        } else {
            // A new shader on each draw keeps the gradient matched to the current width; CLAMP
            // holds the end colours at the edges.
            bgPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP));
        }
        // A radius of half the height gives semicircular ends, e.g. a 40 px tall view gets 20 px
        // corners.
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // The super call comes after the background so the text is drawn over it.
        super.onDraw(canvas);
    }
}
