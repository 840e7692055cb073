/*
 * Lists downloaded music tasks so the user can tick some and delete them. The rows come from three
 * download-manager lists shown one after another: pending tasks first, then finished, then
 * waiting. Three counts map a row position back to its list. Ticked tasks live in one shared
 * selection list, which row clicks toggle and select-all replaces. Deletion runs on a worker
 * thread that removes files and tasks, then hands back to the starting thread to reload the lists,
 * redraw and close the progress dialog.
 */
package com.galdarex.fishes.ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.api.request.IdSubmitter;
import com.galdarex.fishes.api.request.MusicCache;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.DialogHelper;

import java.io.File;
import java.util.ArrayList;

public class SelectDeleteMusicAdapter extends BaseAdapter {
    MusicCache musicStore;
    IdSubmitter idSubmitter;
    private Context context;
    /**
     * Holds the exact ticked task objects; membership is tested with == rather than equals, so a
     * task counts as selected only if it is the same instance the lists returned.
     */
    private ArrayList<DownloadTask> selectedItems;        // 选中的本地音乐
    private ArrayList<DownloadTask> leadingItems;
    private ArrayList<DownloadTask> middleItems;
    private ArrayList<DownloadTask> trailingItems;
    /**
     * These counts are the boundaries between the three sections; refresh and getCount rewrite
     * them, and getView and getItemAt rely on them being current.
     */
    private int leadingCount;
    private int middleCount;
    private int trailingCount;
    AlertDialog progressDialog;


    public SelectDeleteMusicAdapter(Context context) {
        // loadItems reaches the download manager through the application instance, not the context
        // field, so it can run before that field is set.
        refresh();
        this.context = context;
        selectedItems = new ArrayList<DownloadTask>();
    }

    @Override
    public int getCount() {
        // Recomputed each time the list asks for its count, so the boundaries match what the lists
        // hold now; a missing list counts as 0.
        trailingCount = trailingItems != null ? trailingItems.size() : 0;
        middleCount = middleItems != null ? middleItems.size() : 0;
        leadingCount = leadingItems != null ? leadingItems.size() : 0;
        return trailingCount + middleCount + leadingCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a task; getItemAt is what resolves a position to
        // its task.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final MusicViewHolder holder;
        if (view == null) {
            // if it's not recycled, initialize some attributes
            view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.selectdelmusic_item, null);
            holder = new MusicViewHolder();
            holder.titleView = view.findViewById(R.id.localmusic_title);
            holder.subtitleView = view.findViewById(R.id.localmusic_subtitle);
            holder.selectView = view.findViewById(R.id.selectmusic_img);
            view.setTag(holder);
        } else {
            holder = (MusicViewHolder) view.getTag();
        }
        //数据
        if (position < leadingCount) {
            bindLeadingItem(holder, position, view);
        } else if (position >= leadingCount && position < leadingCount + middleCount) {
            bindMiddleItem(holder, position, view);
        } else if (position >= leadingCount + middleCount && position < leadingCount + middleCount + trailingCount) {
            bindTrailingItem(holder, position, view);
        }
        //是否被选中
        updateSelectionIcon(position, holder);

