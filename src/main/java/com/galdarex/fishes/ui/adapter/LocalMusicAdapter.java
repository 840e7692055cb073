/*
 * Lists MusicFile entries with name, path, size in megabytes and a play/pause button, in either a
 * normal mode or a multi-select mode. Clicks go out through OnMusicClickListener when one is set:
 * the button reports a play click, and the row reports an item click in normal mode. In selection
 * mode a row tap instead flips that position's flag in checkedMap and swaps the check icon in
 * place. The setters for list, mode, playing position and map change state only, so the caller
 * refreshes the list afterwards.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.api.DurationFormatter.MusicFile;
import com.galdarex.fishes.R;

import java.util.HashMap;
import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {

    Context context;
    List<MusicFile> musicList;
    boolean selectionMode;
    /**
     * Position of the row whose button shows the pause icon; -1 marks none.
     */
    private int playingPosition = -1;

    /**
     * Keyed by list position, not by file; the value is unboxed on read, so in selection mode each
     * shown position needs an entry, which setCheckedMap can supply.
     */
    HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    OnMusicClickListener listener;

    public LocalMusicAdapter(Context context, OnMusicClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setCheckedMap(HashMap<Integer, Boolean> checkedMap) {
        this.checkedMap = checkedMap;
    }



    @Override
    public int getCount() {
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MusicFile.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MusicViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_local_music, null);
            holder = new MusicViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.m_name_tv);
            holder.sizeView = (TextView) convertView.findViewById(R.id.m_size_tv);
            holder.pathView = (TextView) convertView.findViewById(R.id.m_path_tv);
            holder.playView = (ImageView) convertView.findViewById(R.id.m_play_iv);
            holder.choiceView = (ImageView) convertView.findViewById(R.id.m_choice_iv);
            convertView.setTag(holder);
        } else  {
            holder = (MusicViewHolder) convertView.getTag();
        }

        final MusicFile music = musicList.get(position);
        // Visibility and icon are set in both branches because recycled holders may carry the
        // other mode's state.
        if (selectionMode) {
            holder.choiceView.setVisibility(View.VISIBLE);
            if (checkedMap.get(position)) {
                holder.choiceView.setImageResource(R.mipmap.icon_choice_red);
            } else {
                holder.choiceView.setImageResource(R.mipmap.icon_unchoose);
            }
        } else {
            holder.choiceView.setVisibility(View.GONE);
        }
        holder.nameView.setText(music.name);
        holder.pathView.setText(music.path);
        // The cast to double applies before both divisions, so fractions survive: a size of
        // 1572864 gives 1.5 and is shown as 1.5MB.
        holder.sizeView.setText("大小:" + String.format("%.1fMB", (double) music.size/1024/1024));
        // Only the row matching playingPosition shows pause; all others are reset to play on every
        // bind.
        if (position == playingPosition) {
            holder.playView.setImageResource(R.mipmap.icon_pause);
        } else {
            holder.playView.setImageResource(R.mipmap.icon_play);
        }

        // Both listeners are rebuilt per bind so they capture the current position and file; with
        // a null listener, clicks are dropped.
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMusicPlayClick(position, music);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionMode) {
                    if (listener != null) {
                        listener.onMusicItemClick(position, music);
                    }
                } else {
                    // Only the tapped row's icon is updated, with no full refresh; the map stays
                    // the source of truth when rows are later rebound.
                    if (checkedMap.get(position)) {
                        checkedMap.put(position, false);
                        holder.choiceView.setImageResource(R.mipmap.icon_unchoose);
                    } else {
                        checkedMap.put(position, true);
                        holder.choiceView.setImageResource(R.mipmap.icon_choice_red);
                    }
                }
            }
        });
        return convertView;
    }

    private static class MusicViewHolder {
        TextView nameView;
        TextView pathView;
        TextView sizeView;
        ImageView playView;
        ImageView choiceView;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setMusicList(List<MusicFile> musicList) {
        this.musicList = musicList;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public interface OnMusicClickListener {
        void onMusicItemClick(int position, MusicFile musicFile);
        void onMusicPlayClick(int position, MusicFile musicFile);
    }
}
