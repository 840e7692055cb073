/*
 * Shows an array of strings as a simple list, one text row per entry, and reuses row views through
 * a holder. A null array counts as zero rows, so the list stays empty until setItems is given an
 * array.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarex.fishes.R;

public class PolyphonicAdapter extends BaseAdapter {

    Context context;
    String[] items;

    public PolyphonicAdapter(Context ctx) {
        this.context = ctx;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.length;
    }

    @Override
    public Object getItem(int i) {
        // Reads the array directly, so i must lie between 0 and getCount() - 1.
        return this.items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_polyphonic, null);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.m_txt_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The text is set on every bind because a recycled row still holds the previous entry's
        // text.
        holder.textView.setText(items[position]);

        return convertView;
    }

    /**
     * Only stores the reference and does not call notifyDataSetChanged, so a list already on
     * screen is not redrawn by this call.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    private static class ViewHolder {
        TextView textView;
    }

}
