/*
 * Shows a list of CloudDetails entries as rows, each labelled with the entry's typename. Rows are
 * inflated once and reused through a ViewHolder kept in the view's tag. getCount treats a missing
 * list as empty. setCategories stores the list without refreshing, so the caller must call
 * notifyDataSetChanged to show new data.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;

import java.util.HashMap;
import java.util.List;

public class CateAdapter extends BaseAdapter {
    Context context;
    List<CloudDetails> categories;
    HashMap<Integer, Boolean> checkedStates = new HashMap<>();

    public CateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps getItem and getView from being called before
        // setCategories.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so its root layout params from XML are
            // dropped.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cate, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the public typename field directly. A null entry in the list would throw here.
        holder.mCateTv.setText(categories.get(position).typename);
        holder.mCateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Stores the caller's list by reference. Changes made to it later appear on the next redraw.
     */
    public void setCategories(List<CloudDetails> categories) {
        this.categories = categories;
    }

    static class ViewHolder {
        @BindView(R.id.m_cate_tv)
        GradientView mCateTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
