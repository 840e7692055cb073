/*
 * Binds ToolsBean items from the inherited list into tiles built with the base holder's layout-id
 * constructor, so the adapter must be attached to its RecyclerView before tiles are created. Every
 * view type gets the same tile.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ToolsBean;

/**
 * Tiles of the tools tab, bound to {@link ToolsBean}: icon, title and the optional tag text.
 */
public class ToolsAdapter extends BaseRecyclerAdapter2<ToolsBean> {

    private final class ToolsViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {

        private final ImageView picIv;
        private final TextView titleTv;
        private final TextView hintTv;

        /**
         * Looks up its views after the base constructor has inflated the layout and wired any
         * registered click listeners.
         */
        public ToolsViewHolder(int layout) {
            super(layout);
            picIv = (ImageView) findViewById(R.id.m_pic_iv);
            titleTv = (TextView) findViewById(R.id.m_title_tv);
            hintTv = (TextView) findViewById(R.id.m_hint_tv);
        }

        @Override
        public void bind(final int position) {
            // Reads the item from the enclosing adapter's list, which this inner holder can reach
            // directly.
            ToolsBean data = getItem(position);
            picIv.setImageResource(data.getIcon());
            titleTv.setText(data.getName());
            // A tile without a tag hides the tag view.
            if (data.getTag() == null) {
                hintTv.setVisibility(View.GONE);
            } else {
                hintTv.setVisibility(View.VISIBLE);
                hintTv.setText(data.getTag());
            }
        }
    }

    public ToolsAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolsViewHolder(R.layout.adapter_tools);
    }
}
