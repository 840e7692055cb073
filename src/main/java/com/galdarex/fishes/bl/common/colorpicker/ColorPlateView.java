/*
 * Paints a saturation/value square for one hue. setHue stores the hue and invalidates the view,
 * and onDraw rebuilds both gradients from the current size on every draw, so the plate follows
 * both hue changes and resizing.
 */
package com.galdarex.fishes.bl.common.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Saturation/value plate of ColorPickerDialog for the current hue: saturation grows from left (0) to
 * right (1) and value falls from top (1) to bottom (0), the mapping the dialog uses for its cursor.
 */
public class ColorPlateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An HSV triple whose saturation and value stay at 1, so HSVToColor gives the pure colour of
     * the hue held in slot 0.
     */
    private final float[] color = {1.f, 1.f, 1.f};

    public ColorPlateView(Context context) {
        super(context);
    }

    public ColorPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPlateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHue(float hue) {
        color[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Skipped before layout, since zero-length gradients have nothing to paint.
        if (width <= 0 || height <= 0) {
            return;
        }
        Shader valueShader = new LinearGradient(0.f, 0.f, 0.f, height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        int hueColor = Color.HSVToColor(color);
        Shader saturationShader = new LinearGradient(0.f, 0.f, width, 0.f, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        // MULTIPLY combines the two gradients: the top-left stays white, the top-right is the pure
        // hue, and the whole bottom edge goes black.
        paint.setShader(new ComposeShader(valueShader, saturationShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0.f, 0.f, width, height, paint);
    }
}
