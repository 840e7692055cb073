/*
 * Draws the titles and the marker itself, splitting the width evenly. index picks the highlighted
 * title and changes only when a page is selected. position is fractional and follows the pager's
 * scrolling, so the marker glides between tabs while the colour switches on selection. With a
 * pager attached, a tap goes through setCurrentItem and comes back as listener callbacks; without
 * a pager, a tap sets the state directly.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of equally wide titles with a marker under the selected one (a line or a point), kept in
 * step with a ViewPager: tapping a title turns the pager, turning the pager moves the marker.
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {

    public enum StripType {
        LINE, POINT
    }

    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty rather than null, so drawing and touch handling treat zero titles the same way.
     */
    private String[] titles = new String[0];
    private StripType stripType = StripType.LINE;
    private int activeColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private ViewPager viewPager;
    private int index;
    /**
     * Fractional tab index of the marker, e.g. 1.5 while swiped halfway from page 1 to page 2.
     */
    private float position;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted here: 15 dp for the text and 2 dp for the stroke.
        float density = context.getResources().getDisplayMetrics().density;
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(15 * density);
        stripPaint.setStrokeWidth(2 * density);
        stripPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTitles(String... titles) {
        this.titles = titles == null ? new String[0] : titles;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        titlePaint.setTypeface(typeface);
        invalidate();
    }

    public void setStripType(StripType stripType) {
        this.stripType = stripType;
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // pager must be non-null, since its current page is read first; that page becomes the
        // selected tab.
        setViewPager(pager, pager.getCurrentItem());
    }

    public void setViewPager(ViewPager pager, int index) {
        // Detaches from any earlier pager so that pager stops moving this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        this.index = index;
        position = index;
        viewPager.setCurrentItem(index);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (titles.length == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps x to a tab by the even width, e.g. x = 250 in a 600 px strip of 3 titles gives
            // 250 / 200 = 1; the clamp covers taps at or past the edges.
            int tapped = (int) (event.getX() / (getWidth() / (float) titles.length));
            tapped = Math.max(0, Math.min(titles.length - 1, tapped));
            if (viewPager != null) {
                viewPager.setCurrentItem(tapped);
            } else {
                index = tapped;
                position = tapped;
                invalidate();
            }
            performClick();
        }
        // Returning true for every action keeps the gesture, so its ACTION_UP reaches this view.
        return true;
    }

    /**
     * Called from onTouchEvent so click listeners and accessibility services see taps.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) return;
        float tabWidth = getWidth() / (float) titles.length;
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        // Shifts the baseline by the midpoint of ascent and descent to centre the text vertically;
        // ascent is negative.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == index ? activeColor : inactiveColor);
            canvas.drawText(titles[i] == null ? "" : titles[i], tabWidth * i + tabWidth / 2f, baseline, titlePaint);
        }
        stripPaint.setColor(activeColor);
        float centerX = tabWidth * position + tabWidth / 2f;
        float y = getHeight() - stripPaint.getStrokeWidth() * 2;
        if (stripType == StripType.POINT) {
            canvas.drawCircle(centerX, y, stripPaint.getStrokeWidth() * 1.5f, stripPaint);
        } else {
            // The line spans half a tab width centred on the tab; the point's radius is 1.5 stroke
            // widths, i.e. 3 dp.
            float half = tabWidth / 4f;
            canvas.drawLine(centerX - half, y, centerX + half, y, stripPaint);
        }
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        // e.g. pos 0 with offset 0.3 puts the marker 30% of the way toward tab 1.
        position = pos + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int pos) {
        index = pos;
        position = pos;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
