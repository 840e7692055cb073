/*
 * Backs an AdapterView with icon-and-name cells. names sets the count, and each position shows
 * names[i] with the drawable iconResIds[i]. An icon size and a text colour, both 0 when unset,
 * override the layout only when non-zero. Cells are reused through a holder kept in the view tag.
 * The setters do not notify, so the caller refreshes after changing data.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prefs.DisplayUtil;

import com.galdarex.fishes.R;

public class PowerAdapter extends BaseAdapter {
    Context context;
    String[] names;
    /**
     * Drawable ids parallel to names; the array needs at least names.length entries.
     */
    int[] iconResIds;
    /**
     * Size in dp for both the icon's width and height; 0 keeps the layout's own size.
     */
    int iconSize;
    int textColor;

    public PowerAdapter(Context context) {
        this.context = context;
    }


    public void setIconResIds(int[] iconResIds) {
        this.iconResIds = iconResIds;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name itself, so the position must be within names.
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PowerViewHolder holder;
        if (convertView == null) {
            // First use of a cell: the views are looked up once and kept in the tag, so recycled
            // cells skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_power, null);
            holder = new PowerViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.m_pic_iv);
            holder.nameText = (TextView) convertView.findViewById(R.id.m_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (PowerViewHolder) convertView.getTag();
        }
        if (iconSize != 0) {
            // Converted to pixels on each bind; for example, iconSize 40 gives a square icon 40 dp
            // on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dipToPx(context, iconSize), DisplayUtil.dipToPx(context, iconSize));
            holder.iconView.setLayoutParams(params);
        }
        holder.iconView.setImageResource(iconResIds[position]);
        holder.nameText.setText(names[position]);
        // 0 means unset, so a colour value of 0 can't be applied through setTextColor.
        if (textColor != 0) {
            holder.nameText.setTextColor(textColor);
        }
        return convertView;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    private static class PowerViewHolder {
        ImageView iconView;
        TextView nameText;
    }

    public void setNames(String[] names) {
        this.names = names;
    }
}