        final MusicViewHolder finalHolder = holder;
        // Installed after the bind helpers run, so this listener replaces the ones they set and is
        // the one the row keeps.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadTask item = getItemAt(position);
                // 判断是否选中
                boolean found = false;
                // The loop stops right after removing, so no index past the removal is visited.
                for (int i = 0; i < selectedItems.size(); ++i) {
                    if (item == selectedItems.get(i)) {
                        selectedItems.remove(i);
                        found = true;
                        break;
                    }
                }
                // 切换状态
                if (found) {
                    finalHolder.selectView.setImageDrawable(context.getResources().getDrawable(R.drawable.music_not_selected));
                } else {
                    finalHolder.selectView.setImageDrawable(context.getResources().getDrawable(R.drawable.music_selected));
                    selectedItems.add(item);
                }
            }
        });

        return view;
    }

    private void bindLeadingItem(final MusicViewHolder holder, int position, View view) {
        final DownloadTask item = leadingItems.get(position);
        holder.titleView.setText(item.name);
        String music_background_use = UserSettings.getInstance().getBackgroundMusicName();
        item.name.equalsIgnoreCase(music_background_use);
        // Rows in the leading section always show the unlocked text with the size, never a price.
        String coinStr = String.format("已解锁  %sMB", item.size);
        holder.subtitleView.setText(coinStr);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void bindMiddleItem(final MusicViewHolder holder, int position, final View view) {

        final DownloadTask item = middleItems.get(position - leadingCount);
        holder.titleView.setText(item.name);
        // With price 5 and size "3.2", the subtitle reads "5金币  3.2MB"; a price of 0 switches it
        // to the unlocked text instead.
        String coinStr = String.format("%d金币  %sMB", item.price, item.size);
        if (item.price == 0) {
            coinStr = String.format("已解锁  %sMB", item.size);
        }
        holder.subtitleView.setText(coinStr);
        String music_background_use = UserSettings.getInstance().getBackgroundMusicName();
        item.name.equalsIgnoreCase(music_background_use);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @SuppressLint("DefaultLocale")
    private void bindTrailingItem(MusicViewHolder holder, int position, View listItemView) {
        int index = position - leadingCount - middleCount;
        // Guards against a position past the end of the trailing list; in that case the row keeps
        // whatever texts it already had.
        if (index < trailingItems.size()) {
            final DownloadTask item = trailingItems.get(index);
            holder.titleView.setText(item.name);
            String coinStr = String.format("%d金币  %sMB", item.price, item.size);
            if (item.price == 0) {
                coinStr = String.format("已解锁  %sMB", item.size);
            }
            holder.subtitleView.setText(coinStr);

            // Clears any listener on the row; getView sets its own toggle listener afterwards.
            listItemView.setOnClickListener(null);
        }
    }

    /**
     * Uses the same section boundaries as getView: subtract the sizes of the sections that come
     * before the one the position falls in.
     */
    private DownloadTask getItemAt(int position) {
        if (position < leadingCount) {
            return leadingItems.get(position);
        } else if (position < leadingCount + middleCount) {
            return middleItems.get(position - leadingCount);
        } else {
            // Any position at or past leading plus middle lands here, so a position beyond
            // getCount would throw from the list lookup.
            return trailingItems.get(position - middleCount - leadingCount);
        }
    }

    private void updateSelectionIcon(int position, MusicViewHolder v) {
        DownloadTask item = getItemAt(position);

        // 判断条目是否被选中
        boolean found = false;
        for (int i = 0; i < selectedItems.size(); ++i) {
            if (item == selectedItems.get(i)) {
                found = true;
                break;
            }
        }

        // 切换状态
        if (found) {
            v.selectView.setImageDrawable(context.getResources().getDrawable(R.drawable.music_selected));
        } else {
            v.selectView.setImageDrawable(context.getResources().getDrawable(R.drawable.music_not_selected));
        }
    }

    private void loadItems() {
        // Middle takes the finished tasks and trailing the waiting tasks, whatever lists the
        // manager returns.
        middleItems = DownloadManager.getInstance(MyApplication.getInstance()).getFinishedTasks();
        trailingItems = DownloadManager.getInstance(MyApplication.getInstance()).getWaitingTasks();
        ArrayList<DownloadTask> pendingTasks = DownloadManager.getInstance(MyApplication.getInstance()).getPendingTasks();
        // leadingItems keeps its own list object, refilled from the pending tasks on each load.
        if (leadingItems == null) {
            leadingItems = new ArrayList<DownloadTask>();
        } else {
            leadingItems.clear();
        }
        leadingItems.addAll(pendingTasks);
    }


    public void toggleSelectAll() {
        int totalCount = getCount();
        // If fewer tasks are ticked than there are rows, every task is ticked; otherwise all are
        // cleared. For example, 2 of 6 ticked selects all 6, and 6 of 6 clears the selection.
        if (selectedItems.size() < totalCount) {
            // A new list replaces the old one rather than being cleared in place.
            selectedItems = new ArrayList<DownloadTask>();
            selectedItems.addAll(this.leadingItems);
            selectedItems.addAll(this.middleItems);
            selectedItems.addAll(this.trailingItems);
        } else {
            selectedItems = new ArrayList<DownloadTask>();
        }
        notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    public void deleteSelected() {
        // 加载提示
        progressDialog = DialogHelper.showLoadingDialog(context, "删除中，请稍候");
        // Created on the calling thread, so the worker's message is handled there; this method
        // must be called from a thread with a Looper, such as the main thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs after the worker finishes: reload the three lists, redraw the rows, then
                // close the loading dialog if one was shown.
                refresh();
                notifyDataSetChanged();
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }

            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                idSubmitter = new IdSubmitter(context);
                for (int idx = 0; idx < selectedItems.size(); ++idx) {
                    DownloadTask item = selectedItems.get(idx);
                    // 本地来源的歌曲重新提交ID
                    if (item.source == DownloadTask.MusicSource.Local
                            && item.url.length() > 10
                            && item.taskId.length() < 10) {
                        idSubmitter.submitId(item.taskId, null);
                    }
                    // 删除文件
                    File file = new File(item.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Besides the music file itself, a sibling file named by adding a ".pcm"
                    // suffix to the same path is removed if present.
                    File fileTwo = new File(String.format("%s.pcm", item.filePath));
                    if (fileTwo.exists()) {
                        fileTwo.delete();
                    }
                    // For each deleted item, the task is dropped from the manager and then saved,
                    // in that order.
                    DownloadManager.getInstance(context).dropTask(item);
                    DownloadManager.getInstance(context).saveTask(item);
                }
                // After the loop, the manager reloads and the user's music is loaded into a new
                // cache, and only then is the selection emptied.
                DownloadManager.getInstance(context).refresh();
                musicStore = new MusicCache();
                musicStore.loadUserMusic(context);
                selectedItems = new ArrayList<DownloadTask>();
                Message msg = new Message();
                // The handler never reads this value; any message triggers the reload.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Loads the three lists and sets the section boundaries; callers that change data also need
     * notifyDataSetChanged to redraw.
     */
    public void refresh() {
        loadItems();
        trailingCount = trailingItems != null ? trailingItems.size() : 0;
        middleCount = middleItems != null ? middleItems.size() : 0;
        leadingCount = leadingItems != null ? leadingItems.size() : 0;
    }

    private static class MusicViewHolder {
        // 名称
        TextView titleView;
        TextView subtitleView;
        // 选中图标
        ImageView selectView;
    }
}
