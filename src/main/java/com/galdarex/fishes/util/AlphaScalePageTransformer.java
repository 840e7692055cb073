/*
 * Scales and fades each ViewPager page in a straight line with its distance from the centre. At
 * one page away or further it reaches 85% size and 50% opacity.
 */
package com.galdarex.fishes.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and fades the pages beside the current one, so the centre page stands out.
 */
public class AlphaScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // position is 0 for the centred page and -1 / 1 for the pages fully to its left / right.
        float offset = Math.min(1f, Math.abs(position));
        // Because offset is capped at 1, a position of 0.5 gives scale 1 - 0.5 * 0.15 = 0.925 and
        // alpha 1 - 0.5 * 0.5 = 0.75.
        float scale = 1f - offset * (1f - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - offset * (1f - MIN_ALPHA));
    }
}
