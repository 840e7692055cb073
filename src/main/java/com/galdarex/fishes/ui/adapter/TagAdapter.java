/*
 * RecyclerView adapter for a row of choice chips, each with a label and an icon. The chip at
 * selectedPosition uses the theme color, its selected icon and a white frame, and the others are
 * gray. Icons come from two int arrays indexed like labels, so both need at least as many entries
 * as labels. Taps only report the index through IndexCallback, and the highlight moves only when
 * selectedPosition changes and the adapter refreshes.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.IndexCallback;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {
    Context context;
    String[] labels;
    /**
     * Starts at 1, so the second chip is highlighted at first. An index beyond the labels
     * highlights nothing.
     */
    public int selectedPosition = 1;
    IndexCallback listener;
    /**
     * Drawable resource ids, one for each label position.
     */
    int[] selectedIcons;
    int[] unselectedIcons;
    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    public void setLabels(String[] items) {
        this.labels = items;
    }

    @Override
    public int getItemCount() {
        // The count follows labels only, and both icon arrays are read at the same positions.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (selectedPosition == position){
            holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            // Example: with selectedPosition 1 and three labels, position 1 reads
            // selectedIcons[1], while positions 0 and 2 read unselectedIcons[0] and
            // unselectedIcons[2].
            holder.iconView.setImageResource(selectedIcons[position]);
            holder.container.setBackgroundResource(R.drawable.rect_theme_white_5);
        } else {
            holder.labelView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.iconView.setImageResource(unselectedIcons[position]);
            holder.container.setBackgroundResource(R.drawable.rect_gray_5);
        }
        holder.labelView.setText(labels[position]);

        // The listener must be set before any tap. The captured position is the one bound here and
        // holds until the item is rebound.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIndex(position);
            }
        });
    }

    public void setSelectedIcons(int[] icons) {
        this.selectedIcons = icons;
    }

    public void setUnselectedIcons(int[] icons) {
        this.unselectedIcons = icons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent and false gives the item the parent's layout params without
        // attaching it, as RecyclerView requires.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_tag, parent, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView iconView;
        LinearLayout container;

        /**
         * Child views are looked up once, when the holder is created, and reused for every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.m_choice_ll);
            iconView = itemView.findViewById(R.id.m_choice_iv);
            labelView = itemView.findViewById(R.id.m_choice_tv);
        }
    }
}
