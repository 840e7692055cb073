/*
 * Lists platforms as a title rendered from HTML and a picture loaded by URL through ImageLoader.
 * getImageUrls collects the picture URLs in list order for use outside the list.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextBean;

import java.util.ArrayList;

/**
 * 平台列表适配器
 */

public class PlatformAdapter extends BaseRecyclerAdapter2<TextBean> {

    private final class PlatformViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {

        private final ImageView picView;
        private final TextView titleView;

        public PlatformViewHolder(int layout) {
            super(layout);
            picView = (ImageView) findViewById(R.id.m_pic_iv);
            titleView = (TextView) findViewById(R.id.m_txt_tv);
        }

        @Override
        public void bind(final int position) {
            TextBean data = getItem(position);
            // The title is parsed as HTML, so markup in it formats the text instead of being shown
            // literally.
            titleView.setText(Html.fromHtml(data.title));

            // 加载图片
            ImageLoader.with(getContext()).useDefaultOptions().setModel(data.imageUrl).intoView(picView);
        }
    }

    public PlatformAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlatformViewHolder(R.layout.adapter_platform);
    }

    /**
     * Builds a new list on each call, with one entry per item in adapter order, so index i is row
     * i's picture; null URLs are kept as entries.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> imageUrls = new ArrayList<>();
        for (TextBean textBean : getData()) {
            imageUrls.add(textBean.imageUrl);
        }
        return imageUrls;
    }

}
