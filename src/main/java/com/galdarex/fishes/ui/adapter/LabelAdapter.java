/*
 * Shows a row of string labels in a RecyclerView, one GradientView per label plus an optional tag
 * icon beside it. The caller fills the labels, optional parallel label types and an optional
 * background colour through setters, and moves the selection by writing selectedIndex. The row at
 * that index is drawn in theme colours and the others in title-text colours. Taps go to the
 * IndexCallback with the row position. No setter here refreshes the list, so new values appear
 * only after a notify call from outside.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.widget.GradientView;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;

import text.util.chars.StringUtil;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {
    Context context;
    String[] labels;
    String[] labelTypes;
    int backgroundColor;
    /**
     * Position drawn as selected; it is written from outside and read on each bind, with 0
     * selecting the first label until changed.
     */
    public int selectedIndex = 0;

    /**
     * Called on every label tap without a null check, so it has to be set before rows can be
     * clicked.
     */
    IndexCallback itemClickListener;

    public LabelAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(IndexCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Parallel to labels: entry i decides the icon on row i, so a non-empty array needs at least
     * as many entries as there are counted labels.
     */
    public void setLabelTypes(String[] labelTypes) {
        this.labelTypes = labelTypes;
    }

    @Override
    public int getItemCount() {
        // An empty array has no last index to read, so it counts as no items.
        if (labels == null || labels.length == 0) return 0;
        // A trailing empty label is not shown
        if (TextUtils.isEmpty(labels[labels.length - 1])) {
            return labels.length - 1;
        }
        return labels.length;
    }

    @Override
    public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
        if (selectedIndex == position) {
            holder.labelView.setContentColor(ContextCompat.getColor(context, R.color.white));
            holder.labelView.setBgColor(ContextCompat.getColor(context, R.color.theme_color));
        } else {
            holder.labelView.setContentColor(ContextCompat.getColor(context, R.color.title_txt));
            // Zero means no colour was set, and the fixed default colour is used instead; a real
            // colour value of 0 can't be chosen this way.
            if (backgroundColor == 0) {
                holder.labelView.setBgColor(Color.parseColor("#F6F6F6"));
            } else {
                holder.labelView.setBgColor(backgroundColor);
            }
        }
        // Every counted position is a valid index here, since the count drops at most the last
        // entry.
        holder.labelView.setText(labels[position]);
        // When the CommonUtils flag is on, the label text is set to 10 dp, converted to pixels for
        // this context.
        if (CommonUtils.isFeatureDisabled()) {
            holder.labelView.setContentSize(com.dmcbig.mediapicker.utils.ScreenUtils.dp2px(context, 10.0F));
        }
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured at bind time; each rebind replaces this listener
                // with one for the new position.
                itemClickListener.onIndex(position);
            }
        });
        // With no types at all, every icon is hidden and the type checks below are skipped.
        if (labelTypes == null || labelTypes.length == 0) {
            holder.tagIcon.setVisibility(View.INVISIBLE);
            return;
        }
        if (StringUtil.isEmptyText(labelTypes[position])) {
            holder.tagIcon.setVisibility(View.INVISIBLE);
        } else if (labelTypes[position].equals("HOT")) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.mipmap.icon_label_hot);
        } else if (labelTypes[position].equals("NEW")) {
            holder.tagIcon.setVisibility(View.VISIBLE);
            holder.tagIcon.setImageResource(R.mipmap.icon_label_new);
        }
    }

    /**
     * Stored by reference; getItemCount and onBindViewHolder read it directly, and a trailing
     * empty entry is left out of the count.
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, because RecyclerView attaches the row
        // itself.
        return new LabelViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.adapter_lable, parent, false));
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {
        GradientView labelView;
        ImageView tagIcon;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.m_lable_tv);
            tagIcon = itemView.findViewById(R.id.m_hot_iv);
        }

    }
}
