/*
 * Shows the emotion samples of one parent group, each as an icon plus at most two characters of
 * its name, and plays the sample audio of a clicked item. When playEnabled is false, a click only
 * reports onStart to the PlaybackListener and plays nothing, so the listener must handle playback.
 * playIndex and parentPlayIndex mark the playing item and the group it started in, while
 * selectedIndex marks the highlighted item. bind checks these marks against
 * AudioPlayer.isReleased, so several adapters told apart by setParentIndex can show one shared
 * playback state.
 */
package com.galdarex.fishes.ui.adapter.rv;

import lib.log.core.Logger;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;



import com.galdarex.fishes.audio.callback.PlaybackListener;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;

/**
 * 情感展示适配器
 */
public class EmotionAdapter extends BaseRecyclerAdapter2<AnchorDetail.SampleBean> {

    /**
     * 播放监听
     */
    PlaybackListener listener;
    /**
     * 子项对应的序列
     */
    int playIndex = -1;
    /**
     * 父项对应的序列
     */
    int parentPlayIndex = -1;
    /**
     * 是否可以开始播放音频
     */
    boolean playEnabled = true;
    /*
    父项的序列
     */
    int parentIndex = 0;
    /**
     * Playback completion does not clear this, so the last chosen item stays highlighted; besides
     * a click, only resetPlayState and setSelectedIndex change it.
     */
    int selectedIndex = -1;   //当前选中的位置
    /**
     * 布局
     */
    int layoutRes = R.layout.adapter_emotion2;

    /**
     * ViewHolder
     */
    private final class EmotionViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {

        private final ImageView emotionIcon;
        private final TextView emotionText;
        private final LinearLayout rootLayout;

        /**
         * The layout comes from the adapter's layoutRes, so the two-argument constructor decides
         * every row's layout.
         */
        public EmotionViewHolder() {
            super(layoutRes);
            emotionIcon = (ImageView) findViewById(R.id.iv_emotion_icon);
            emotionText = (TextView) findViewById(R.id.m_emotion_tv);
            rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);
        }

        /**
         * 选择处理
         *
         * @param position 点击位置
         * @param v        点击控件
         */
        private void onSelectClick(int position, View v) {

            Logger.log("selectPlayIndex=" + playIndex + "position=" + position + "parentIndex=" + parentPlayIndex);
            Logger.log("是否播放：" + (playIndex == -1 || playIndex != position));
            // Because positions are never negative, this reduces to playIndex != position.
            // Example: playIndex -1 and a click on item 3 plays it; a second click on 3 goes to
            // selectItem(3) and stops it.
            if (playIndex == -1 || playIndex != position) {
                // 播放
                playIndex = position;
                // Records the group this play started in, which bind compares against parentIndex.
                parentPlayIndex = parentIndex;
                selectedIndex = position;

                Logger.log("isPlaySwitch()=" + isPlaySwitch());
                // With playback disabled, only the listener hears of the click and the list is
                // redrawn to move the highlight.
                if (!isPlaySwitch()) {
                    if (listener != null) {
                        listener.onStart(position, parentPlayIndex);
                    }
                    notifyDataSetChanged();
                    return;
                }
                playAudio(position);

            } else {
                // 停止播放
                selectItem(position);
            }
        }

        @Override
        public void bind(final int position) {
            AnchorDetail.SampleBean data = getItem(position);
            // At most the first two characters of the name are shown.
            emotionText.setText(data.getName().substring(0, Math.min(2, data.getName().length())));
            // The play mark counts only in the group that started it. If the player has been
            // released since then, the mark is cleared here when the row is drawn; otherwise the
            // row becomes the selected one.
            if (playIndex == position && parentPlayIndex == parentIndex) {
                if (AudioPlayer.isReleased()) {
                    playIndex = -1;
                    parentPlayIndex = -1;
                } else {
                    selectedIndex = position;
                }
            }
            if (selectedIndex == position) {
                // Background and text colour change only for the default layout; other layouts
                // only swap the icon.
                if (layoutRes == R.layout.adapter_emotion2) {
                    rootLayout.setBackgroundResource(R.drawable.shape_cededed_r3);
                    emotionText.setTextColor(getContext().getResources().getColor(R.color.theme_color));
                }

                emotionIcon.setImageResource(R.mipmap.icon_choice_emotion);
            } else {
                if (layoutRes == R.layout.adapter_emotion2) {
                    rootLayout.setBackgroundResource(android.R.color.transparent);
                    emotionText.setTextColor(getContext().getResources().getColor(R.color.title_txt));
                }

                // Unselected rows take their icon from the sample data.
                CommonUtils.setEmotionIcon(emotionIcon, data);
            }
            // The listener is set again on each bind so that it uses the position this holder now
            // shows.
            rootLayout.setOnClickListener( (v) -> {
                onSelectClick(position, v);
            });
        }
    }

    public EmotionAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Clears play and selection marks and redraws; playAudio passes it to playAsync as the third
     * callback.
     */
    private void resetPlayState(){
        playIndex = -1;
        parentPlayIndex = -1;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * 播放音频
     */
    public void playAudio(final int position) {
        // The URL is read from the item at position. The prepared callback starts playback,
        // reports onProgressPosition with the group recorded at click time and redraws.
        AudioPlayer.playAsync(((AnchorDetail.SampleBean) getData().get(position)).getUrl(), new MediaPlayer.OnPreparedListener() { // 播放时
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    Logger.log("onPlayClick");
                    listener.onProgressPosition(position, parentPlayIndex);
                }
                notifyDataSetChanged();
            }
        }, new MediaPlayer.OnCompletionListener() {   // 播放完成
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Play marks are cleared before the listener call, so onStop always receives
                // parentPlayIndex -1.
                playIndex = -1;
                parentPlayIndex = -1;
                if (listener != null) {
                    Logger.log("onCompletion");
                    listener.onStop(position, parentPlayIndex);
                }
                notifyDataSetChanged();
            }
        }, () -> {
            resetPlayState();
        });
    }

    @NonNull
    @Override
    public EmotionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EmotionViewHolder();
    }

    public boolean isPlaySwitch() {
        return playEnabled;
    }

    /**
     * Sets the play marks without redrawing; bind applies them the next time rows are drawn.
     */
    public void setPlayPosition(int playIndex, int parentPlayIndex) {
        this.playIndex = playIndex;
        this.parentPlayIndex = parentPlayIndex;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setParentIndex(int parentIndex) {
        this.parentIndex = parentIndex;
    }

    public void setPlayEnabled(boolean playEnabled) {
        this.playEnabled = playEnabled;
    }

    /**
     * Clears the play marks but not selectedIndex, and does not redraw. With playback disabled it
     * reports onSeek, which receives parentPlayIndex -1; otherwise it releases the player.
     */
    public void selectItem(int position) {
        playIndex = -1;
        parentPlayIndex = -1;
        if (!isPlaySwitch()) {
            if (listener != null) {
                listener.onSeek(position, parentPlayIndex);
            }
        } else {
            AudioPlayer.release();
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void reselectCurrent() {
        selectItem(getSelectedIndexOrZero());
    }

    /**
     * Example: selectedIndex -1 returns 0, so reselectCurrent then acts on the first item.
     */
    public int getSelectedIndexOrZero() {
        return selectedIndex == -1 ? 0 : selectedIndex;
    }

    /**
     * layoutRes is set after super, and holders read it only when they are created.
     */
    public EmotionAdapter(@NonNull Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
    }
}
