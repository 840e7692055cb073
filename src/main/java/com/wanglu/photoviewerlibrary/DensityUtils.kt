package com.wanglu.photoviewerlibrary

import android.content.Context
import android.util.TypedValue

object DensityUtils {

    /**
     * Converts device independent pixels to pixels depending on the density of the screen.
     *
     * @param context  The context to be used.
     * @param dipValue The number of density independent pixels to be converted.
     * @return The equivalent number of pixels.
     */
    fun dipToPx(context: Context, dipValue: Int): Int {
        val r = context.resources
        // The result is truncated toward zero: at density 1.5, 10 dip gives 15 px, but 3 dip gives
        // 4 (4.5).
        return TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue.toFloat(), r.displayMetrics)
                .toInt()
    }
}
