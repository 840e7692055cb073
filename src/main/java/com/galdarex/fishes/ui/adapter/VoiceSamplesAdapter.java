/*
 * Lists text samples, one row each, showing a title and either a 20-character preview or the full
 * text; tapping a row switches between the two. The expanded flags live in expandedStates, keyed
 * by list position. getView reads them when drawing a row, and the row click listener flips them
 * and asks for a redraw. Tapping mMakeTv passes the sample's text, anchor id and background name
 * to the OnMakeClickListener set by the owner.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamples;

import java.util.HashMap;
import java.util.List;

public class VoiceSamplesAdapter extends BaseAdapter {
    Context context;
    private List<TextSamples.ItemsBean> items;
    // Positions whose full text is currently shown
    HashMap<Integer, Boolean> expandedStates = new HashMap<>();

    public VoiceSamplesAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TextSamples.ItemsBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Before setItems is called, or after it is given null, the adapter reports no rows.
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
        // A recycled row already carries its holder in its tag, so inflation and view binding
        // happen only for rows created here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_voice_sample, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitleTv.setText(items.get(position).getTitle());
        // A position with no map entry counts as collapsed, so every row starts collapsed until it
        // is tapped.
        if (expandedStates.get(position) == null || expandedStates.get(position) == false) {
            holder.mArrowIv.setImageResource(R.drawable.down_arrow);
            // Preview keeps the first 20 characters plus "...", e.g. a 50-character text shows 23
            // characters; a shorter text is kept whole.
            holder.mContentTv.setText(items.get(position).getText().substring(0, Math.min(20, items.get(position).getText().length())) + "...");
        } else {
            holder.mContentTv.setText(items.get(position).getText());
            holder.mArrowIv.setImageResource(R.drawable.up_arrow);
        }
        // Listeners are replaced on every getView call, so a recycled row reports the position it
        // shows now, not the one it was created for. makeClickListener is called without a null
        // check, so it must be set before any tap.
        holder.mMakeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeClickListener.onMakeClick(items.get(position).getText(), items.get(position).getAnchorid(), items.get(position).getBgname());
            }
        });
        // The anonymous listener can only capture an effectively final variable, hence this copy
        // of holder.
        final ViewHolder finalHolder = holder;
        holder.mRootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedStates.get(position) == null || expandedStates.get(position) == false) {
                    expandedStates.put(position, true);
                    finalHolder.mArrowIv.setImageResource(R.drawable.up_arrow);
                    finalHolder.mContentTv.setText(items.get(position).getText());
                } else {
                    expandedStates.put(position, false);
                    finalHolder.mArrowIv.setImageResource(R.drawable.down_arrow);
                    finalHolder.mContentTv.setText(items.get(position).getText().substring(0, Math.min(20, items.get(position).getText().length())) + "...");
                }
                // The redraw runs getView again for the visible rows, which applies the same state
                // from expandedStates, so the direct updates above and the redraw agree.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    OnMakeClickListener makeClickListener;

    public void setOnMakeClickListener(OnMakeClickListener makeClickListener) {
        this.makeClickListener = makeClickListener;
    }

    public interface OnMakeClickListener {
        /**
         * Receives the tapped sample's text, anchor id and background name, in that order.
         */
        void onMakeClick(String text, String anchorId, String bgName);
    }

    static class ViewHolder {
        @BindView(R.id.m_make_tv)
        TextView mMakeTv;
        @BindView(R.id.m_arrow_iv)
        ImageView mArrowIv;
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_content_tv)
        TextView mContentTv;
        @BindView(R.id.m_root_rl)
        RelativeLayout mRootRl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
