/*
 * Lists recorded tracks. Each row shows a title, an info line naming the background music and the
 * speaker, and a share button. The title falls back from mixFileName to delAd to voiceId. The
 * share button passes that row's TrackInfo to the listener. setSamples swaps the list and
 * refreshes it, and the list must be non-null because getCount reads its size.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;

import java.util.ArrayList;

import text.util.chars.StringUtil;

public class SampleAdapter2 extends BaseAdapter {
    private ArrayList<TrackInfo> samples;
    private OnShareListener shareListener;

    public SampleAdapter2(ArrayList<TrackInfo> samples, OnShareListener shareListener) {
        this.samples = samples;
        this.shareListener = shareListener;
    }

    /**
     * Fills the two positional slots of the format string, replacing an empty singer or file name
     * with the 无 placeholder; for example, an empty singer and file a.pcm give 无 in the first slot
     * and a.pcm in the second.
     */
    private String formatInfo(String singer, String rawPcmFileName) {
        return String.format("背景音乐:%1$s   发音人:%2$s", (StringUtil.isEmptyText(singer) ? "无" : singer),
                (StringUtil.isEmptyText(rawPcmFileName) ? "无" : rawPcmFileName));
    }

    @Override
    public int getCount() {
        return samples.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the TrackInfo at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SampleViewHolder holder = null;
        if (convertView == null) {
            // Inflated from the application instance because the adapter holds no other context.
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.sample_item, null);
            holder = new SampleViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.work_name);
            holder.shareButton = convertView
                    .findViewById(R.id.share);
            holder.infoText = (TextView) convertView.findViewById(R.id.tts_info);
            convertView.setTag(holder);
        } else {
            holder = (SampleViewHolder) convertView.getTag();
        }
        final TrackInfo track = samples.get(position);
        // Title fallback: the mix file name if set, else delAd, else voiceId.
        if (StringUtil.isEmptyText(track.mixFileName)) {
            if (StringUtil.isEmptyText(track.delAd)) {
                holder.nameText.setText(track.voiceId);
            } else {
                holder.nameText.setText(track.delAd);
            }
        } else {
            holder.nameText.setText(track.mixFileName);
        }
        holder.infoText.setText(formatInfo(track.singer, track.rawPcmFileName));
        // track is final, so the listener shares the row bound here; with a null listener the tap
        // does nothing.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShare(track);
                }
            }
        });
        return convertView;
    }

    public void setSamples(ArrayList<TrackInfo> samples) {
        this.samples = samples;
        notifyDataSetChanged();
    }

    public interface OnShareListener {
        void onShare(TrackInfo track);
    }

    private static class SampleViewHolder {
        TextView nameText;
        View shareButton;
        TextView infoText;
    }
}
