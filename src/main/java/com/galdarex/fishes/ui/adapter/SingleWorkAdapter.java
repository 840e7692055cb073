/*
 * Supplies a fixed three-row list whose rows are inflated from one layout and never filled with
 * data. Each row's holder is kept in its tag, so recycled rows skip the view lookup.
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

public class SingleWorkAdapter extends BaseAdapter {
    Context context;

    public SingleWorkAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count is always three; the adapter holds no data to count.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_single_work, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The holder is fetched but no field is set, so a reused row keeps whatever its views
            // already showed.
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }


    static class ViewHolder {
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
