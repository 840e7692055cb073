/*
 * Backs an expandable list of downloadable background music. Each group is a BgMusicItems shown by
 * its typename, and each child is one BgMusicItem with its price, size and a download action.
 * updateActionButton sets the action's label and click handler: it asks the DownloadManager
 * singleton for an existing task by url and name, then queues a new DownloadTask or starts, pauses
 * or plays the existing one. playingGroup and playingChild, set from outside through
 * setPlayingPosition, pick which row shows the pause icon and are passed back to
 * OnBgmActionListener when a cover is tapped. Row views are recycled through view holders kept in
 * each view's tag.
 */
package com.galdarex.fishes.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.BgMusicItem;
import com.galdarex.fishes.bl.bizinterface.model.BgMusicItems;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 下载音乐列表适配器
 */
public class OnlineBgmAdapter extends BaseExpandableListAdapter {
    private Context context;
    ArrayList<BgMusicItems> groups;
    OnBgmActionListener listener; // 播放的音乐列表的接口
    /**
     * Group and child index of the row marked as playing; -1 in both matches no row, since list
     * positions start at 0.
     */
    private int playingGroup = -1;
    private int playingChild = -1;
    /**
     * Height given to each child's separator line in the pixel units of LayoutParams: 2 on screens
     * wider than 960, otherwise 1.
     */
    private int childHeight;

