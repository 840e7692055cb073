/*
 * Lists sound effects in a RecyclerView, previews one effect at a time through a single
 * SoundPlayer, and queues downloads when an item is clicked. Tapping play first stops other app
 * playback, then either stops the current preview or starts the tapped one. playingPosition
 * records which row is previewing. isPlaying changes only through the player's callbacks, and the
 * callbacks that redraw let bind swap the play and pause icons.
 */
package com.galdarex.fishes.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.CacheStore;
import text.util.chars.StringUtil;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.SoundEffectBean;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.audio.SoundPlayer;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter2;

public class SoundEffectAdapter extends BaseRecyclerAdapter2<SoundEffectBean> implements SoundPlayer.PlayerCallback {

    /**
     * Set true only by onStarted and false by onStopped or onCompleted, so it lags the play call
     * until the player reports.
     */
    private boolean isPlaying = false;
    /**
     * -1 means no row is previewing.
     */
    private int playingPosition = -1;
    /**
     * One player is shared by all rows; the constructor registers the adapter as its callback.
     */
    private SoundPlayer player = new SoundPlayer();

    public SoundEffectAdapter(@NonNull Context context) {
        super(context);
        player.setCallback(this);
    }

    private final class SoundEffectHolder
            extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {
        private final TextView nameText;
        private final ImageView playButton;

        public SoundEffectHolder() {
            super(R.layout.item_sound_effect);
            nameText = (TextView) findViewById(R.id.name_tv);
            playButton = (ImageView) findViewById(R.id.play_iv);
        }

        // Stops any other playback, then toggles preview of the tapped effect.
        private void onPlayClicked(int position, SoundEffectBean data, View view) {

            // Clears the cached loop index, broadcasts stop_play and stops PlayerService so the
            // preview does not overlap the main player.
            CacheStore.remove(MyApplication.getInstance(),"loop_index");
            RxBus.get().post("refresh", new TagMessage("stop_play"));

            Intent startIntent = new Intent(getContext(), PlayerService.class);
            getContext().stopService(startIntent);
            if (isPlaying && player != null) {
                player.stop();
                // Tapping the playing row only stops it; tapping another row, e.g. row 5 while row
                // 2 plays, stops row 2 and falls through to play row 5.
                if (playingPosition == position) {
                    isPlaying = false;
                    playingPosition = -1;
                    // The icon is reset here directly because this early return skips
                    // notifyItemChanged.
                    playButton.setImageResource(R.mipmap.ic_sound_effect_play);
                    return;
                } else {
                    isPlaying = false;
                    playingPosition = -1;
                }
            }
            if (player != null) {
                // An item with an empty URL plays diamond.mp3 from the music directory instead.
                if (StringUtil.isEmptyText(data.getUrlPath())) {
                    player.play(PathConfig.musicDirPath() + "diamond.mp3");
                } else {
                    player.play(data.getUrlPath());
                }
            }
            // isPlaying is still false here, so this row keeps the play icon until onStarted
            // reports and redraws.
            playingPosition = position;
            notifyItemChanged(position);
        }

        @Override
        public void bind(int position) {
            SoundEffectBean item = getItem(position);
            nameText.setText(item.getSoundname());
            // Only the playingPosition row, and only while isPlaying, shows the pause icon; all
            // others show play.
            if (playingPosition == position) {
                if (isPlaying) {
                    playButton.setImageResource(R.mipmap.ic_sound_effect_pause);
                } else {
                    playButton.setImageResource(R.mipmap.ic_sound_effect_play);
                }
            } else {
                playButton.setImageResource(R.mipmap.ic_sound_effect_play);
            }
            playButton.setOnClickListener(v -> onPlayClicked(position, item, v));
        }
    }

    @NonNull
    @Override
    public SoundEffectAdapter.SoundEffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundEffectAdapter.SoundEffectHolder();
    }

    public void onSoundItemClick(RecyclerView parent, View view, int position){
        SoundEffectBean data = getItem(position);
        // Looks for an existing task by URL and the sound name with spaces removed, the same name
        // used for the saved file below.
        DownloadTask task = DownloadManager.getInstance(MyApplication.getInstance()).findTask(data.getUrlPath(),
                data.getRemoveSpacesSoundName());

        if (task == null) {
            DownloadTask downloadTask = new DownloadTask();
            // New tasks use the effect's id as task id and save under the music directory with the
            // space-stripped name; duration is stored as text.
            downloadTask.taskId = "" + data.getId();
            downloadTask.filePath = PathConfig.musicDirPath() + data.getRemoveSpacesSoundName();
            downloadTask.url = data.getUrlPath();
            downloadTask.name = data.getRemoveSpacesSoundName();
            downloadTask.duration = ""+data.getDuration();
            DownloadManager.getInstance(MyApplication.getInstance()).switchToTask(downloadTask);
        } else {
            DownloadManager.getInstance(MyApplication.getInstance()).switchToTask(task);
            switch (task.state) {
                case Finished:
                    break;
                default:
                    DownloadManager.getInstance(MyApplication.getInstance()).switchToTask(task);
                    break;
            }
        }
    }

    @Override
    public void onStopped() {
        isPlaying = false;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onStarted() {
        isPlaying = true;
        // Redraws every row so the previous row reverts to play and the new one shows pause.
        notifyDataSetChanged();
    }

    @Override
    public void onPreparing() {

    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onCompleted() {
        isPlaying = false;
        notifyDataSetChanged();
    }
}
