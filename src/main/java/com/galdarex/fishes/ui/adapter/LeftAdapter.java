/*
 * Drives a side list of category labels. The row at selectedPosition is highlighted, and each
 * label may carry a HOT or NEW badge. Labels and tags are parallel arrays set separately, and
 * getView reads tags at the same index as labels, so the tags array must be at least as long. Row
 * views are reused through a ViewHolder stored in the tag.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;

public class LeftAdapter extends BaseAdapter {

    Context context;
    /**
     * Index of the highlighted row, starting at the first row. Changing it sends no notification,
     * so the list redraws only when notifyDataSetChanged is called.
     */
    public int selectedPosition = 0;
    String[] labels;
    /**
     * Badge key for each label, at the same index: "HOT" and "NEW" each pick an icon, and an empty
     * entry hides the badge.
     */
    String[] tags;

    public LeftAdapter(Context context) {
        this.context = context;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // The count follows labels only, and tags does not affect it.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_left, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both branches set the background, the text color and the line visibility, so a recycled
        // row never keeps the previous row's highlight.
        if (selectedPosition == position){
            holder.mLableTv.setBackgroundColor(ContextCompat.getColor(context,R.color.pink));
            holder.mLableTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.line.setVisibility(View.VISIBLE);
        } else {
            // Color value 0 is fully transparent, which clears the highlight background.
            holder.mLableTv.setBackgroundColor(0);
            holder.mLableTv.setTextColor(ContextCompat.getColor(context,R.color.title_txt));
            holder.line.setVisibility(View.GONE);
        }
        holder.mLableTv.setText(labels[position]);
        // The tag decides which badge, if any, is shown next to the label
        if (StringUtil.isEmptyText(tags[position])){
            // INVISIBLE rather than GONE keeps the badge's space, so labels stay aligned whether
            // or not a badge is shown.
            holder.mHotIv.setVisibility(View.INVISIBLE);
        } else if (tags[position].equals("HOT")){
            holder.mHotIv.setVisibility(View.VISIBLE);
            holder.mHotIv.setImageResource(R.mipmap.icon_hot);
        } else if (tags[position].equals("NEW")){
            holder.mHotIv.setVisibility(View.VISIBLE);
            holder.mHotIv.setImageResource(R.mipmap.icon_label_new);
        }
        return view;
    }

    /**
     * Stored by reference with no notification, and a matching tags array must be set before the
     * list draws.
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    static class ViewHolder {
        @BindView(R.id.m_lable_tv)
        TextView mLableTv;
        @BindView(R.id.line)
        View line;
        @BindView(R.id.m_hot_iv)
        ImageView mHotIv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
