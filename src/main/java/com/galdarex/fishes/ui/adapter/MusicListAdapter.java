/*
 * Backs a list of background-music items, showing each item's download state and playing a preview
 * through its own SoundPlayer. The constructor registers the adapter as the player's callback and
 * as the shared DownloadManager's listener. Download callbacks are posted to a Handler, which
 * updates the label that bindDownloadState registered in OnlineMusicFragment's lookup. Playback
 * display rests on three fields (playingIndex, playing, playbackActive). Row clicks and player
 * callbacks change these fields and then call notifyDataSetChanged, so getView redraws every row's
 * button from them.
 */
package com.galdarex.fishes.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.audio.SoundPlayer;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.bl.bizinterface.model.BgMusics;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.fragment.OnlineMusicFragment;
import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.util.PathConfig;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;

public class MusicListAdapter extends BaseAdapter implements DownloadManager.DownloadListener, SoundPlayer.PlayerCallback {

    Context context;

    /**
     * Cached in the row view's tag so recycled rows skip the findViewById lookups.
     */
    private static class MusicViewHolder {
        TextView nameText;
        TextView sizeText;
        TextView downloadButton;
        RelativeLayout playLayout;
        ImageView playButton;
        View progressWheel;
    }

    private SoundPlayer player;
    MusicItemListener listener;
    private int position = 0;
    private BgMusics.ItemsBean itemsBean;
    /**
     * Goes true on click and in onPreparing, and onStarted clears it, so while it holds, the
     * active row shows the progress wheel instead of an icon.
     */
    private boolean playing = false;
    /**
     * Index of the row whose preview is loading or sounding; -1 means none.
     */
    private int playingIndex = -1;
    private int selectedIndex = -1;
    private int spanCount;

    public interface MusicItemListener {
        void onPlayRequested(BgMusics.ItemsBean.ItemBean itemBean, boolean free);

        void onPlayPosition(int position);

        void onItemClicked(BgMusics.ItemsBean.ItemBean itemBean);
    }

    public MusicListAdapter(BgMusics.ItemsBean models, Context context, MusicItemListener listener, int position) {
        this.itemsBean = models;
        this.listener = listener;
        this.context = context;
        this.position = position;
        int screenWidth = DisplayHelper.getScreenWidth(MyApplication.getInstance());
        if (screenWidth > 960) {
            spanCount = 2;
        } else {
            spanCount = 1;
        }
        player=new SoundPlayer();
        player.setCallback(this);
        // This assigns the single listener field of the shared manager, so only the most recently
        // built adapter receives download callbacks.
        DownloadManager.getInstance(context).listener = this;
    }

    /**
     * Goes true in onPreparing and stays true after onStarted until stop or completion. It lets a
     * second click on the active row stop playback.
     */
    private boolean playbackActive = false;

