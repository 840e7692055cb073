/*
 * Lists local music tracks with title, artist and formatted duration, plus a play/pause button on
 * each row. The track list is loaded in the constructor through LocalAlbumLoader and can be
 * replaced with setTracks. The row whose index equals playingPosition shows a pause icon and every
 * other row shows a play icon. Play taps go to the PlayClickListener with the track and its index,
 * and the pause icon moves only when setPlayingPosition is called.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.api.DurationFormatter.MusicFile;
import com.galdarex.fishes.R;

import java.util.ArrayList;
import java.util.List;

public class MyWorkAdapter extends BaseAdapter {

    private List<MusicFile> tracks;
    private Context context;
    private PlayClickListener playListener;
    public int selectedPosition = -1;
    /**
     * -1 means no row is playing, so every row shows the play icon.
     */
    private int playingPosition = -1;

    public MyWorkAdapter(Context context, PlayClickListener playListener) {
        // Tracks load right away, using the given context, before any row is drawn.
        tracks = LocalAlbumLoader.loadTracks(context);
        this.playListener = playListener;
        this.context = context;
    }

    public MusicFile getTrack(int position) {
        return tracks.get(position);
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // On first use of a row, inflate it and cache the five child views in a holder stored
            // as the tag, so reused rows skip findViewById.
            convertView = View.inflate(context, R.layout.my_work_item, null);
            viewHolder.anchorView = (ImageView) convertView.findViewById(R.id.anchor_img);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.artistView = (TextView) convertView.findViewById(R.id.tv_artist);
            viewHolder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.playView = (ImageView) convertView.findViewById(R.id.play_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MusicFile track = tracks.get(position);
        viewHolder.titleView.setText(track.title);
        // The icon is chosen again on every bind, so a recycled row never keeps a pause icon from
        // an earlier position.
        if (position == playingPosition){
            viewHolder.playView.setImageResource(R.mipmap.icon_pause);
        } else {
            viewHolder.playView.setImageResource(R.mipmap.icon_play);
        }
        viewHolder.artistView.setText(track.artist);
        // The raw duration is passed to LocalAlbumLoader.formatDuration to get the displayed text.
        viewHolder.durationView.setText(LocalAlbumLoader.formatDuration(track.duration));
        // A new listener is set on each bind, replacing the recycled view's old one, so the
        // captured track and position match what the row now shows.
        viewHolder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (playListener != null){
                    playListener.onPlayClick(track, position);
                }
            }
        });
        // The row's position is also stored as the title view's tag.
        viewHolder.titleView.setTag(position);
        return convertView;
    }

    /**
     * Redraws the list, so the old playing row goes back to the play icon and the new one shows
     * pause. Pass -1 to clear.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and redraws it. Positions taken from the old list no longer apply.
     */
    public void setTracks(ArrayList<MusicFile> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public interface PlayClickListener {
        void onPlayClick(MusicFile track, int position);
    }

    private class ViewHolder {
        ImageView anchorView;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        ImageView playView;
    }
}
