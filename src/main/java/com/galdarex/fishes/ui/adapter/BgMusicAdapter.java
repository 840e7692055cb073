/*
 * Backs a music-picker list made of four sections in order: a free section (a built-in track from
 * a raw resource, then the download manager's pending tasks), an owned section of finished tasks,
 * a store section of waiting tasks, and one footer row. loadMusicLists pulls these lists from the
 * DownloadManager singleton and also passes the user's cached music to it as tasks. refreshCounts
 * stores each section's size, and getView maps an adapter position onto a section by comparing it
 * with those sizes. Taps report back through the Callback: selecting a track writes its name to
 * UserSettings, the thumbnail hands a file path or URL to onPlay, and owned rows can be unlocked
 * with coins from a dialog.
 */
package com.galdarex.fishes.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.MusicCache;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.charge.cache.PayCallback;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.bl.bizinterface.model.BgMusicItem;
import com.galdarex.fishes.bl.bizinterface.model.UserMusicItems;

import java.util.ArrayList;

public class BgMusicAdapter extends BaseAdapter {

    Context context;

    Callback listener;
    public static final int TYPE_FREE = 0;
    public static final int TYPE_OWNED = 1;
    public static final int TYPE_STORE = 2;

    private ArrayList<DownloadTask> freeItems;
    private ArrayList<DownloadTask> ownedItems;
    private ArrayList<DownloadTask> storeItems;

    /**
     * Section sizes cached from the three lists; getView's range checks depend on them matching
     * the lists, and both getCount and refreshCounts re-derive them.
     */
    private int freeCount;
    private int ownedCount;
    private int storeCount;

    private Drawable playDrawable;
    private Drawable pauseDrawable;

    /**
     * Adapter position of the row currently playing, or -1 for none; updatePlayIcon shows the
     * pause drawable only on this row.
     */
    private int playingPosition = -1;

    /**
     * Lists and counts are loaded immediately so getCount is valid before the first layout pass;
     * both icons are resolved once here and shared by every row.
     */
    public BgMusicAdapter(Callback listener, Context context) {
        this.listener = listener;
        this.context = context;
        refreshCounts();
        playDrawable = context.getResources().getDrawable(R.drawable.download_music_play);
        pauseDrawable = context.getResources().getDrawable(R.drawable.download_music_pause);
    }

    /**
     * Only updates the field; visible rows change their icon when they are next bound, for example
     * after notifyDataSetChanged.
     */
    public void setPlayingPosition(int pos) {
        this.playingPosition = pos;
    }

    private void loadMusicLists() {
        // The owned and store references are replaced with whatever the download manager returns,
        // while freeItems is kept and refilled in place.
        ownedItems = DownloadManager.getInstance(MyApplication.getInstance()).getFinishedTasks();
        storeItems = DownloadManager.getInstance(MyApplication.getInstance()).getWaitingTasks();
        ArrayList<DownloadTask> localMusic = DownloadManager.getInstance(MyApplication.getInstance()).getPendingTasks();

        // Built-in track played from a raw resource; it is inserted at index 0 so it always heads
        // the free section, ahead of the pending tasks.
        DownloadTask freeMusic = new DownloadTask();
        freeMusic.name = "免费音乐";
        freeMusic.price = 0;
        freeMusic.source = DownloadTask.MusicSource.Raw;
        freeMusic.rawResId = R.raw.diamond;
        freeMusic.size = "3.9";

        if (freeItems == null) {
            freeItems = new ArrayList<DownloadTask>();
        } else {
            freeItems.clear();
        }

        freeItems.add(0, freeMusic); //Default items add at header
        freeItems.addAll(localMusic);

        // Each cached user track becomes a Local-source task with price 0 and a path of the music
        // directory plus its name plus .mp3, e.g. name song gives the music directory followed by
        // song.mp3; it is passed to the download manager and not added to any of this adapter's
        // lists during this call.
        MusicCache musicCache = new MusicCache();
        UserMusicItems userMusicItems = musicCache.loadUserMusic(context);
        // A null result skips the loop and leaves the lists as loaded above.
        if (userMusicItems != null) {
            for (int i = 0; i < userMusicItems.items.size(); i++) {
                BgMusicItem item = userMusicItems.items.get(i);
                DownloadTask task = new DownloadTask();
                task.taskId = item.id;
                task.price = 0;
                task.filePath = PathConfig.musicDirPath() + item.name + ".mp3";
                task.url = item.url;
                task.name = item.name;
                task.size = item.size;
                task.source = DownloadTask.MusicSource.Local;
                task.fileType = "mp3";
                DownloadManager.getInstance(context).addTask(task);
            }
        }
    }

