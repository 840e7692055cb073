/*
 * Lists audio tracks with title, artist, duration and selection images, and lets one track at a
 * time be selected for playback. playingPosition is the single shared selection. The cover click
 * and the row click both toggle it and call OnPlayListener, and getView reads it to choose the
 * play or pause cover and the choose or unchoose mark. After each toggle, notifyDataSetChanged
 * redraws the rows so the previously selected one goes back to idle. The owner can read the
 * selection through getPlayingPosition.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;

import app.prefs.StringUtil;

import java.util.List;

public class WorkMp3Adapter extends BaseAdapter {
    Context context;
    List<TrackInfo> items;
    // -1 while no item is selected
    int playingPosition = -1;

    public WorkMp3Adapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TrackInfo> items) {
        this.items = items;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tapping the selected row's cover sends toStop true and clears the selection. Tapping any
        // other row's cover sends toStop false and moves the selection there. For example, with
        // position 2 selected, a tap on 5 reports track 5 with false and redraws row 2 as idle.
        holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside onPlay, getPlayingPosition still returns the stopping position, because
                // the field is cleared after the call. When starting, it already returns the new
                // position, because the field is set before the call.
                if (playingPosition == position) {
                    playListener.onPlay(items.get(position), true);
                    playingPosition = -1;
                } else {
                    playingPosition = position;
                    playListener.onPlay(items.get(position), false);
                }
                notifyDataSetChanged();
            }
        });
        holder.mTitleTv.setText(items.get(position).delAd);
        // The artist text is the part of rawPcmFileName before the first ';', so "x;y" shows x. A
        // value with no ';' is shown whole.
        holder.mArtistTv.setText(items.get(position).rawPcmFileName.split(";")[0]);
        holder.mDurationTv.setText(StringUtil.formatMinutesSeconds((long) items.get(position).duration));
        // With nothing selected both the cover and mChoiceIv are reset to their idle images.
        if (playingPosition == -1) {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
            holder.mHeadIv.setImageResource(R.mipmap.cover_play);
        } else {
            // Only the row at playingPosition gets the pause cover and the choose mark. Every
            // other row gets the idle pair, which also resets a recycled view that last showed the
            // selected row.
            if (position == playingPosition) {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
                holder.mHeadIv.setImageResource(R.mipmap.cover_pause);
            } else {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
                holder.mHeadIv.setImageResource(R.mipmap.cover_play);
            }
        }
        // A row tap does the same toggle as a cover tap, with the branches in the opposite order.
        // The field is again set before onPlay when starting and cleared after it when stopping.
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingPosition != position) {
                    playingPosition = position;
                    playListener.onPlay(items.get(position), false);
                } else {
                    playListener.onPlay(items.get(position), true);
                    playingPosition = -1;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Returns the selected list index, or -1 when nothing is selected. setItems leaves this value
     * unchanged.
     */
    public int getPlayingPosition() {
        return playingPosition;
    }

    OnPlayListener playListener;

    public void setOnPlayListener(OnPlayListener playListener) {
        this.playListener = playListener;
    }

    public interface OnPlayListener {
        /**
         * toStop is true when the tap deselected the track and false when it selected it.
         */
        void onPlay(TrackInfo trackInfo, boolean toStop);
    }

    static class ViewHolder {
        @BindView(R.id.m_head_iv)
        CircleImageView mHeadIv;
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_artist_tv)
        TextView mArtistTv;
        @BindView(R.id.m_duration_tv)
        TextView mDurationTv;
        @BindView(R.id.m_choice_iv)
        ImageView mChoiceIv;
        @BindView(R.id.m_choice_ll)
        LinearLayout mChoiceLl;
        @BindView(R.id.m_root_ll)
        LinearLayout mRootLl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
