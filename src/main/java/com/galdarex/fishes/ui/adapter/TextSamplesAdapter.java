/*
 * Backs a list of text samples in which each row shows a title, the anchor name with the
 * background name, an anchor icon, a make button and a play area. One SoundPlayer plays a row's
 * mp3 URL. It is held in a static field that each new adapter replaces, and the adapter registers
 * itself as the player's callback. The callbacks then swap the spinner and the play or pause icon
 * on the row view stored in currentPlayView. playingPosition records which row owns playback, so
 * getView can restore the right icon when a recycled row is redrawn, and stopPlayback clears both.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.SoundPlayer;
import com.galdarex.fishes.bl.bizinterface.model.TextSamples;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.util.DisplayHelper;

import java.util.List;

public class TextSamplesAdapter extends BaseAdapter implements SoundPlayer.PlayerCallback {

    public interface OnSampleActionListener {
        void onSampleMake(String text, String anchorId);

        void onAnchorClick(int pos);
    }

    private int sampleType = 0;
    private List<TextSamples.ItemsBean> samples;
    private boolean loading = false;
    /**
     * The play_layout view of the row tied to playback, whose icons the player callbacks change;
     * null when no row is tied. Being static, it is shared by every adapter instance.
     */
    private static View currentPlayView;
    /**
     * Index of the row that owns playback, or -1 for none; compared with the bound position in
     * getView and in the play click handler.
     */
    private int playingPosition = -1;
    private int selectedPosition = -1;
    private TextSamplesAdapter.OnSampleActionListener listener;
    private static SoundPlayer audioPlayer;
    private int columnCount;

    public TextSamplesAdapter(List<TextSamples.ItemsBean> samples, TextSamplesAdapter.OnSampleActionListener listener, int type) {
        this.samples = samples;
        this.listener = listener;
        this.sampleType = type;

        if (DisplayHelper.getScreenWidth(MyApplication.getInstance()) > 960) {
            columnCount = 2;
        } else {
            columnCount = 1;
        }

        // Each constructed adapter replaces the static player and becomes its callback; the player
        // held before is not stopped here.
        audioPlayer = new SoundPlayer();
        audioPlayer.setVolume(1.0f);
        audioPlayer.setCallback(this);
    }

    public void setSamples(List<TextSamples.ItemsBean> samples) {
        this.samples = samples;
        notifyDataSetChanged();
    }

    @Override
    public void onPreparing() {
        // Shows the spinner in place of the play button while the URL is being prepared.
        loading = true;
        if (currentPlayView != null) {
            currentPlayView.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
            currentPlayView.findViewById(R.id.play_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopped() {
        loading = false;
    }

    @Override
    public void onStarted() {
        // Once audio starts, the spinner is hidden and the button shows the pause icon.
        if (currentPlayView != null) {
            currentPlayView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            currentPlayView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            ((ImageView) currentPlayView.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_pause);
        }
    }

    /**
     * Acts only while the player is playing or loading, otherwise it leaves all state as it is.
     * When a row view is tied, it resets that view to the play icon and clears playingPosition and
     * currentPlayView, so the next tap on any row takes the new-row branch of the click handler.
     */
    public void stopPlayback() {
        if (audioPlayer.isPlaying() || audioPlayer.isLoading()) {
            audioPlayer.stop();
            if (currentPlayView != null) {
                playingPosition = -1;
                currentPlayView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                currentPlayView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                ((ImageView) currentPlayView.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_play);
                currentPlayView = null;
            }
        }
    }

    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
    }

    /**
     * Restores the play icon but keeps currentPlayView and playingPosition, so a second tap on the
     * same row replays it through the idle branch of the click handler.
     */
    @Override
    public void onCompleted() {
        loading = false;
        if (currentPlayView != null) {
            currentPlayView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            ((ImageView) currentPlayView.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not asked for any position.
        return samples != null ? samples.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.text_samples_tab_adapter, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.title);
            holder.hintTv = (TextView) convertView.findViewById(R.id.hint);
            holder.makeBtn = (ImageView) convertView.findViewById(R.id.make_btn);
            holder.anchorIcon = (ImageView) convertView.findViewById(R.id.anchor_icon);
            holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.play_layout);
            holder.playLayout.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view may still show another row's playback state, so it is reset. A row
            // other than playingPosition gets the play icon. The playing row gets pause while the
            // player is playing or loading, and play otherwise.
            if (playingPosition != position) {                          // 当前是否在播放
                holder.playLayout.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                holder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                ((ImageView) holder.playLayout.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_play);
            } else {
                if (!audioPlayer.isPlaying() && !audioPlayer.isLoading()) {
                    holder.playLayout.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                    holder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                    ((ImageView) holder.playLayout.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_play);
                } else {
                    holder.playLayout.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                    holder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                    ((ImageView) holder.playLayout.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_pause);
                }
            }
        }

        final TextSamples.ItemsBean item = samples.get(position);
        // The default icon is set on every bind, so a recycled row does not keep the previous
        // anchor's icon when the lookup below finds nothing.
        holder.anchorIcon.setImageResource(R.drawable.icon_woman);
        holder.titleTv.setText(item.getTitle());
        // Joined by one space; by Java string concatenation a null name shows as the text "null".
        holder.hintTv.setText(item.getAnchorname() + " " + item.getBgname());
        if (item.getAnchorid().contains("xzs_")) {
            item.setAnchorid(item.getAnchorid().replaceAll("xzs_", "xzs_"));
        }
        // An anchor id with no match leaves the default icon in place.
        Anchor anchor = AnchorManager.instance().getAnchorById(item.getAnchorid());
        if (anchor != null) {
            holder.anchorIcon.setImageResource(anchor.getIcon());
        }

        // Forwards the sample text and anchor id to the listener, then stops any playback.
        holder.makeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSampleMake(item.getText(), item.getAnchorid());
                stopPlayback();
            }
        });

        // Three cases. A tap on a new row, or with no view tied, makes this row current, resets
        // and stops the prior row if the player is busy, then plays. A tap on the same row while
        // the player is idle replays it. A tap on the same row while the player is busy stops it
        // and shows play, keeping playingPosition. Example: row 2 is playing and row 5 is tapped,
        // so playingPosition becomes 5, row 2 shows play, the player stops and row 5's URL starts.
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPlayView == null || playingPosition != position) {
                    playingPosition = position;

                    if (currentPlayView == null || audioPlayer == null || (!audioPlayer.isPlaying() && !audioPlayer.isLoading())) {
                        // The clicked view is the row's play_layout, so later findViewById calls
                        // on it reach that row's play_btn and progress_wheel.
                        currentPlayView = view;
                    } else {
                        currentPlayView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                        currentPlayView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                        ((ImageView) currentPlayView.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_play);
                        currentPlayView = view;
                        audioPlayer.stop();
                    }

                    audioPlayer.play(item.getMp3url());
                } else if (audioPlayer == null || (!audioPlayer.isPlaying() && !audioPlayer.isLoading())) {
                    audioPlayer.play(item.getMp3url());
                } else {
                    audioPlayer.stop();
                    if (currentPlayView != null) {
                        currentPlayView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                        currentPlayView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                        ((ImageView) currentPlayView.findViewById(R.id.play_btn)).setImageResource(R.mipmap.icon_play);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Changes only which row getView treats as playing; the player itself is left as it is.
     */
    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups.
     */
    private static class ViewHolder {
        TextView titleTv;
        TextView hintTv;
        ImageView makeBtn;
        ImageView anchorIcon;
        RelativeLayout playLayout;
    }
}