    /**
     * Refetches all three lists and recomputes the section sizes; getCount only re-measures the
     * lists already held and does not fetch new ones.
     */
    public void refreshCounts() {
        loadMusicLists();
        storeCount = storeItems != null ? storeItems.size() : 0;
        ownedCount = ownedItems != null ? ownedItems.size() : 0;
        freeCount = freeItems != null ? freeItems.size() : 0;
    }

    /**
     * Total is every section plus one footer row, so with all lists empty the count is 1 and
     * position 0 is the footer. Example: 3 free, 2 owned and 4 store give 10 rows with the footer
     * at position 9.
     */
    @Override
    public int getCount() {
        storeCount = storeItems != null ? storeItems.size() : 0;
        ownedCount = ownedItems != null ? ownedItems.size() : 0;
        freeCount = freeItems != null ? freeItems.size() : 0;

        return storeCount + ownedCount + freeCount + 1;
    }

    /**
     * Returns the boxed position rather than a DownloadTask.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are inflated once and then recycled; the ViewHolder stored as the tag saves
        // repeated findViewById calls on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.selectmusic_item, null);
            ViewHolder holder = new ViewHolder();
            holder.titleLayout = convertView.findViewById(R.id.part_title_layout);
            holder.thumbnail = convertView.findViewById(R.id.selectmusic_img);
            holder.title = convertView.findViewById(R.id.localmusic_title);
            holder.infoLayout = convertView.findViewById(R.id.bgm_info_layout);
            holder.subtitle = convertView.findViewById(R.id.localmusic_subtitle);
            holder.selectedIcon = convertView.findViewById(R.id.selectmusic_rightselect);
            holder.actionButton = convertView.findViewById(R.id.selectmusic_rightbtn_title);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A recycled row may still show the tick or action button of the item it held before, so
        // both are hidden first and re-shown only by the bind methods that need them.
        holder.selectedIcon.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.GONE);

        // bindFooter calls getCount, which refreshes the count fields from the lists, so the range
        // checks below use current sizes. The footer position matches none of the ranges, so only
        // the footer title is bound for it.
        bindFooter(holder, position);

        // Example with freeCount 3, ownedCount 2 and storeCount 4: positions 0 to 2 are free, 3
        // and 4 owned, 5 to 8 store.
        if (position < freeCount) {
            bindFreeItem(holder, position, convertView);
            updatePlayIcon(holder, position);
        } else if (position >= freeCount && position < ownedCount + freeCount) {
            bindOwnedItem(holder, position, convertView);
            updatePlayIcon(holder, position);
        } else if (position >= freeCount + ownedCount && position < freeCount + ownedCount + storeCount) {
            bindStoreItem(holder, position, convertView);
            updatePlayIcon(holder, position);
        }

        // The thumbnail is forced visible on every row, the footer included.
        holder.thumbnail.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Called after each bind method, so its drawable overrides the play image those methods set.
     */
    void updatePlayIcon(ViewHolder viewHolder, int position) {
        if (position == playingPosition) {
            viewHolder.thumbnail.setImageDrawable(pauseDrawable);
        } else {
            viewHolder.thumbnail.setImageDrawable(playDrawable);
        }
    }

