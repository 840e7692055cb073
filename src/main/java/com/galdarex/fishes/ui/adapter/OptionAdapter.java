/*
 * A BaseAdapter that serves two kinds of grid. When setData has a list, it shows sample names and
 * keeps a single selection in selectedPosition; otherwise it shows labels, with icons from the
 * parallel icons array in style 1. The data list takes precedence over labels in getCount, getItem
 * and getView. Setters only store values and do not redraw, but the selection click itself calls
 * notifyDataSetChanged so that every cell is recoloured.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;

import java.util.List;

/**
 * Grid cells of a dialog's options. Style 1 (MoreDialog) shows icon and label pairs and leaves the
 * clicks to the grid; with sample data (EmotionDialog) each cell is a selectable emotion, and a tap
 * selects it or, on the selected cell, clears the selection, telling the listener which.
 */
public class OptionAdapter extends BaseAdapter {
    Context context;
    int style;
    /**
     * Columns to force on the parent GridView; 0 or less leaves the grid's own setting.
     */
    int columns;
    int[] icons;
    String[] labels;
    List<AnchorDetail.SampleBean> data;
    OnOptionSelectedListener listener;
    /**
     * Selected cell, -1 when none is selected.
     */
    public int selectedPosition = -1;

    public OptionAdapter(Context context) {
        this.context = context;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setData(List<AnchorDetail.SampleBean> data) {
        this.data = data;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (data != null) {
            return data.size();
        }
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns a SampleBean when data is set, else a label String.
        return data != null ? data.get(position) : labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Applied only when a new cell is inflated and the count differs, so later inflations
            // leave the grid untouched.
            if (columns > 0 && parent instanceof GridView && ((GridView) parent).getNumColumns() != columns) {
                ((GridView) parent).setNumColumns(columns);
            }
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_option, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (data != null) {
            holder.iconIv.setVisibility(View.GONE);
            holder.optionTv.setText(data.get(position).getName());
            boolean selected = position == selectedPosition;
            convertView.setSelected(selected);
            // Recolours on every bind, since a reused cell may still carry the selected colour of
            // another position.
            holder.optionTv.setTextColor(context.getResources().getColor(selected ? R.color.theme_color : R.color.title_txt));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected cell clears it: with selectedPosition at 2, a tap on 2
                    // sets -1 and reports false, and a tap on 4 then sets 4 and reports true. The
                    // redraw happens before the listener is called.
                    boolean select = selectedPosition != position;
                    selectedPosition = select ? position : -1;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onOptionSelected(position, select);
                    }
                }
            });
        } else {
            holder.iconIv.setVisibility(style == 1 && icons != null ? View.VISIBLE : View.GONE);
            if (style == 1 && icons != null) {
                // In style 1 the icons array is read at the same index as labels, so it needs at
                // least as many entries.
                holder.iconIv.setImageResource(icons[position]);
            }
            holder.optionTv.setText(labels[position]);
        }
        return convertView;
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, boolean selected);
    }

    static class ViewHolder {
        ImageView iconIv;
        TextView optionTv;

        ViewHolder(View view) {
            iconIv = view.findViewById(R.id.m_icon_iv);
            optionTv = view.findViewById(R.id.m_option_tv);
        }
    }
}
