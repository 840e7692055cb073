/*
 * Lists tools from parallel arrays of icon ids and titles set by callers, each row showing the
 * icon and title at its index. Rows are reused through a ViewHolder kept in the view tag. The
 * titles array alone sets the row count.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;

public class ToolsAdapter extends BaseAdapter {
    Context context;

    /**
     * Drawable resource ids, indexed in step with titles, so this array must be at least as long
     * as titles.
     */
    int[] icons;

    String[] titles;

    String[] hints;

    public ToolsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows titles only, so icons must be set before the list draws a row.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tools, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, with three titles, row 2 uses icons[2] and titles[2].
        holder.mPicIv.setImageResource(icons[position]);
        holder.mTitleTv.setText(titles[position]);
        return convertView;
    }

    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    public void setHints(String[] hints) {
        this.hints = hints;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }


    static class ViewHolder {
        @BindView(R.id.m_pic_iv)
        ImageView mPicIv;
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_hint_tv)
        TextView mHintTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
