/*
 * Adds list storage to BaseRecyclerAdapter: the count comes from the stored list, and is 0 while
 * that list is null. Holders read their rows through getItem.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.content.Context;

import java.util.List;

/**
 * BaseRecyclerAdapter over a list of items of type T. setData replaces the list and redraws all
 * rows; refreshItem and refreshItemRange redraw only the given rows after an item changed in place.
 */
public abstract class BaseRecyclerAdapter2<T> extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder> {

    private List<T> data;

    public BaseRecyclerAdapter2(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The list as set, not a copy; null until setData is called.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Throws for a null list or an out-of-range position; holders call it only for positions
        // the count allows.
        return data.get(position);
    }

    /**
     * Changes made directly to the list returned by getData need one of these calls, or a setData,
     * before the rows show them.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshItemRange(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }
}
