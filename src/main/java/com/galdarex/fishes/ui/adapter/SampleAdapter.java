/*
 * Shows anchor sample clips, each row with a name, a description, a play/pause button and a make
 * button. Taps go to the DownloadListener set with setPlayer. onComplete receives the clip URL and
 * whether to start, and onProgress receives the chosen row, or -1 when making is disabled.
 * playingPosition records which row is playing, and each play tap redraws the list so only that
 * row shows the pause icon.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;

import java.util.List;

public class SampleAdapter extends BaseAdapter {

    List<AnchorDetails.AnchorsBean.SampleBean> samples;
    Context context;
    /**
     * When true, the make button is drawn gray and its taps report -1 instead of the row index.
     */
    boolean disabled;
    /**
     * -1 means nothing is playing.
     */
    int playingPosition = -1;
    /**
     * Must be set with setPlayer before any tap, since the click handlers call it without a null
     * check.
     */
    com.galdarex.fishes.audio.callback.DownloadListener player;

    public SampleAdapter(Context context) {
        this.context = context;
    }

    public void setSamples(List<AnchorDetails.AnchorsBean.SampleBean> list){
        this.samples = list;
    }

    @Override
    public int getCount() {
        // A null list, as before setSamples, counts as empty.
        return samples == null ? 0 : samples.size();
    }

    @Override
    public Object getItem(int position) {
        return samples.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sample, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.m_title_tv);
            holder.tagView = convertView.findViewById(R.id.m_tag_tv);
            holder.playView = convertView.findViewById(R.id.m_play_iv);
            holder.makeView = convertView.findViewById(R.id.m_make_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(samples.get(position).getName());
        holder.tagView.setText(samples.get(position).getDesc());
        // The icon is set from playingPosition on every bind, so recycled rows show the right
        // state.
        if (playingPosition == position){
            holder.playView.setImageResource(R.mipmap.real_pause);
        } else {
            holder.playView.setImageResource(R.mipmap.real_play);
        }
        // The holder is copied into a final local so the click handler can reach it.
        final ViewHolder clickHolder = holder;
        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the playing item stops it, any other item starts playing
                if (playingPosition == position){
                    playingPosition = -1;
                    clickHolder.playView.setImageResource(R.mipmap.real_pause);
                    player.onComplete("", false);
                } else {
                    clickHolder.playView.setImageResource(R.mipmap.real_play);
                    playingPosition = position;
                    player.onComplete(samples.get(playingPosition).getUrl(), true);
                }
                // The redraw lets the row that was playing before drop its pause icon.
                notifyDataSetChanged();
            }
        });
        // The background and the click handler are both reset on every bind, so a recycled row
        // always matches the current disabled flag.
        if (disabled){
            holder.makeView.setBackgroundResource(R.drawable.rect_gray_5);
            holder.makeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                player.onProgress(-1);
                }
            });
        } else {
            holder.makeView.setBackgroundResource(R.drawable.rect_theme_5);
            holder.makeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                player.onProgress(position);
                }
            });
        }
        return convertView;
    }

    /**
     * Unlike a play tap, this does not redraw, and the icons update only after
     * notifyDataSetChanged.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    /**
     * Visible rows are restyled only after notifyDataSetChanged.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setPlayer(com.galdarex.fishes.audio.callback.DownloadListener player) {
        this.player = player;
    }

    private static class ViewHolder{
        TextView titleView;
        TextView tagView;
        ImageView playView;
        TextView makeView;
    }
}
