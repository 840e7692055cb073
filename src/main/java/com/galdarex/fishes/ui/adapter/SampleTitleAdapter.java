/*
 * Draws a list of sample category titles. The row at selectedPosition gets a red background and
 * white text, and the others get the unselected style. setSelectedPosition moves the highlight and
 * redraws the list.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;

import java.util.List;

public class SampleTitleAdapter extends BaseAdapter {

    private int defaultPosition = 0;
    /**
     * Starts at 0, so the first title is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    private Context context;
    private List<String> titles;

    public SampleTitleAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, and getItem and getItemId guard against null the same way.
        return titles != null ? titles.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return titles != null ? titles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return titles != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        View view = View.inflate(context, R.layout.samples_title_item, null);
        LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(titles.get(position));
        // Both branches set the background and the text color, so each row's style depends only on
        // selectedPosition.
        if (selectedPosition == position) {
            titleLayout.setBackgroundResource(R.color.base_red);
            nameView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            titleLayout.setBackgroundResource(R.drawable.samples_title_bg_unselect);
            nameView.setTextColor(context.getResources().getColor(R.color.default_text_color));
        }

        return view;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();

    }
}