    /**
     * The free section comes first, so freeItems is indexed by the position unchanged.
     */
    private void bindFreeItem(ViewHolder holder, final int position, View convertView) {
        final DownloadTask myViewData = freeItems.get(position);
        holder.title.setText(myViewData.name);
        holder.thumbnail.setImageResource(R.drawable.download_music_play);

        // Selection is matched by name, ignoring case, against the saved background music name;
        // two tracks with the same name would both show the tick.
        String choosedMusic = UserSettings.getInstance().getBackgroundMusicName();
        if (myViewData.name.equalsIgnoreCase(choosedMusic)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }

        String sizeOwned = String.format("已解锁  %sMB", myViewData.size);
        holder.subtitle.setText(sizeOwned);

        // Tapping the row selects the track without any payment and redraws the list so the tick
        // moves.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSettings.getInstance().setBackgroundMusicName(myViewData.name);
                BgMusicAdapter.this.notifyDataSetChanged();
                listener.onDataChanged();
            }
        });

        // Free rows play from the task's local file path, while store rows pass the remote URL.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlay(position, myViewData.filePath);
                }
            }
        });
    }

    private void bindFooter(ViewHolder holder, final int position) {
        // The footer is always the last position: its title layout carries the footer click and
        // the info layout is hidden. Every other row hides the title layout again, so a recycled
        // footer view turns back into a normal row.
        if (position == getCount() - 1) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onFooterClick();
                }
            });
            holder.infoLayout.setVisibility(View.GONE);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("DefaultLocale")
    private void bindStoreItem(ViewHolder holder, final int position, View convertView) {
        holder.infoLayout.setVisibility(View.VISIBLE);
        // Store rows follow the free and owned rows; e.g. freeCount 3, ownedCount 2 and position 6
        // give store index 1.
        final int pos = position - freeCount - ownedCount;
        // Keeps a position beyond the store list from reading out of range.
        if (pos < storeItems.size()) {
            final DownloadTask myViewData = storeItems.get(pos);
            holder.title.setText(myViewData.name);

            String sizeUnowned = String.format("%d金币  %sMB", myViewData.price, myViewData.size);
            // A price of 0 means the track is already unlocked, so the coin label is replaced by
            // the unlocked label.
            if (myViewData.price == 0) {
                sizeUnowned = String.format("已解锁  %sMB", myViewData.size);
            }

            holder.subtitle.setText(sizeUnowned);
            bindDownloadButton(holder, myViewData);

            // Store rows are not selectable, so a row-click listener left from the recycled view's
            // earlier item is cleared.
            convertView.setOnClickListener(null);

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Plays from the task's URL rather than a local file path.
                        listener.onPlay(position, myViewData.url);
                    }
                }
            });
        }
    }

    /**
     * Chooses the button label and action from the download state: waiting, paused and failed
     * tasks restart through startTask, a downloading task pauses, and a finished task gets an
     * empty listener that replaces any listener left by a recycled row.
     */
    private void bindDownloadButton(final ViewHolder holder, final DownloadTask task) {
        holder.actionButton.setVisibility(View.VISIBLE);
        if (task == null) {
            holder.actionButton.setText("下载");
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadManager.getInstance(context).startTask(task);
                }
            });
        } else {
            switch (task.state) {
                case Waiting:
                    holder.actionButton.setText("等待下载");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadManager.getInstance(context).startTask(task);
                        }
                    });
                    break;
                case Paused:
                    holder.actionButton.setText("下载");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadManager.getInstance(context).startTask(task);
                        }
                    });
                    break;
                case Failed:
                    holder.actionButton.setText("下载失败");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadManager.getInstance(context).startTask(task);
                        }
                    });
                    break;
                case Downloading:
                    // Progress is shown as a whole-number percentage of totalSize; e.g. progress
                    // 512 of 2048 gives 25%.
                    holder.actionButton.setText(String.format("%.0f%%", (task.progress * 100f / task.totalSize)));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownloadManager.getInstance(context).pauseTask(task);
                        }
                    });
                    break;
                case Finished:
                    holder.actionButton.setText("已下载");
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void bindOwnedItem(ViewHolder holder, final int position, View convertView) {
        holder.infoLayout.setVisibility(View.VISIBLE);
        holder.infoLayout.setVisibility(View.VISIBLE);
        // Owned rows follow the free section, so the index is offset by freeCount; e.g. freeCount
        // 3 and position 4 give owned index 1.
        final int pos = position - freeCount;
        final DownloadTask myViewData = ownedItems.get(pos);
        holder.title.setText(myViewData.name);

        // Owned tasks can still carry a nonzero price; the coin label stays until onPaySuccess
        // sets the price to 0.
        String sizeUnowned = String.format("%d金币  %sMB", myViewData.price, myViewData.size);
        if (myViewData.price == 0) {
            sizeUnowned = String.format("已解锁  %sMB", myViewData.size);
        }
        holder.subtitle.setText(sizeUnowned);
        holder.thumbnail.setImageResource(R.drawable.download_music_play);

        String choosedMusic = UserSettings.getInstance().getBackgroundMusicName();
        if (myViewData.name.equalsIgnoreCase(choosedMusic)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }

        // Tapping an owned row opens a three-choice dialog: choice 0 pays the price in coins,
        // choice 1 selects the track without paying, and any other choice does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                DialogHelper.showThreeButtonDialog(context, "背景音乐解锁后，可永久使用", String.format("解锁(%d金币)", myViewData.price), "试用", "取消",
                        new DialogHelper.ChoiceCallback() {
                            @Override
                            public void onChoiceSelected(int which) {
                                switch (which) {
                                    case 0:
                                        CoinHelper.getInstance(context).getCoins();
                                        CoinHelper.getInstance(context).payCoins(null, myViewData.price, "解锁音乐", CoinHelper.TYPE_5,
                                                new PayCallback() {
                                                    @Override
                                                    public void onPayStart() {
                                                    }

                                                    @Override
                                                    public void onPaySuccess() {
                                                        // Zeroing the price makes this row show the unlocked
                                                        // label the next time it is bound.
                                                        myViewData.price = 0;
                                                        // Store tracks are recorded on the account and
                                                        // rights are refreshed; Local tracks are handed to
                                                        // the download manager as finished; other sources
                                                        // get neither step.
                                                        if (myViewData.source == DownloadTask.MusicSource.Store) {
                                                            AccountSession.getInstance().addMusicId(myViewData.taskId);
                                                            RightsManager.getInstance(context).refreshRights("", null);
                                                        } else if (myViewData.source == DownloadTask.MusicSource.Local) {
                                                            DownloadManager.getInstance(context).addFinishedTask(myViewData);
                                                        }

                                                        // After the unlock, the download manager is
                                                        // refreshed, the purchase is reported with the track
                                                        // name, and the track becomes the selected
                                                        // background music before the listener is told.
                                                        DownloadManager.getInstance(context).refresh();
                                                        EventReporter.reportEventWithValue(context, "Music_Coin_Consume", myViewData.name);

                                                        UserSettings.getInstance().setBackgroundMusicName(myViewData.name);

                                                        listener.onDataChanged();
                                                    }
                                                });
                                        break;
                                    // Selecting without payment saves the name and redraws at
                                    // once; the paid path above does not call notifyDataSetChanged
                                    // itself.
                                    case 1:
                                        UserSettings.getInstance().setBackgroundMusicName(myViewData.name);
                                        BgMusicAdapter.this.notifyDataSetChanged();
                                        listener.onDataChanged();
                                        break;
                                }
                            }
                        });
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Owned rows play from the task's local file path.
                    listener.onPlay(position, myViewData.filePath);
                }
            }
        });
    }

    /**
     * Implemented by the hosting screen; the adapter calls onDataChanged after a selection or
     * unlock, onPlay with the row position and a path or URL, and onFooterClick from the footer
     * row.
     */
    public interface Callback {
        void onDataChanged();
        void onItemChecked(DownloadTask data, boolean checked);
        void onPlay(int pos, String url);
        void onFooterClick();
    }

    /**
     * Holds one row's child views, looked up once at inflation and kept as the row's tag; the
     * private constructor allows creation only from the enclosing adapter.
     */
    static class ViewHolder {
        View titleLayout;
        View infoLayout;
        ImageView thumbnail;
        TextView title;
        TextView subtitle;
        ImageView selectedIcon;
        TextView actionButton;

        private ViewHolder() {
        }
    }
}
