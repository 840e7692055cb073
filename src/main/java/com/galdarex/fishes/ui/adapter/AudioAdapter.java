/*
 * Feeds a list of songs to a list view, and tracks which row is selected and which is playing.
 * Each row's cover toggles play and pause, while tapping the whole row always starts that song.
 * Both paths report the song URL to the DownloadListener and then redraw the list, so the cover
 * icon and choice icon follow the two indices. The caller must supply songs and a player before
 * rows are clicked. The setters do not refresh the list themselves.
 */
package com.galdarex.fishes.ui.adapter;


import text.util.chars.StringUtil;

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
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import java.util.List;

public class AudioAdapter extends BaseAdapter {
    Context context;
    List<Mp3Info> songs;
    /**
     * A value of -1 means no row. Clearing playback leaves selectedIndex alone, so a paused song
     * stays marked as chosen.
     */
    int selectedIndex = -1, playingIndex = -1;

    /**
     * Receives onComplete(url, flag), where true means the tapped song should pause and false
     * means it should play.
     */
    DownloadListener player;

    public AudioAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getView or getItem for rows
        // before setSongs is called.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A null parent means the row's root layout params from XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //播放/暂停
        holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with row 2 playing, tapping its cover sends (url, true) and resets
                // playingIndex to -1. Row 2 then redraws with cover_play but keeps icon_choose.
                if (playingIndex == position) { //播放中，点击暂停
                    player.onComplete(songs.get(position).getUrl(), true);
                    playingIndex = -1;
                } else { //播放其它，或未播放
                    playingIndex = position;
                    selectedIndex = position;
                    player.onComplete(songs.get(position).getUrl(), false);
                }
                // Redraws every visible row so the old playing or selected row loses its icons.
                notifyDataSetChanged();
            }
        });

        holder.mTitleTv.setText(songs.get(position).getFileName());
        // When the artist text is empty, the row shows the song's creation time in that slot
        // instead.
        if (StringUtil.isEmptyText(songs.get(position).getArtist())) {
            holder.mArtistTv.setText(songs.get(position).getCreateTime());
        } else {
            holder.mArtistTv.setText(songs.get(position).getArtist());
        }
        holder.mDurationTv.setText(app.prefs.StringUtil.formatMinutesSeconds(songs.get(position).getDuration()));
        if (position == playingIndex) {
            holder.mHeadIv.setImageResource(R.mipmap.cover_pause);
        } else {
            holder.mHeadIv.setImageResource(R.mipmap.cover_play);
        }
        if (position == selectedIndex) {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
        } else {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
        }

        //点击列表直接开始播放
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playingIndex = position;
                selectedIndex = position;
                player.onComplete(songs.get(position).getUrl(), false);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Only resets the indices. The caller must call notifyDataSetChanged for the icons to change.
     */
    public void clearSelection() {
        selectedIndex = -1;
        playingIndex = -1;
    }

    public void setPlayer(DownloadListener player) {
        this.player = player;
    }

    /**
     * Keeps the caller's list by reference without refreshing. Later changes to that list show up
     * on the next redraw.
     */
    public void setSongs(List<Mp3Info> songs) {
        this.songs = songs;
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
