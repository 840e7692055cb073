/*
 * Supplies and refreshes row views for WheelView. getItem fills a row with an item's text and
 * size, and getEmptyItem blanks one. Both reuse a view handed back by the wheel and inflate a new
 * one only when none is given. Subclasses supply just the item count and the text for each index.
 */
package com.my.widget.wheelview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of WheelView rows made from a layout resource: each row's text view (itemTextResource
 * inside itemResource, or the row itself when no text id is given) shows getItemText. The row of
 * currentIndex is shown at maxTextSize, the others at minTextSize (sp).
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    protected int currentIndex;
    protected int maxTextSize;
    protected int minTextSize;

    /** The text views of the rows handed out so far, each once. */
    private final ArrayList<View> itemViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Takes effect on the next getItem or getEmptyItem call, when the text view is looked up
     * again.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Inflated with the parent for its layout parameters but not attached, because WheelView
        // adds the row itself.
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        TextView textView = getTextView(view);
        if (textView != null) {
            textView.setText(getItemText(index));
            // The one-argument setTextSize is in sp, e.g. 24 for the highlighted row and 14 for
            // the others. The highlight follows this adapter's currentIndex, not WheelView's
            // current item.
            textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
            if (!itemViews.contains(textView)) {
                itemViews.add(textView);
            }
        }
        return view;
    }

    /** A row with no text, for the places above the first and below the last item. */
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
        TextView textView = getTextView(view);
        if (textView != null) {
            // A recycled row may still show an item's text, so it is cleared; its text size is
            // left as it was.
            textView.setText("");
        }
        return view;
    }

    private TextView getTextView(View view) {
        // With no text id, the row itself must be the TextView; a row of any other kind gets no
        // text at all.
        if (itemTextResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        if (itemTextResource != 0) {
            // Null when the row lacks the id, which both callers skip; a view of another kind
            // under that id fails the cast.
            return (TextView) view.findViewById(itemTextResource);
        }
        return null;
    }
}