    /**
     * 音乐在线下载列表适配器
     *
     * context Android上下文
     * groups 分组数据
     */
    public OnlineBgmAdapter(ArrayList<BgMusicItems> groups,
                            OnBgmActionListener listener, Context context) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        // Screen width is read from the application instance rather than from the passed context.
        int width = DisplayHelper.getScreenWidth(MyApplication.getInstance());
        if (width > 960) {
            this.childHeight = 2;
        } else {
            this.childHeight = 1;
        }
    }

    /**
     * 更新歌曲的播放标志 groupPosition childPosition
     */
    public void setPlayingPosition(int groupPosition, int childPosition) {
        // Only stores the indices and redraws nothing, so the new icon appears when rows are bound
        // again, for example after notifyDataSetChanged.
        playingGroup = groupPosition;
        playingChild = childPosition;
    }


    /**
     * 音乐本地保存路径，不在音乐目录内时返回 null
     */
    private static String musicLocalPath(String name) {
        String dir = PathConfig.musicDirPath();
        // name is appended to the directory string as is, so a name with separators or .. could
        // point elsewhere; the canonical check below resolves those.
        String path = dir + name;
        try {
            String base = new File(dir).getCanonicalPath();
            // Adding the separator to the prefix stops a sibling such as music2 from passing as
            // inside music; a directory path that already ends with one is used unchanged.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // Example: name ../a.mp3 canonicalizes to the parent of the music directory, fails
            // startsWith and yields null; a path that passes is returned uncanonicalized.
            if (new File(path).getCanonicalPath().startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新ListView 下载状态
     */
    public void updateActionButton(final ChildViewHolder holder,
                                   final BgMusicItem music) {

        // A task is matched on both url and name; null means this music has no task yet, so the
        // button offers a fresh download.
        final DownloadTask task = DownloadManager.getInstance(context)
                .findTask(music.url, music.name);

        if (task == null) {
            // 已购买的付费音乐显示已付费，下载时不再扣费
            if (AccountSession.getInstance().containsMusicId(music.id)
                    && Integer.parseInt(music.score) > 0) {
                holder.actionText.setText("已付费");
                holder.buyCoinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is recomputed on each click, and a null result drops the click
                        // without feedback.
                        String localPath = musicLocalPath(music.name);
                        if (localPath == null) {
                            return;
                        }
                        DownloadTask task = new DownloadTask();
                        task.taskId = music.id;
                        // Price 0 here, unlike the plain download branch, so queueing an already
                        // paid track charges nothing.
                        task.price = 0;
                        task.filePath = localPath;
                        task.url = music.url;
                        task.name = music.name;
                        task.size = music.size;
                        DownloadManager.getInstance(context).queueTask(task);
                    }
                });
            } else {
                holder.actionText.setText("下载");
                holder.buyCoinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String localPath = musicLocalPath(music.name);
                        if (localPath == null) {
                            return;
                        }
                        DownloadTask task = new DownloadTask();
                        task.taskId = music.id;
                        // Price comes from score, e.g. a score of 30 queues the task at price 30.
                        task.price = Integer.parseInt(music.score);
                        task.filePath = localPath;
                        task.url = music.url;
                        task.name = music.name;
                        task.size = music.size;
                        DownloadManager.getInstance(context).queueTask(task);
                    }
                });
            }
        } else {
            // Each branch replaces the click listener, so a recycled row never keeps the handler
            // of the music it showed before.
            switch (task.state) {
                // Waiting, Paused and Failed all resume through startTask with the same task
                // object found above.
                case Waiting:
                    holder.actionText.setText("等待下载");
                    holder.buyCoinLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance(context).startTask(task);
                        }
                    });
                    break;
                case Downloading:
                    // Percent is progress over totalSize in float arithmetic, e.g. 512 of 2048
                    // gives 25%.
                    holder.actionText.setText(String.format("%.0f%%",
                            task.progress * 100.f / task.totalSize));
                    holder.buyCoinLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance(context).pauseTask(task);
                        }
                    });
                    break;
                case Paused:
                    holder.actionText.setText("暂停中");
                    holder.buyCoinLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance(context).startTask(task);
                        }
                    });
                    break;
                case Finished:
                    holder.actionText.setText("已下载");
                    holder.buyCoinLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A finished download is not restarted; the click goes to the listener
                            // to play the music.
                            listener.onItemPlay(music);
                        }
                    });
                    break;
                case Failed:
                    holder.actionText.setText("下载失败");
                    holder.buyCoinLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadManager.getInstance(context).startTask(task);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the position itself, boxed, not the BgMusicItems at that position.
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        GroupViewHolder groupHolder = null;

        if (convertView == null) {
            // Inflated with a null parent, so the inflater does not apply layout params from the
            // XML root.
            convertView = LayoutInflater.from(MyApplication.getInstance())
                    .inflate(
                            R.layout.online_bgm_gruop_item,
                            null);

            groupHolder = new GroupViewHolder();
            groupHolder.nameText = (TextView) convertView
                    .findViewById(R.id.bgm_col_name);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        BgMusicItems musicGroup = groups.get(groupPosition);
        if (musicGroup != null) {
            groupHolder.nameText.setText(musicGroup.typename);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group counts as having no children.
        if (groups.get(groupPosition) != null) {
            return groups.get(groupPosition).item.size();
        }

        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View contentView, ViewGroup parent) {
        ChildViewHolder childHolder;
        // Copied into a final local so the cover click listener below can capture it.
        final int pos = childPosition;

        if (contentView == null) {
            contentView = LayoutInflater.from(MyApplication.getInstance())
                    .inflate(R.layout.onlinechild_item,
                            null);
            childHolder = new ChildViewHolder();

            childHolder.titleText = (TextView) contentView.findViewById(R.id.music_title);
            childHolder.subtitleText = (TextView) contentView.findViewById(R.id.music_subtitle);

            childHolder.separatorLine = (View) contentView.findViewById(R.id.sep_line);
            childHolder.buyCoinLayout = (LinearLayout) contentView.findViewById(R.id.buy_coin);
            childHolder.actionText = (TextView) contentView.findViewById(R.id.storemusic_rightbtn_title);
            childHolder.coverImage = (ImageView) contentView.findViewById(R.id.storemusic_img);
            contentView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) contentView.getTag();
        }


        // Both indices must match, so the default -1 pair marks no row.
        if (groupPosition == playingGroup && pos == playingChild) {
            childHolder.coverImage
                    .setImageResource(R.drawable.download_music_pause);
        } else {
            childHolder.coverImage
                    .setImageResource(R.drawable.download_music_play);
        }

        childHolder.separatorLine.setVisibility(View.VISIBLE);
        childHolder.separatorLine.getLayoutParams().height = childHeight;
        BgMusicItems musicGroup = groups.get(groupPosition);


        // A null or empty group skips data binding and the cover listener.
        if (musicGroup != null && musicGroup.item.size() > 0) {
            final BgMusicItem music = musicGroup.item.get(childPosition);
            if (music != null) {
                childHolder.titleText.setText(music.name);
                updateActionButton(childHolder, music);
                // Score 0 shows 免费 with the size; otherwise the coin price, e.g. score 30 and size
                // 4.2 give 30金币  4.2MB.
                if (Integer.parseInt(music.score) == 0) {
                    childHolder.subtitleText.setText(String.format("免费  %sMB",
                            music.size));
                } else {
                    childHolder.subtitleText.setText(String.format("%s金币  %sMB",
                            music.score, music.size));
                }
            }
            childHolder.coverImage
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // playingGroup and playingChild are read when tapped, not when bound,
                            // so isCurrent follows the latest setPlayingPosition.
                            if (listener != null)
                                listener.onItemClick(
                                        music,
                                        playingGroup == groupPosition
                                                && playingChild == pos,
                                        groupPosition, pos);
                        }
                    });
        }
        return contentView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child is selectable; interaction goes through the cover image and action area
        // listeners.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private static class GroupViewHolder {
        public TextView nameText;
    }

    /**
     * Holds one child row's views; actionText and buyCoinLayout are rewritten by
     * updateActionButton on every bind.
     */
    private static class ChildViewHolder {
        TextView titleText;
        TextView subtitleText;
        public View separatorLine;
        public ImageView coverImage;
        public TextView actionText;
        public LinearLayout buyCoinLayout;
    }

    /**
     * Host callback: onItemClick on cover taps with whether the row is the marked one and its
     * indices, onItemPlay when a finished download's action is tapped.
     */
    public interface OnBgmActionListener {
        void onItemClick(BgMusicItem group, boolean isCurrent,
                         int actionGroup, int actionChild);

        void onItemPlay(BgMusicItem item);
    }

}
