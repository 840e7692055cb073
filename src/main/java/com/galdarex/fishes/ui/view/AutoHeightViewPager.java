/*
 * Makes a ViewPager take its height from the child whose index equals the current item. onMeasure
 * runs the normal measure for the width, remeasures that child with the same specs, and lets
 * measureHeight clamp its height against the height spec.
 */
package com.galdarex.fishes.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AutoHeightViewPager extends ViewPager {
    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: a child measured at 300 under AT_MOST 200 gives 200, and EXACTLY always takes the
     * spec size. With no child, AT_MOST and UNSPECIFIED give 0.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int hSize = MeasureSpec.getSize(measureSpec);
        int hMode = MeasureSpec.getMode(measureSpec);
        switch (hMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min((view != null) ? view.getMeasuredHeight() : 0, hSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = (view != null) ? view.getMeasuredHeight() : 0;
                break;
            case MeasureSpec.EXACTLY:
                result = hSize;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(getCurrentItem());
        if (child != null) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), measureHeight(
                heightMeasureSpec, child));
    }

    /**
     * Measures the view with no limit in either direction, so it takes its preferred size.
     */
    public void measeureView(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec
                        .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.getMeasuredWidth();

        view.getMeasuredHeight();
    }

}
