/*
 * Lists voice samples with a play toggle on each row. getView fills a recycled or new row with the
 * sample's icon, name and a fixed prefix plus anchor name, and it shows the pause icon only for
 * the row at playingPosition. Taps go to the DownloadListener set through setPlayer: the toggle
 * calls onComplete with the sample URL and true to start or false to stop, and a tap on the row's
 * root calls onProgress with the row position. setPlayer must be called before any tap, and the
 * context must be an Activity for the image loader.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealSampleInfo;
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.util.ImageLoader;

import java.util.List;

public class RealExampleAdapter extends BaseAdapter {
    Context context;
    List<RealSampleInfo> samples;
    /**
     * Index of the row shown as playing, where -1 means none; it changes on toggle taps and
     * through setPlayingPosition.
     */
    int playingPosition=-1;
    DownloadListener player;

    public RealExampleAdapter(Context context) {
        this.context = context;
    }

    public void setSamples(List<RealSampleInfo> samples) {
        this.samples = samples;
    }

    @Override
    public int getCount() {
        return samples==null?0:samples.size();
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
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_real_example, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each list entry wraps the RealSampleInfo whose fields fill the row.
        final RealSampleInfo sample = samples.get(position).sample;
        // When StringUtil reports the icon as empty, the default avatar is set instead of loading
        // an image.
        if (StringUtil.isEmptyText(sample.icon)) {
            viewHolder.mHeadIv.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader.with((Activity) context).useDefaultOptions().setModel(sample.icon).intoView(viewHolder.mHeadIv);
        }
        viewHolder.mNameTv.setText(sample.name);
        viewHolder.mDescTv.setText("主播："+sample.anchorname);
        // This is set on every bind because a recycled row may still show the other icon.
        if (playingPosition==position){
            viewHolder.mPlayIv.setImageResource(R.mipmap.icon_pause);
        }else{
            viewHolder.mPlayIv.setImageResource(R.mipmap.icon_play);
        }
        // Tapping the playing item stops it, tapping another one starts that one
        viewHolder.mPlayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingPosition==position){
                    playingPosition=-1;
                    viewHolder.mPlayIv.setImageResource(R.mipmap.icon_play);
                    player.onComplete(sample.sampleurl,false);
                }else{
                    playingPosition=position;
                    viewHolder.mPlayIv.setImageResource(R.mipmap.icon_pause);
                    player.onComplete(sample.sampleurl,true);
                }
                // Rebinding every row resets the icon of the row that was playing before, so
                // tapping row 3 while row 1 plays leaves only row 3 showing pause.
                notifyDataSetChanged();
            }
        });
        viewHolder.mRootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.onProgress(position);
            }
        });

        return convertView;
    }

    /**
     * Does not redraw rows, so call notifyDataSetChanged afterwards for the icons to follow.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setPlayer(DownloadListener player) {
        this.player = player;
    }

    static class ViewHolder {
        @BindView(R.id.m_root_rl)
        RelativeLayout mRootRl;
        @BindView(R.id.m_head_iv)
        ImageView mHeadIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_desc_tv)
        TextView mDescTv;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_play_ll)
        LinearLayout mPlayLl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
