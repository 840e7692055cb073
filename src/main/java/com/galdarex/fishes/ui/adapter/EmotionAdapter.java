/*
 * Shows a list of SampleBean entries as rows with a name and a play/pause button that streams the
 * entry's URL through the shared AudioPlayer. The row that is playing is tracked by two fields
 * together, playingPosition and playingSlot. getView compares them with the current playMode and
 * with AudioPlayer.isReleased to pick the icon. Clicks and player callbacks change those fields,
 * report to the PlaybackListener and refresh the list. setListener must be called before the first
 * click, because every click path calls the listener.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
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

import com.my.widget.ProgressWheel;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.audio.callback.PlaybackListener;
import com.galdarex.fishes.util.AudioPlayer;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {
    Context context;
    List<AnchorDetail.SampleBean> items;
    PlaybackListener listener;
    /**
     * Row index whose audio is active, -1 when none.
     */
    int playingPosition = -1;
    // play mode of the item that is currently playing, -1 when nothing plays
    int playingSlot = -1;
    /**
     * Mode stamped into playingSlot when a play starts. A row shows pause only while its slot
     * equals this value.
     */
    int playMode = 1;

    public EmotionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list reference without refreshing, so callers must call notifyDataSetChanged
     * themselves.
     */
    public void setItems(List<AnchorDetail.SampleBean> items) {
        this.items = items;
    }

    /**
     * Only releases the player. The playing fields stay set until getView sees isReleased and
     * clears them.
     */
    public void stopPlayback() {
        AudioPlayer.release();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row before setItems.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_emotion, null);
            holder = new ViewHolder(convertView);
            // The holder is cached in the tag so recycled rows skip the id lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mEmotionTv.setText(items.get(position).getName());
        // Both parts must match. For example, with playingPosition 2, playingSlot 1 and playMode
        // 1, row 2 shows pause. After setPlayMode(2), row 2 shows play on its next draw even
        // though the fields are unchanged.
        if (playingPosition == position && playingSlot == playMode) {
            // Stale state left by a released player is cleared here during drawing, so later taps
            // start playback instead of stopping it.
            if (AudioPlayer.isReleased()){
                playingPosition = -1;
                playingSlot = -1;
                holder.mPlayIv.setImageResource(R.mipmap.icon_play);
            }else {
                holder.mPlayIv.setImageResource(R.mipmap.icon_pause);
            }
        } else {
            holder.mPlayIv.setImageResource(R.mipmap.icon_play);
        }
        holder.mPlayRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row marked as playing stops it. The state is reset first, so the
                // listener below receives -1 as the slot.
                if (playingPosition != -1 && playingPosition == position) {
                    playingPosition = -1;
                    playingSlot = -1;
                    holder.mPlayIv.setImageResource(R.mipmap.icon_play);
                    listener.onProgressPosition(position, playingSlot);

                    AudioPlayer.release();
                } else {
                    // Any other row becomes the playing one under the current mode. Another row's
                    // pause icon only changes once onPrepared refreshes the list.
                    playingPosition = position;
                    playingSlot = playMode;   //当前的id 与 playingSlot 一样的时候，把播放按钮的状态置为PAUSE状态
                    // Playback starts only after the player reports it is prepared. Until then
                    // this row's icon still shows play.
                    AudioPlayer.play(items.get(playingPosition).getUrl(), new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {

                            mp.start();
                            // playingSlot is read when preparation finishes, not when the tap
                            // happened.
                            listener.onProgressPosition(position, playingSlot);
                            notifyDataSetChanged();
                        }
                    }, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When playback finishes, the state is cleared and slot -1 is
                            // reported. The refresh then redraws the icon as play.
                            playingPosition = -1;
                            playingSlot = -1;
                            listener.onProgressPosition(position, -1);

                            notifyDataSetChanged(); //如果数据里面该列表数据改变，适配器会刷新数据
                        }
                    });
                }
            }
        });
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row body reports the position and current mode, without changing
                // the local playing state.
                listener.onStop(position, playMode);
            }
        });
        return convertView;
    }

    /**
     * Affects new plays and the icon check, but redraws only happen on the next refresh.
     */
    public void setPlayMode(int mode) {
        playMode = mode;
    }

    /**
     * Lets the owner mark a row as playing. type is compared with playMode, and (-1, -1) marks
     * nothing.
     */
    public void setPlaying(int position, int type) {
        playingPosition = position;
        playingSlot = type;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Fields are filled by ButterKnife.bind from the row passed to the constructor.
     */
    static class ViewHolder {
        @BindView(R.id.m_emotion_tv)
        TextView mEmotionTv;
        @BindView(R.id.progress_wheel)
        ProgressWheel progressWheel;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_play_rl)
        RelativeLayout mPlayRl;
        @BindView(R.id.m_make_tv)
        TextView mMakeTv;
        @BindView(R.id.m_root_ll)
        LinearLayout mRootLl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