    /**
     * The active row shows the wheel while loading and the pause icon once started. Every other
     * row shows the play icon.
     */
    private void updatePlayButton(MusicViewHolder holder, int index) {
        boolean active = index == playingIndex;
        if (active && playing) {
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
        } else {
            holder.progressWheel.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(active ? R.mipmap.icon_pause : R.mipmap.icon_play);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return itemsBean != null ? itemsBean.getItem().size() : 0;

    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    DownloadTask task = (DownloadTask) msg.obj;
                    TextView textView = OnlineMusicFragment.getTextView(task.tag);
                    if (textView != null) {
                        // Percentage of bytes received, for example progress 512 of totalSize 2048
                        // gives "25%".
                        textView.setText(String.format("%.0f%%", task.progress * 100.0f / task.totalSize));
                    }
                }
                break;
                case 2: {
                    DownloadTask task = (DownloadTask) msg.obj;
                    TextView textView= OnlineMusicFragment.getTextView(task.tag);
                    if (textView != null) {
                        // A finished task gets the filled style; any other state gets the outlined
                        // one.
                        setDownloadStyle(textView,task.state == DownloadTask.DownloadState.Finished ? false : true);
                        String text = "";
                        switch (task.state) {
                            case Downloading:
                                text = String.format("%.0f%%", task.progress * 100.0f / task.totalSize);
                                break;
                            case Finished:
                                text = context.getString(R.string.downloaded);
                                break;
                            case Failed:
                                text = context.getString(R.string.fail);
                                break;
                            case Waiting:
                                text = context.getString(R.string.waiting);
                                break;
                            case Paused:
                                text = context.getString(R.string.pause);
                                break;
                        }
                        textView.setText(text);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onQueueFull() {

    }

    @Override
    public void onTaskInfo(DownloadTask task, int status, String tag, String message) {

    }

    @Override
    public void onTaskProgress(DownloadTask task, float progress) {
        // Progress is forwarded through onDownloadProgress, which drops it unless the task is
        // still downloading.
        onDownloadProgress(task);
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        // Message 2 rebuilds both the style and the state text, unlike message 1, which changes
        // only the percentage.
        Message msg = handler.obtainMessage(2);
        msg.obj = task;
        msg.sendToTarget();
    }

    @Override
    public void onTaskPaused(DownloadTask task) {

    }

    @Override
    public void onTaskWaiting(DownloadTask task) {

    }

    public void onDownloadProgress(DownloadTask task) {
        if (task.state != DownloadTask.DownloadState.Downloading) {
            return;
        }
        Message msg = handler.obtainMessage(1);
        msg.obj = task;
        msg.sendToTarget();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public void onPreparing() {
        // playing is set here as well as on click, so a preparation reported by the player also
        // shows the wheel.
        playbackActive = true;
        playing = true;
        notifyDataSetChanged();
    }

    @Override
    public void onStarted() {
        playing = false;
        notifyDataSetChanged();
    }

    @Override
    public void onCompleted() {
        // Completion and stop both clear all three fields, so every row falls back to the play
        // icon.
        playbackActive = false;
        playing = false;
        playingIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onStopped() {
        playbackActive = false;
        playing = false;
        playingIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Resets the state directly instead of waiting for onStopped, so the UI updates even if no
     * callback comes.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
        playbackActive = false;
        playing = false;
        playingIndex = -1;
        notifyDataSetChanged();
    }

    public void setItems(BgMusics.ItemsBean search) {
        // Replacing the items does not reset playingIndex, so a preview that is playing stays tied
        // to the same row number.
        this.itemsBean = search;
        notifyDataSetChanged();
    }

    public void bindDownloadState(MusicViewHolder holder, BgMusics.ItemsBean.ItemBean result) {
        DownloadTask task = DownloadManager.getInstance(context).findTask(result.getUrl(), result.getName());
        // The label is stored under the item id so the Handler can find it again later.
        OnlineMusicFragment.putTextView(result.getId(), holder.downloadButton);
        if (task != null) {
            setDownloadStyle(holder.downloadButton,task.state == DownloadTask.DownloadState.Finished ? false : true);
            String text = "";
            switch (task.state) {
                case Downloading:
                    text = String.format("%.0f%%", task.progress * 100.0f / task.totalSize);
                    break;
                case Finished:
                    text = context.getString(R.string.downloaded);
                    break;
                case Failed:
                    text = context.getString(R.string.fail);
                    break;
                case Waiting:
                    text = context.getString(R.string.waiting);
                    break;
                case Paused:
                    text = context.getString(R.string.pause);
                    break;
            }
            holder.downloadButton.setText(text);
        } else {
            // parseInt runs only when the id is in the account's music set, so the score must be
            // integer text for those items.
            boolean paid = AccountSession.getInstance().containsMusicId(result.getId())
                    && Integer.parseInt(result.getScore()) > 0;
            String text = "";
            if (paid) {
                text = context.getString(R.string.paid);
            } else {
                text = context.getString(R.string.download);
            }
            holder.downloadButton.setText(text);
        }
    }

    private void setDownloadStyle(TextView download_btn, boolean isDown) {
        // isDown true gives the outlined white background with theme-colored text; false gives the
        // filled theme background with white text.
        if (isDown) {
            download_btn.setBackgroundResource(R.drawable.rect_theme_white_15);
            download_btn.setTextColor(context.getResources().getColor(R.color.theme_color));
        } else {
            download_btn.setBackgroundResource(R.drawable.rect_theme_15);
            download_btn.setTextColor(Color.WHITE);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final MusicViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.adapter_music, null);
            holder = new MusicViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.music_name);
            holder.sizeText = (TextView) view.findViewById(R.id.music_time);
            holder.downloadButton = (TextView) view.findViewById(R.id.download_btn);
            holder.playLayout = (RelativeLayout) view.findViewById(R.id.play_layout);
            holder.playButton = (ImageView) view.findViewById(R.id.play_btn);
            holder.progressWheel = view.findViewById(R.id.progress_wheel);
            holder.playLayout.setTag(holder);
            view.setTag(holder);
        } else {
            holder = (MusicViewHolder) view.getTag();
        }

        // getView reads itemsBean without the null check that getCount has, and relies on getCount
        // being 0 when it is null.
        final BgMusics.ItemsBean.ItemBean result = itemsBean.getItem().get(position);
        final boolean downloaded = DownloadManager.isValidUrl(result.getUrl());
        // Only an item named exactly "免费音乐" whose URL isValidUrl rejects counts as free. It plays
        // a bundled file instead of its URL.
        final boolean free = !downloaded && "免费音乐".equals(result.getName());
        holder.nameText.setText(result.getName());
        if (free) {
            setDownloadStyle(holder.downloadButton,false);
            holder.downloadButton.setText(context.getString(R.string.downloaded));
        } else {
            setDownloadStyle(holder.downloadButton,true);
            // The outlined style set just above is replaced by bindDownloadState when a task
            // exists for this item.
            bindDownloadState(holder, result);
        }

        holder.sizeText.setText(context.getString(R.string.来源) + result.getSize() + "MB");
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row that is neither valid nor free only shows a toast and leaves playback
                // unchanged.
                if (!downloaded && !free) {
                    ToastUtil.showToast(context,context.getString(R.string.下载失败));
                    return;
                }
                // Any other playback is stopped (loop index, bus message, player service) before
                // the toggle check, even when this click ends up stopping the preview.
                CacheStore.remove(MyApplication.getInstance(), "loop_index");
                RxBus.get().post("refresh", new TagMessage("stop_play"));
                Intent intent = new Intent(context, PlayerService.class);
                context.stopService(intent);
                // A second click on the row that is loading or playing stops it instead of
                // restarting.
                boolean toggle = playingIndex == position && (playbackActive || playing);
                if (toggle) {
                    stopPlayback();
                    return;
                }
                if (listener != null) {
                    listener.onPlayPosition(position);
                }
                if (player != null) {
                    player.stop();
                }
                // The index is set after stop(), so an onStopped callback fired during stop()
                // cannot clear the new index.
                playingIndex = position;
                playing = true;
                // The wheel appears at once, before the player reports onPreparing.
                notifyDataSetChanged();

                if (player != null) {
                    if (free) {
                        player.play(PathConfig.musicDirPath() + "diamond.mp3");
                    } else {
                        player.play(result.getUrl());
                    }
                }
            }
        });
        updatePlayButton(holder, position);
        return view;
    }
}
