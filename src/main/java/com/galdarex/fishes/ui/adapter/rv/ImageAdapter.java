/*
 * Shows each TextBean as one image taken from its imgId resource, in R.layout.adapter_image rows.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextBean;

/**
 * 图片适配器，数据绑定{@link TextBean}
 */

public class ImageAdapter extends BaseRecyclerAdapter2<TextBean> {

    private final class ImageViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {

        private final ImageView icon;

        /**
         * onCreateViewHolder passes the layout in; that layout must hold an ImageView with id
         * imageView.
         */
        public ImageViewHolder(int layout) {
            super(layout);
            icon = (ImageView) findViewById(R.id.imageView);
        }

        @Override
        public void bind(final int position) {
            TextBean data = getItem(position);
            icon.setImageResource(data.imgId);
        }
    }

    public ImageAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(R.layout.adapter_image);
    }

}
