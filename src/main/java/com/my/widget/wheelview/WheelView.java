/*
 * Builds the rows by asking the adapter for one view per visible place, re-creating the whole
 * column whenever the current item, the row count or the adapter changes. Touch handling turns
 * vertical drag distance into whole-row steps through setCurrentItem, which clamps, rebuilds and
 * notifies. Distance left over below one row carries across move events and is dropped on release.
 * There is no fling or animated offset, so rows jump from item to item.
 */
package com.my.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.my.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows visibleItems rows with the current item in the middle. Dragging moves
 * the current item by one for each row height the finger travels; the changing listeners hear
 * every change, the scrolling listeners the start and the end of each drag.
 */
public class WheelView extends LinearLayout {
    /**
     * Also the length of rowViews; the middle row is visibleItems / 2, e.g. row 2 for both 5 and 4
     * rows.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private AbstractWheelTextAdapter viewAdapter;
    /**
     * Row views kept between rebuilds and handed back to the adapter as cachedView for the same
     * row position.
     */
    private View[] rowViews = new View[0];
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<BillsHelper> scrollingListeners = new ArrayList<BillsHelper>();

    private float lastTouchY;
    private float dragDistance;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildRows();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        rebuildRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Clamps into the adapter's range, e.g. 12 with 10 items becomes 9. No event fires when the
     * clamped index equals the current one. Rows are rebuilt before the listeners run, so they see
     * the new layout.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        rebuildRows();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(BillsHelper listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter, returning false keeps the wheel out of the gesture entirely.
        if (viewAdapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                dragDistance = 0;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag that began here.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (BillsHelper listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                // Returning true on down is what routes the later move and up events to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragDistance += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Rows share the height equally, e.g. 500 px and 5 rows give 100 px per step; with
                // a zero height or zero rows nothing moves.
                float rowHeight = visibleItems > 0 ? (float) getHeight() / visibleItems : 0;
                // A finger moving down brings the earlier items into the middle.
                while (rowHeight > 0 && Math.abs(dragDistance) >= rowHeight) {
                    // Example: a 250 px downward drag gives two steps of -1 and leaves 50 px for
                    // the next move event.
                    int step = dragDistance > 0 ? -1 : 1;
                    dragDistance += step * rowHeight;
                    // Distance is consumed even when setCurrentItem clamps at an end, so dragging
                    // past the end does not pile up.
                    setCurrentItem(currentItem + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The part of a row not yet reached is thrown away; the wheel neither snaps nor
                // keeps moving.
                dragDistance = 0;
                for (BillsHelper listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                // getAction keeps the pointer index bits, so a second finger's down or up lands
                // here and goes to LinearLayout.
                return super.onTouchEvent(event);
        }
    }

    private void rebuildRows() {
        if (viewAdapter == null) {
            return;
        }
        if (rowViews.length != visibleItems) {
            // A new row count drops all cached rows, so the adapter inflates fresh ones.
            rowViews = new View[visibleItems];
        }
        // The views are detached first so the cached ones can be added again in order.
        removeAllViews();
        // Centers currentItem, e.g. item 0 with 5 rows starts at -2, so rows 0 and 1 become empty
        // placeholders.
        int first = currentItem - visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            int index = first + row;
            View view;
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                view = viewAdapter.getItem(index, rowViews[row], this);
                view.setVisibility(VISIBLE);
            } else {
                view = viewAdapter.getEmptyItem(rowViews[row], this);
                // INVISIBLE keeps the placeholder's height, so the current item stays in the
                // middle row at either end of the list.
                view.setVisibility(INVISIBLE);
            }
            rowViews[row] = view;
            addView(view);
        }
    }
}
