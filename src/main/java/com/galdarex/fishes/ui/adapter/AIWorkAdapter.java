/*
 * A ListView adapter that binds WriteInfo rows through a ViewHolder kept in each row's tag. The
 * mode and the selection live in the adapter, but setMode and setData only store their values, so
 * the caller must call notifyDataSetChanged to redraw. selectedMap is keyed by row position, so it
 * describes the list correctly only while that list keeps its order.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.WriteInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of AIWorksActivity: a saved piece's title, the start of its text and the save time. Mode 1
 * is the plain list; in mode 2 (managing) each row shows a check box, and a tap on the row toggles
 * its position in selectedMap, which AIWorksActivity reads to delete the checked pieces.
 */
public class AIWorkAdapter extends BaseAdapter {
    Context context;
    List<WriteInfo> data;
    int mode = 1;
    /**
     * Missing keys count as unchecked. A row that is toggled off stays in the map with false, so
     * readers must test the value, not just the key.
     */
    public HashMap<Integer, Boolean> selectedMap = new HashMap<>();

    public AIWorkAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setData(List<WriteInfo> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public WriteInfo getItem(int position) {
        // Assumes setData has been called; getCount reports 0 for a null list, so the list itself
        // never asks for an item then.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ai_work, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WriteInfo info = data.get(position);
        holder.titleTv.setText(info.title);
        holder.contentTv.setText(info.answer);
        holder.timeTv.setText(info.time);
        if (mode == 2) {
            holder.selectCb.setVisibility(View.VISIBLE);
            holder.selectCb.setChecked(Boolean.TRUE.equals(selectedMap.get(position)));
            // A new listener is set on each bind, because a recycled row may now show another
            // position. It updates the map and the box together, so no redraw is needed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = !Boolean.TRUE.equals(selectedMap.get(position));
                    selectedMap.put(position, checked);
                    holder.selectCb.setChecked(checked);
                }
            });
        } else {
            holder.selectCb.setVisibility(View.GONE);
            // In the plain list the row leaves the tap to the list's item click, which opens it.
            convertView.setOnClickListener(null);
            // setOnClickListener(null) still leaves the row clickable, so clickability is turned
            // off here; otherwise a row reused from mode 2 would take the tap.
            convertView.setClickable(false);
        }
        return convertView;
    }

    static class ViewHolder {
        CheckBox selectCb;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;

        ViewHolder(View view) {
            selectCb = view.findViewById(R.id.m_select_cb);
            titleTv = view.findViewById(R.id.m_title_tv);
            contentTv = view.findViewById(R.id.m_content_tv);
            timeTv = view.findViewById(R.id.m_time_tv);
        }
    }
}
