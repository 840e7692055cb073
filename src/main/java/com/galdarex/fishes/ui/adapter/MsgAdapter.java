/*
 * Feeds a list of CloudDetails records to a list view, one row per record, and turns each record's
 * action code into a type label and a content line. The list is supplied later through setItems,
 * and until then the count is zero. Rows are recycled by keeping a ButterKnife-bound holder in
 * each view's tag, so recycled views skip the view lookups.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
    Context context;
    List<CloudDetails> items;

    public MsgAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The view is inflated with a null parent, and its holder is stored as the tag so that
            // a recycled view reuses the same holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_msg, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name;
        // An empty actor name falls back to the placeholder "xx", so action "1" shows xx followed
        // by the comment text.
        if (StringUtil.isEmptyText(items.get(position).actionusername)) {
            name = "xx";
        } else {
            name = items.get(position).actionusername;
        }
        // Only codes "1" to "4" set the texts; for any other code the views keep whatever text
        // they already held.
        if (items.get(position).action.equals("1")) {
            holder.mTypeTv.setText("评论消息");
            holder.mContentTv.setText(name + "评论了您的作品");
        } else if (items.get(position).action.equals("2")) {
            holder.mTypeTv.setText("回复消息");
            holder.mContentTv.setText(name + "回复了您的作品");
        } else if (items.get(position).action.equals("3")) {
            holder.mTypeTv.setText("审核消息");
            String rel = "";
            // A target type of "1" names a single work, and any other value, including null, names
            // a collection. The id follows in brackets, so target id 42 gives "(编号:42)", and the
            // info comes after it.
            if ("1".equals(items.get(position).targettype)) {
                rel = "作品";
            } else {
                rel = "作品集";
            }
            holder.mContentTv.setText("您的" + rel + "(编号:" + items.get(position).targetid + ")" + items.get(position).info);
        } else if (items.get(position).action.equals("4")) {
            holder.mContentTv.setText(items.get(position).info);
            holder.mTypeTv.setText("系统消息");
        }
        return convertView;
    }

    public void setItems(List<CloudDetails> items) {
        this.items = items;
    }

    static class ViewHolder {
        @BindView(R.id.m_type_tv)
        TextView mTypeTv;
        @BindView(R.id.m_content_tv)
        TextView mContentTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
