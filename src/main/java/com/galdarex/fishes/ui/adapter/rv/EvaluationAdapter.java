/*
 * Binds TextBean items to rows with a title, body text and image resource. The row layout is fixed
 * by the constructor, R.layout.item_user_evaluation by default, and is read when each holder is
 * created.
 */
package com.galdarex.fishes.ui.adapter.rv;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextBean;

/**
 * 普通的文本适配器，数据绑定{@link TextBean}
 */

public class EvaluationAdapter extends BaseRecyclerAdapter2<TextBean> {

    private final class EvaluationViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {

        private final TextView titleView;
        private final TextView textView;
        private final ImageView headView;

        private EvaluationViewHolder() {
            // Any custom layout must contain title_tv, text_tv and head_iv, since the constructor
            // casts those views.
            super(layoutId);
            titleView = (TextView) findViewById(R.id.title_tv);
            textView = (TextView) findViewById(R.id.text_tv);
            headView = (ImageView) findViewById(R.id.head_iv);
        }

        @Override
        public void bind(final int position) {
            TextBean data = getItem(position);
            titleView.setText(data.title);
            textView.setText(data.text);
            // imgId is used as a drawable resource id, not a URL.
            headView.setImageResource(data.imgId);
        }
    }

    /**
     * Both constructors overwrite this before any holder is created.
     */
    private int layoutId = -1;

    public EvaluationAdapter(@NonNull Context context) {
        super(context);
        layoutId = R.layout.item_user_evaluation;
    }

    public EvaluationAdapter(@NonNull Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EvaluationViewHolder();
    }

}
