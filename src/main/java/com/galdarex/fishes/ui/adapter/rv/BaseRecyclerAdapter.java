/*
 * An abstract RecyclerView.Adapter that leaves binding to its holders and wires click handling
 * when each holder is built. The item listeners are single fields, and the child listeners sit in
 * SparseArrays keyed by view id. A holder's constructor attaches itself only to views that have a
 * listener registered at that moment, so listeners must be set before rows are created. On a click
 * the holder reads the row's current layout position and the clicked view's id, then calls the
 * matching listener with the adapter's RecyclerView.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose holders inflate their own layout and bind themselves by position,
 * and which reports clicks and long clicks on a row, or on a child view of a row, to listeners
 * with the RecyclerView, the clicked view and the row's position.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter<?>.ItemViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(RecyclerView recyclerView, View childView, int position);
    }

    public interface OnItemChildLongClickListener {
        boolean onItemChildLongClick(RecyclerView recyclerView, View childView, int position);
    }

    private final Context context;
    /**
     * Set on attach and cleared on detach. It is the parent used for inflation and the value
     * passed to listeners, so it is null while the adapter is detached.
     */
    private RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private final SparseArray<OnItemChildClickListener> childClickListeners = new SparseArray<>();
    private final SparseArray<OnItemChildLongClickListener> childLongClickListeners = new SparseArray<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Holders bind themselves, so subclasses implement bind instead of overriding this method.
        holder.bind(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    /**
     * Reports clicks on the view with this id inside each row.
     */
    public void setOnItemChildClickListener(@IdRes int id, OnItemChildClickListener listener) {
        // One listener per id; registering the same id again replaces the earlier listener.
        childClickListeners.put(id, listener);
    }

    public void setOnItemChildLongClickListener(@IdRes int id, OnItemChildLongClickListener listener) {
        childLongClickListeners.put(id, listener);
    }

    /**
     * A row's holder. It inflates its layout into the adapter's RecyclerView and forwards clicks
     * on the row and on the registered child views to the adapter's listeners, with the position
     * the row has when it is clicked.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public ItemViewHolder(@LayoutRes int layoutId) {
            // Inflates with the RecyclerView as parent, which gives the row its layout params, but
            // without attaching, since RecyclerView adds the view itself. This relies on the
            // adapter being attached, as it is when the RecyclerView asks for holders.
            this(LayoutInflater.from(BaseRecyclerAdapter.this.context)
                    .inflate(layoutId, BaseRecyclerAdapter.this.recyclerView, false));
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            if (itemClickListener != null) {
                itemView.setOnClickListener(this);
            }
            if (itemLongClickListener != null) {
                itemView.setOnLongClickListener(this);
            }
            for (int i = 0; i < childClickListeners.size(); i++) {
                // An id missing from this layout yields null and is skipped, so one adapter can
                // register ids that only some of its layouts contain.
                View child = findViewById(childClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnClickListener(this);
                }
            }
            for (int i = 0; i < childLongClickListeners.size(); i++) {
                View child = findViewById(childLongClickListeners.keyAt(i));
                if (child != null) {
                    child.setOnLongClickListener(this);
                }
            }
        }

        public View findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        public abstract void bind(int position);

        @Override
        public void onClick(View view) {
            // Uses the position at click time, not at bind time, so a row that moved reports where
            // it is now. The position is -1 when the holder has none, and the click is then
            // dropped.
            int position = getLayoutPosition();
            if (position < 0) return;
            if (view == itemView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, position);
                }
                return;
            }
            OnItemChildClickListener listener = childClickListeners.get(view.getId());
            if (listener != null) {
                listener.onItemChildClick(recyclerView, view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getLayoutPosition();
            if (position < 0) return false;
            if (view == itemView) {
                // Returns false when nothing handled the long click, so the press is not consumed.
                return itemLongClickListener != null
                        && itemLongClickListener.onItemLongClick(recyclerView, view, position);
            }
            OnItemChildLongClickListener listener = childLongClickListeners.get(view.getId());
            return listener != null && listener.onItemChildLongClick(recyclerView, view, position);
        }
    }
}
