/*
 * Draws a string onto a copy of a bitmap, converting the dp sizes to pixels with the display
 * density.
 */
package com.galdarex.fishes.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * Returns a mutable copy of bitmap with text drawn in its top-left corner. textSize and the
     * two paddings are in dp, scaled by the screen density; the source bitmap is left unchanged.
     */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text, int textSize,
                                          int color, int paddingLeft, int paddingTop) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The copy is mutable, which Canvas needs in order to draw on it; the source bitmap is
        // never drawn on.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // E.g. textSize 14 on a density of 2.0 gives 28 px text.
        paint.setTextSize(textSize * scale);
        // The baseline sits one ascent below the top padding, so the glyph tops start at it.
        float y = paddingTop * scale - paint.getFontMetrics().ascent;
        // With paddingTop 8 and density 2.0 the top padding is 16 px; an ascent of -26 then puts
        // the baseline at 42.
        canvas.drawText(text, paddingLeft * scale, y, paint);
        return result;
    }
}
