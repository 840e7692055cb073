/*
 * Shows PersonalInfo records as read-only rows of a time and a labelled content text. Rows are
 * inflated once and reused through a holder in the view tag. The list arrives through setItems,
 * and until then the adapter reports no rows.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.PersonalInfo;

import java.util.List;

public class HistoryAdapter extends BaseAdapter{
    Context context;
    /**
     * Stays null until setItems, which getCount treats as empty.
     */
    List<PersonalInfo> items;
    public HistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_history,null);
            holder=new ViewHolder(convertView);
            // Caching the holder means recycled rows reuse the found views.
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder)convertView.getTag();
        }
        // Both fields are read straight from the record. Content gets a fixed label prefix.
        holder.mTimeTv.setText(items.get(position).time);
        holder.mContentTv.setText("收集内容："+items.get(position).content);
        return convertView;
    }

    /**
     * Only stores the reference. The caller must call notifyDataSetChanged to redraw.
     */
    public void setItems(List<PersonalInfo> items) {
        this.items = items;
    }

    /**
     * Filled by ButterKnife.bind from the row passed in.
     */
    static class ViewHolder {
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.m_content_tv)
        TextView mContentTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
