/*
 * Backs a list of menu entries, each row showing the entry's icon and name plus a check mark that
 * appears only on the row at the selected index. Rows are inflated once and reused through a
 * holder stored in the view's tag. Changing the selection redraws the whole list, so the old and
 * new rows both update.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.MenuData;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    ArrayList<MenuData> menuItems;
    Context context;
    LayoutInflater inflater = null;
    /**
     * Starts at 0, so the first row shows the check mark until setSelectedIndex is called; an
     * index outside the list checks no row.
     */
    private int selectedIndex = 0;

    public MenuAdapter(Context context, ArrayList<MenuData> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Without this notify, the visible rows would keep the old check mark until they were
        // scrolled away and rebound.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled row already carries its holder in the tag, so only new rows pay for inflation and
     * view lookups.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            holder = new MenuViewHolder();
            convertView = View.inflate(context,R.layout.tone_item, null);
            holder.iconView = convertView.findViewById(R.id.menu_img);
            holder.nameView = convertView.findViewById(R.id.menu_name);
            holder.checkView = convertView.findViewById(R.id.select_img);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        holder.iconView.setImageResource(menuItems.get(position).getMenuImgId());
        holder.nameView.setText( menuItems.get(position).getMenuName());
        // Both branches are needed because a recycled row may still show the check mark from the
        // position it held before.
        if(selectedIndex==position)
        {
            holder.checkView.setVisibility(View.VISIBLE);
        }else{
            holder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }
    public int getSelectedIndex() {
        return selectedIndex;
    }
    /**
     * Caches the three child views of one row so binding does not search the layout again.
     */
    private class MenuViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView checkView;
    }
}
