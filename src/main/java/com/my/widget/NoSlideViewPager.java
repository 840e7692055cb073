/*
 * Keeps every touch away from the pager's own paging: both intercept and touch handling decline,
 * so child views still get touches but a swipe never turns the page.
 */
package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes and switches pages without the slide animation; pages change
 * only through setCurrentItem.
 */
public class NoSlideViewPager extends ViewPager {
    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only the one-argument form is overridden, so setCurrentItem(item, true) still animates.
        super.setCurrentItem(item, false);
    }
}
