/*
 * Shows one row per recorded track with a display name and a time label, and passes taps on the
 * row's settings icon to an OnSetClickListener. getView reuses rows through the ViewHolder stored
 * in each view's tag. It rebuilds the click listener on every call so the listener carries the
 * row's current position. The callback also receives that row's line view.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.RoundImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;

import text.util.chars.StringUtil;

import java.util.List;

public class WorkListAdapter extends BaseAdapter {
    Context context;
    List<TrackInfo> items;

    public WorkListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TrackInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Before setItems is called, or after it is given null, the list reports zero rows.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_worklist, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Show the first non-empty of the three names
        if (StringUtil.isEmptyText(items.get(position).delAd)) {
            // By this point delAd is empty. mixFileName is preferred next, and voiceId is the last
            // fallback, shown without its own emptiness check. For example, an empty delAd with
            // mixFileName "take1" shows take1.
            if (StringUtil.isEmptyText(items.get(position).mixFileName)) {
                holder.mNameTv.setText(items.get(position).voiceId);
            } else {
                holder.mNameTv.setText(items.get(position).mixFileName);
            }
        } else {
            holder.mNameTv.setText(items.get(position).delAd);
        }
        // The time label keeps only the first 19 characters of recordName. recordName must
        // therefore hold at least 19 characters, or substring throws
        // StringIndexOutOfBoundsException.
        holder.mTimeTv.setText(items.get(position).recordName.substring(0, 19));

        // Captured so the click hands over the line view of the row being bound; the listener is
        // replaced each time this view is reused.
        final ViewHolder finalHolder = holder;
        holder.mSetIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSetClickListener is called without a null check, so it must be set before any
                // settings icon is tapped.
                onSetClickListener.onSetClick(position, finalHolder.line);
            }
        });
        return convertView;
    }

    OnSetClickListener onSetClickListener;

    public void setOnSetClickListener(OnSetClickListener onSetClickListener) {
        this.onSetClickListener = onSetClickListener;
    }

    public interface OnSetClickListener {
        void onSetClick(int position, View view);
    }

    static class ViewHolder {
        @BindView(R.id.m_set_iv)
        ImageView mSetIv;
        @BindView(R.id.m_pic_iv)
        RoundImageView mPicIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.line)
        View line;
        @BindView(R.id.m_status_tv)
        TextView mStatusTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
