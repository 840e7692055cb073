/*
 * Supplies list rows for an array of language names, highlighting one selected row and showing a
 * tag on the fifth row. Callers set the array and the selection. The list then calls getView for
 * each visible position, reusing rows through a ViewHolder kept in each view's tag.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class RttAdapter extends BaseAdapter {
    Context context;

    String[] languages;

    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    int selectedPosition = -1;

    public RttAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero rows while no array has been set, so the list can show before setLanguages.
        return languages == null ? 0 : languages.length;
    }

    @Override
    public Object getItem(int position) {
        return languages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_rtt, null);
            holder = new ViewHolder(convertView);
            // The holder is kept in the tag so a recycled convertView reuses its bound views
            // instead of binding again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set background and text colour because a reused row may still carry the
        // other state's look.
        if(selectedPosition == position) {
            holder.mRootRl.setBackgroundResource(R.color.light_blue);
            holder.mLanguageTv.setTextColor(ContextCompat.getColor(context, R.color.blue));
        }else {
            holder.mRootRl.setBackgroundResource(R.color.white);
            holder.mLanguageTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
        }
        holder.mLanguageTv.setText(languages[position]);
        // Position 4, the fifth row, is the only one that shows the tag view. The others hide it
        // with GONE so it takes no space.
        if(position == 4) {
            holder.mTagTv.setVisibility(View.VISIBLE);
        }else {
            holder.mTagTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }


    static class ViewHolder {
        @BindView(R.id.m_root_rl)
        RelativeLayout mRootRl;
        @BindView(R.id.m_language_tv)
        TextView mLanguageTv;
        @BindView(R.id.m_tag_tv)
        GradientView mTagTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Rows show the new value only when getView runs for them again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
