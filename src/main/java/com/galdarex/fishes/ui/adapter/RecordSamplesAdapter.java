/*
 * Feeds a list of recording samples to a ListView-style view. Each row shows the title, the byte
 * size formatted into a string, a play button and an export button. Button taps go to the
 * RecordSampleListener given at construction, and a play tap also records its row as playingIndex.
 * The adapter owns a SoundPlayer whose callbacks set isPlaying, and stopPlayback stops that player
 * while it plays or loads. The column count is chosen once from the screen width at construction.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.audio.SoundPlayer;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RecordSamples;
import com.galdarex.fishes.util.DisplayHelper;
import text.util.chars.StringUtil;

import java.util.List;

public class RecordSamplesAdapter extends BaseAdapter implements SoundPlayer.PlayerCallback {

    private List<RecordSamples.ItemsBean> samples;
    private RecordSampleListener listener;
    private int tabIndex = 0;
    private boolean isPlaying = false;
    /**
     * -1 means no row has been played yet; the value is set by a play button tap or by
     * setPlayingIndex.
     */
    private int playingIndex = -1;
    private int pendingIndex = -1;
    private View lastView;
    private int columns;
    private SoundPlayer player;

    public RecordSamplesAdapter(List<RecordSamples.ItemsBean> samples, RecordSampleListener listener, int tabIndex) {
        this.samples = samples;
        this.listener = listener;
        this.tabIndex = tabIndex;

        int width = DisplayHelper.getScreenWidth(MyApplication.getInstance());

        // A screen wider than 960 gets two columns and anything else one; for example, a width of
        // 1080 gives 2 and 720 gives 1.
        if (width > 960) {
            columns = 2;
        } else {
            columns = 1;
        }

        // Registering this adapter as the callback lets onStarted, onStopped and onCompleted keep
        // isPlaying in step with the player.
        player = new SoundPlayer();
        player.setCallback(this);
    }

    /**
     * Shows the play controls and hides the sound line in the given row; a null view is ignored.
     */
    public void showPlayLayout(View view) {
        if (view != null) {
            view.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sound_line).setVisibility(View.GONE);
        }
    }

    public void setPendingIndex(int index) {
        this.pendingIndex = index;
    }

    public void stopPlayback() {
        // stop is called only while the player is playing or loading, so an idle player is left
        // untouched.
        if (player != null && (player.isPlaying() || player.isLoading())) {
            player.stop();
        }
    }

    /**
     * Unlike the constructor, this notifies, so visible rows rebind right away.
     */
    public void setSamples(List<RecordSamples.ItemsBean> samples) {
        this.samples = samples;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (samples != null) {
            return samples.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the sample at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.record_samples_tab_adapter, null);

            holder = new RecordViewHolder();
            holder.titleView = convertView.findViewById(R.id.title);
            holder.sizeView = convertView.findViewById(R.id.size);
            holder.soundLine = convertView.findViewById(R.id.sound_line);
            holder.hintLayout = convertView.findViewById(R.id.hint);
            holder.exportLayout = convertView.findViewById(R.id.export_layout);
            holder.playLayout = convertView.findViewById(R.id.play_layout);
            holder.adContainer = convertView.findViewById(R.id.ad_content);

            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }

        final RecordSamples.ItemsBean item = samples.get(position);
        holder.titleView.setText(item.getTitle());
        // getSize must hold a decimal integer string, since Long.parseLong throws
        // NumberFormatException for anything else, null included. The formatted byte count is then
        // inserted into the record_size string.
        holder.sizeView.setText(String.format(MyApplication.getInstance().getString(R.string.record_size), StringUtil.formatByteSize(Long.parseLong(item.getSize()))));

        // The listeners are replaced on every bind, so a recycled row always acts on its current
        // item and position.
        holder.exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onExportClick(item);
            }
        });
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told about the tap before playingIndex is updated.
                listener.onPlayClick(view, position);
                setPlayingIndex(position);
            }
        });

        return convertView;
    }

    public void setPlayingIndex(int index) {
        playingIndex = index;
    }

    @Override
    public void onStarted() {
        isPlaying = true;
    }

    /**
     * Preparing leaves isPlaying unchanged: only a start sets it to true, and a stop or a
     * completion clears it.
     */
    @Override
    public void onPreparing() {
    }

    @Override
    public void onStopped() {
        isPlaying = false;
    }

    @Override
    public void onCompleted() {
        isPlaying = false;
    }


    private static class RecordViewHolder {

        TextView titleView;

        TextView sizeView;

        ImageView soundLine;

        LinearLayout hintLayout;

        FrameLayout adContainer;

        LinearLayout playLayout;

        LinearLayout exportLayout;
    }


    /**
     * Receives row button taps: the tapped play view with its position, or the sample to export.
     */
    public interface RecordSampleListener {
        void onPlayClick(View view, int position);

        void onExportClick(RecordSamples.ItemsBean item);
    }
}
