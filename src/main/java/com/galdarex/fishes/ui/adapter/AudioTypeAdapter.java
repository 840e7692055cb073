/*
 * Shows an array of audio type names as rows and highlights one of them. getView paints the row at
 * selectedIndex with the theme background and white text. All other rows get a gray background and
 * the title text colour. The selection is set from outside through setSelectedIndex. The adapter
 * does not refresh itself after that or after setTypes, so the caller must trigger a redraw.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;

public class AudioTypeAdapter extends BaseAdapter {
    Context context;
    String[] types;
    /**
     * Starts at 0, so the first type is highlighted before any selection is made. A value outside
     * the array highlights nothing.
     */
    int selectedIndex = 0;

    IndexCallback listener;

    public AudioTypeAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so getItem and getView are not reached before setTypes.
        return types == null ? 0 : types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio_type, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mNameTv.setText(types[position]);
        // Both the background and the text colour are set in each branch. Recycled rows would
        // otherwise keep the previous row's highlight.
        if (selectedIndex == position) {
            holder.mNameTv.setBackgroundResource(R.drawable.rect_theme_5);
            holder.mNameTv.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.mNameTv.setBackgroundResource(R.drawable.rect_gray_5);
            holder.mNameTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
        }
        return convertView;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The array is stored by reference, and no redraw happens here.
     */
    public void setTypes(String[] types) {
        this.types = types;
    }

    static class ViewHolder {
        @BindView(R.id.m_name_tv)
        TextView mNameTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
