/*
 * Shows an ordered list of AudioInfo entries, one row each, as either a voice track (avatar,
 * title, anchor and background music) or a delay gap with a seconds slider. Row buttons only
 * report move up, move down or remove to AudioActionListener with the row's position. The adapter
 * never reorders or removes items itself, so the listener must change the list and refresh. Slider
 * moves write the new duration straight into the shared list item and then call onDelayChanged.
 * setAudioList only stores the reference, so the caller must set the list and the listener and
 * trigger a redraw before rows are shown or tapped.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AudioInfo;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.util.ViewHelper;

import java.util.List;

public class AudioMergeAdapter extends BaseAdapter {

    /**
     * Caches each inflated row's views in its tag so recycled rows skip findViewById; it holds
     * both layouts' views because a recycled row may switch between a track and a delay.
     */
    private static class ViewHolder {
        LinearLayout musicLayout;
        ImageView headImage;
        TextView titleText;
        TextView anchorText;
        TextView musicText;
        ImageView upMusicButton;
        ImageView downMusicButton;
        ImageView closeMusicButton;
        RelativeLayout delayLayout;
        SeekBar delaySeekBar;
        TextView secondsText;
        ImageView upDelayButton;
        ImageView downDelayButton;
        ImageView closeDelayButton;
    }

    public interface AudioActionListener {
        // action: 1 = move up, 2 = move down, 3 = remove
        void onMusicAction(int position, int action);

        /**
         * Takes no arguments, so the listener has to read the new durations from the list it
         * shares with the adapter.
         */
        void onDelayChanged();
    }

    Context context;
    /**
     * This is the caller's list, not a copy, so slider edits show up in it directly. getCount
     * treats null as empty, but getItem and getView index it without a null check.
     */
    List<AudioInfo> audioList;
    /**
     * Must be set before any row button is tapped or slider moved, since every handler calls it
     * without a null check.
     */
    AudioActionListener listener;

    public AudioMergeAdapter(Context context) {
        this.context = context;
    }

    public void setListener(AudioActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever the listener moves it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio_merge, null);
            holder = new ViewHolder();
            holder.musicLayout = (LinearLayout) convertView.findViewById(R.id.m_music_ll);
            holder.headImage = (ImageView) convertView.findViewById(R.id.m_head_iv);
            holder.titleText = (TextView) convertView.findViewById(R.id.m_title_tv);
            holder.anchorText = (TextView) convertView.findViewById(R.id.m_anchor_tv);
            holder.musicText = (TextView) convertView.findViewById(R.id.m_music_tv);
            holder.upMusicButton = (ImageView) convertView.findViewById(R.id.m_up_music_iv);
            holder.downMusicButton = (ImageView) convertView.findViewById(R.id.m_down_music_iv);
            holder.closeMusicButton = (ImageView) convertView.findViewById(R.id.m_close_music_iv);
            holder.delayLayout = (RelativeLayout) convertView.findViewById(R.id.m_delay_rl);
            holder.delaySeekBar = (SeekBar) convertView.findViewById(R.id.m_delay_bar);
            holder.secondsText = (TextView) convertView.findViewById(R.id.m_seconds_tv);
            holder.upDelayButton = (ImageView) convertView.findViewById(R.id.m_up_delay_iv);
            holder.downDelayButton = (ImageView) convertView.findViewById(R.id.m_down_delay_iv);
            holder.closeDelayButton = (ImageView) convertView.findViewById(R.id.m_close_delay_iv);
            convertView.setTag(holder);
        } else {
            // The row's old listeners are still attached at this point; the code below replaces
            // them all, so none keep a stale position.
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 1 rows are voice tracks; other rows are delay gaps with a seconds slider.
        if (audioList.get(position).type == 1) {
            holder.musicLayout.setVisibility(View.VISIBLE);
            holder.delayLayout.setVisibility(View.GONE);

            // Looks the anchor up by name; an unknown name falls back to the default music icon
            // instead of an avatar.
            Anchor anchor = AnchorManager.instance().getAnchorByName(audioList.get(position).anchorname);
            if (anchor!=null) {
                ViewHelper.setAnchorAvatar(context, holder.headImage, anchor);
            } else {
                holder.headImage.setImageResource(R.mipmap.icon_defult_music);
            }
            holder.titleText.setText(audioList.get(position).title);
            holder.anchorText.setText("主播：" + audioList.get(position).anchorname);
            holder.musicText.setText("背景音乐：" + audioList.get(position).bgmname);
            // Each bind sets new click listeners that capture this call's position, so a recycled
            // row reports the item it now shows.
            holder.upMusicButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMusicAction(position, 1);
                }
            });
            holder.downMusicButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMusicAction(position, 2);
                }
            });
            holder.closeMusicButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMusicAction(position, 3);
                }
            });
        } else {
            holder.musicLayout.setVisibility(View.GONE);
            holder.delayLayout.setVisibility(View.VISIBLE);
            // The seek bar's progress and label are set from the item before the new listener is
            // attached, so a recycled row shows this item's value.
            holder.delaySeekBar.setOnSeekBarChangeListener(null);
            // Duration is in milliseconds and truncated to whole seconds, e.g. 2500 becomes 2, so
            // the slider shows 2 and the label "2秒".
            int seconds = (int) (audioList.get(position).duration / 1000);
            holder.delaySeekBar.setProgress(seconds);
            holder.secondsText.setText(seconds + "秒");
            holder.delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    holder.secondsText.setText(progress + "秒");
                    // Converts back to milliseconds, e.g. progress 3 stores 3000, overwriting any
                    // sub-second remainder in the item.
                    audioList.get(position).duration = progress * 1000;
                    listener.onDelayChanged();
                }
            });
            // Delay rows send the same action codes as track rows, so the listener handles both
            // kinds by position alone.
            holder.upDelayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMusicAction(position, 1);
                }
            });
            holder.downDelayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMusicAction(position, 2);
                }
            });
            holder.closeDelayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onMusicAction(position, 3);
                }
            });
        }
        return convertView;
    }

    public void setAudioList(List<AudioInfo> audioList) {
        this.audioList = audioList;
    }

}
