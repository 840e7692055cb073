/*
 * Shows a list of TrackInfo tracks as rows with a title, artist text, anchor avatar, duration and
 * a play button. getView reuses row views through a ViewHolder, takes the title from the first
 * non-empty of three track fields, and looks up an Anchor by the track's rawPcmFileName for the
 * avatar. A tap on a row's play button goes to the OnItemPlayListener with that track and
 * position. setPlayingPosition marks one row with the pause icon and gives every other row the
 * play icon.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;

import java.util.ArrayList;

import text.util.chars.StringUtil;

public class MyWorkAdapter2 extends BaseAdapter {

    private ArrayList<TrackInfo> items;
    private Context context;
    private OnItemPlayListener listener;

    public int selectedPosition = -1;
    /**
     * -1 means no row is playing, because positions start at 0, so every row then shows the play
     * icon.
     */
    private int playingPosition = -1;

    /**
     * Receives the track and the position that were bound to the row when it was last drawn.
     */
    public interface OnItemPlayListener {
        void onPlayClick(TrackInfo track, int position);
    }

    public MyWorkAdapter2(ArrayList<TrackInfo> items, OnItemPlayListener listener, Context context2) {
        this.items = items;
        this.listener = listener;
        this.context = context2;
    }

    /**
     * Swaps in the new list reference and redraws every row.
     */
    public void setItems(ArrayList<TrackInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change when rows are added or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view = convertView;
        // A row is inflated only when no recycled view is passed in; otherwise the holder kept in
        // its tag saves the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.my_work_item, null);
            holder.coverImage = (ImageView) view.findViewById(R.id.anchor_img);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.artistView = (TextView) view.findViewById(R.id.tv_artist);
            holder.durationView = (TextView) view.findViewById(R.id.tv_duration);
            holder.playButton = (ImageView) view.findViewById(R.id.play_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final TrackInfo track = items.get(position);
        // Title falls back from delAd to mixFileName to voiceId; long values are cut to 9 characters
        if (StringUtil.hasText(track.delAd)){
            // With this test a 10-character value is shown whole, while an 11-character value
            // shows only its first 9.
            if(track.delAd.length() > 10){
                holder.titleView.setText(track.delAd.substring(0, 9));
            }else {
                holder.titleView.setText(track.delAd);
            }
        } else if (StringUtil.hasText(track.mixFileName)){
            if(track.mixFileName.length() >10){
                holder.titleView.setText(track.mixFileName.substring(0,9));
            }else{
                holder.titleView.setText(track.mixFileName);
            }
        } else {
            if (track.voiceId.length() > 10) {
                holder.titleView.setText(track.voiceId.substring(0, 9));
            } else {
                holder.titleView.setText(track.voiceId);
            }
        }

        // Both branches set an icon because a recycled row keeps the icon of the track it showed
        // before.
        if (position == playingPosition) {
            holder.playButton.setImageResource(R.mipmap.icon_pause);
        } else {
            holder.playButton.setImageResource(R.mipmap.icon_play);
        }

        // rawPcmFileName is used both as the anchor lookup key and as the artist text.
        Anchor anchor = AnchorManager.instance().getAnchorByName(track.rawPcmFileName);
        ViewHelper.setAnchorAvatar(context, holder.coverImage, anchor);
        holder.artistView.setText(track.rawPcmFileName);
        holder.durationView.setText(track.formatDuration());

        // A new listener is set on each bind, replacing the one on a recycled button, so a click
        // reports the row's current track and position.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(track, position);
                }
            }
        });
        holder.titleView.setTag(position);
        return view;
    }

    /**
     * Pass -1 to clear the playing row; the whole list is redrawn, not only the rows that changed.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        notifyDataSetChanged();
    }

    private class ViewHolder {

        ImageView coverImage;
        TextView titleView;
        TextView durationView;
        TextView artistView;
        ImageView playButton;
    }
}
