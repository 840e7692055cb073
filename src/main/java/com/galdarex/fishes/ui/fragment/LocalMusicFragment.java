/*
 * Shows the audio files that MusicDao holds under scanTag and lets the user preview one, import
 * one as background music, or mark several and delete them. An import is recorded as a finished
 * Local task in DownloadManager. The handler's message 1000 then either opens a cut dialog (when
 * type is 0) or writes the choice straight into UserSettings, followed by an RxBus "refresh" post.
 * musicFiles and checkedMap are kept in step by list position, and every requery rebuilds
 * checkedMap with false for each index. Preview state lives in mediaPlayer and playingPath, and
 * the player callbacks ignore any player that is no longer the current one.
 */
package com.galdarex.fishes.ui.fragment;

import com.galdarex.fishes.AppConfig;
import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import com.galdarex.fishes.util.FileUtil;
import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.audio.callback.BooleanCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.MusicDao;
import com.galdarex.fishes.api.DurationFormatter.MusicFile;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.dialog.MusicCutDialog;
import com.galdarex.fishes.ui.adapter.LocalMusicAdapter;
import com.galdarex.fishes.ui.bgmusic.LocalMusicActivity;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//本地音乐列表
public class LocalMusicFragment extends Fragment implements LocalMusicAdapter.OnMusicClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_left_tv)
    TextView mLeftTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    @BindView(R.id.m_music_lv)
    ListView mMusicLv;

    private LocalMusicAdapter adapter;
    /**
     * Read from the "type" argument in setupViews; 0 routes imports to the cut dialog, any other
     * value stores the choice directly, and it is forwarded to LocalMusicActivity.
     */
    int type;
    /**
     * Replaced wholesale by every query or search; its positions are the keys of checkedMap and
     * the adapter's playing position.
     */
    List<MusicFile> musicFiles;
    /**
     * Key passed to every MusicDao query, search and delete, so all of them work on the same
     * stored list.
     */
    String scanTag = "ChoiceMusic";
    /**
     * True while the list shows selection boxes; it changes what the delete, left and right
     * buttons do in onClick.
     */
    boolean deleteMode = false;
    //每一项的选中状态
    HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    /**
     * Last task built by addMusicItem, also sent as the obj of message 1000.
     */
    DownloadTask pendingItem;

    /**
     * Kept so onDestroy can dismiss a dialog that is still open.
     */
    MusicCutDialog importDialog;
    boolean loadOnStart = true;
    /**
     * Null whenever no preview is playing or preparing.
     */
    MediaPlayer mediaPlayer;
    /**
     * Stored before prepareAsync but applied to the adapter only in onPrepared, so the row is
     * highlighted only once audio actually starts.
     */
    private int playingPosition;
    /**
     * Compared in onMusicPlayClick to detect a second tap on the row that is already playing.
     */
    private String playingPath;

    /**
     * Copies the player to a local and clears the fields before release, so any late callback from
     * the released player fails the mp == mediaPlayer checks; a second call returns early, and the
     * adapter highlight is reset to -1.
     */
    private void stopPlayback() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }

        mediaPlayer = null;
        playingPath = null;
        player.release();
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Renames scanned entries to the name of their matching Local task and persists the change
     * with dao.upsert. Entries whose name already equals some Local task name are skipped, and the
     * method returns early when no Local task has a name. Example: an entry named "song" whose
     * path's file name equals a task's taskId, where that task is named "My Song", becomes "My
     * Song".
     */
    private void linkExistingMusic(MusicDao dao) {
        DownloadManager mgr = DownloadManager.getInstance(
                requireActivity());
        Set<String> existingNames = new HashSet<>();
        for (DownloadTask t : mgr.getFinishedTasks()) {
            if (t.source == DownloadTask.MusicSource.Local
                    && StringUtil.hasText(t.name)) {
                existingNames.add(t.name);
            }
        }
        if (existingNames.isEmpty()) {
            return;
        }
        for (MusicFile musicFile : musicFiles) {
            if (existingNames.contains(musicFile.name)) {
                continue;
            }
            DownloadTask found = findExistingItem(mgr, musicFile);
            if (found == null || !StringUtil.hasText(found.name)) {
                continue;
            }
            musicFile.name = found.name;
            dao.upsert(musicFile, musicFile.name);
        }
    }

    /**
     * Stores type in the fragment arguments, which are kept when the system recreates the
     * fragment; setupViews reads it back.
     */
    public static LocalMusicFragment ofType(int type) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handler() without a Looper binds to the thread that constructs the fragment. Because
     * sendMessage queues the message, the dialog or settings update runs after the current click
     * handler returns.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1000 always carries a DownloadTask in obj, built by addMusicItem or found by
            // onMusicItemClick.
            if (msg.what == 1000) {
                DownloadTask musicInfo = (DownloadTask) msg.obj;
                if (type == 0) {
                    importDialog = new MusicCutDialog(getActivity());
                    importDialog.setMusicInfo(musicInfo);
                    // The callback ignores the enable value and always turns background music on.
                    importDialog.setBooleanCallback(new BooleanCallback() {
                        @Override
                        public void onToggle(boolean enable) {
                            UserSettings.getInstance().setIsBackgroundMusic(true);
                            RxBus.get().post("refresh", new TagMessage("music"));
                        }
                    });
                    importDialog.show();
                } else {
                    UserSettings.getInstance().setBackgroundMusicName(musicInfo.name);
                    // Stored as name and file path joined by a semicolon.
                    UserSettings.getInstance().setBackgroundMusicPath(musicInfo.name+";"+musicInfo.filePath);
                    UserSettings.getInstance().setIsBackgroundMusic(true);
                    RxBus.get().post("refresh", new TagMessage("music"));
                }

            }
        }
    };

    /**
     * Empties name, path and url and switches background music off, then posts "refresh" so
     * listeners update.
     */
    private void clearSelection() {
        UserSettings prefs = UserSettings.getInstance();
        prefs.setBackgroundMusicName("");
        prefs.setBackgroundMusicPath("");
        prefs.setBackgroundMusicUrl("");
        prefs.setIsBackgroundMusic(false);
        RxBus.get().post("refresh", new TagMessage("music"));
    }

    /**
     * Checks only Local tasks, in getFinishedTasks order, and returns the first match. A task
     * matches when its taskId equals the file name taken from the entry's path. When that file
     * name is null or the task has no taskId, it falls back to comparing names. Returns null when
     * nothing matches.
     */
    private DownloadTask findExistingItem(DownloadManager mgr, MusicFile musicFile) {
        String fileName = FileUtil.getFileNameFromPath(musicFile.path);
        for (DownloadTask it : mgr.getFinishedTasks()) {
            if (it.source != DownloadTask.MusicSource.Local) {
                continue;
            }
            if (fileName != null && fileName.equals(it.taskId)) {
                return it;
            }
            if ((fileName == null || StringUtil.isEmptyText(it.taskId))
                    && musicFile.name.equals(it.name)) {
                return it;
            }
        }
        return null;
    }

    /**
     * Registers the file as a finished Local task with taskId and tag set to the source file name,
     * so later findTaskByTag and findExistingItem calls find it. It then hands the task to the
     * handler. Size is in megabytes to one decimal: 3,670,016 bytes / 1024 / 1024 gives "3.5".
     */
    private void addMusicItem(MusicFile item, String destPath, String fileName) {
        DownloadTask task = new DownloadTask();
        pendingItem = task;
        task.taskId = fileName;
        pendingItem.tag = fileName;
        pendingItem.price = RemoteConfig.getInstance().getLocalMusicPrice();
        pendingItem.filePath = destPath;
        pendingItem.name = item.name;
        pendingItem.source = DownloadTask.MusicSource.Local;
        pendingItem.url = "";
        pendingItem.fileType = "mp3";
        pendingItem.size = String.format("%.1f", ((double) item.size) / 1024d / 1024d);
        DownloadManager.getInstance(getActivity()).addFinishedTask(pendingItem);
        DownloadManager.getInstance(getActivity()).refresh();
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = pendingItem;
        handler.sendMessage(msg);
    }

    /**
     * Unlike addMusicItem, this sends no handler message and sets the background music settings
     * itself. If a task tagged with the file's name exists, that task is reused and nothing is
     * copied. Otherwise the file is copied to the music folder under item.name with an .mp3 suffix
     * before the task is created.
     */
    private void importMusicFile(MusicFile item) {
        if (!new File(item.path).exists()) {
            Toast.makeText(getActivity(), getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
            return;
        }
        String destPath = String.format("%s%s.mp3", PathConfig.musicDirPath(), item.name);
        String fileName = FileUtil.getFileNameFromPath(item.path);
        DownloadTask downloadItem = DownloadManager.getInstance(getActivity()).findTaskByTag(fileName);
        if (downloadItem != null) {
            UserSettings.getInstance().setBackgroundMusicUrl(downloadItem.url);
            UserSettings.getInstance().setBackgroundMusicName(downloadItem.name);
            UserSettings.getInstance().setIsBackgroundMusic(true);
            RxBus.get().post("refresh", new TagMessage("music"));
            return;
        }
        // A failed copy only shows a toast and leaves both DownloadManager and UserSettings
        // unchanged.
        if (FileUtil.copy(item.path, destPath)) {
            //添加到自己列表中
            DownloadTask newMusic = new DownloadTask();
            newMusic.taskId = fileName;
            newMusic.tag = fileName;
            newMusic.price = RemoteConfig.getInstance().getLocalMusicPrice();
            newMusic.filePath = destPath;
            newMusic.source = DownloadTask.MusicSource.Local;
            newMusic.url = "";
            newMusic.name = item.name;
            newMusic.fileType = "mp3";
            newMusic.size = String.format("%.1f", ((double) item.size) / 1024d / 1024d);
            DownloadManager.getInstance(getActivity()).addFinishedTask(newMusic);
            DownloadManager.getInstance(getActivity()).refresh();
            UserSettings.getInstance().setIsBackgroundMusic(true);
            UserSettings.getInstance().setBackgroundMusicUrl(newMusic.url);
            UserSettings.getInstance().setBackgroundMusicName(newMusic.name);
            RxBus.get().post("refresh", new TagMessage("music"));
        } else {
            Toast.makeText(getActivity(), getString(R.string.export_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after ButterKnife.bind, because it uses the bound views.
     */
    void setupViews() {
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }

        // Without this permission the DAO is not queried and the list starts empty, so the empty
        // view is shown.
        if (CommonUtils.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")){
            //获取本地音乐列表
            MusicDao musicDao = MusicDao.getInstance(requireActivity());
            musicFiles = musicDao.queryAll(scanTag);
            // Runs before the adapter is created, so the first display already uses the renamed
            // entries.
            linkExistingMusic(musicDao);
            for (int i = 0; i < musicFiles.size(); i++) {
                checkedMap.put(i, false);
            }
        }
        else {
            musicFiles = new ArrayList<>();
        }
        adapter = new LocalMusicAdapter(getActivity(), this);
        adapter.setMusicList(musicFiles);
        adapter.setCheckedMap(checkedMap);
        mMusicLv.setAdapter(adapter);
        mMusicLv.setEmptyView(mEmptyLl);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search box reloads the full list; non-empty text does not filter
                // here, that only happens through the search button.
                if (mInputEt.getText().toString().length() == 0) {
                    musicFiles = MusicDao.getInstance(getActivity()).queryAll(scanTag);
                    checkedMap.clear();
                    for (int i = 0; i < musicFiles.size(); i++) {
                        checkedMap.put(i, false);
                    }
                    adapter.setCheckedMap(checkedMap);
                    adapter.setMusicList(musicFiles);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshBgMusicLabel();
    }

    /**
     * Resets the right button text, which delete mode changes. The left button is shown only when
     * a background music name is set.
     */
    private void refreshBgMusicLabel() {
        String title = UserSettings.getInstance().getBackgroundMusicName();
        mRightTv.setText("选择本地音乐");
        if (StringUtil.isEmptyText(title)) {
            mLeftTv.setVisibility(View.GONE);
        } else {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText(R.string.取消背景音乐);
        }
    }

    /**
     * When a task tagged with this file's name exists, it is reused without copying. Otherwise the
     * file is copied into the music folder and registered through addMusicItem. Either path ends
     * in message 1000.
     */
    @Override
    public void onMusicItemClick(int position, MusicFile item) {
        if (!new File(item.path).exists()) {
            Toast.makeText(getActivity(), getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
            return;
        }
        String fileName = FileUtil.getFileNameFromPath(item.path);
        DownloadTask downloadItem = DownloadManager.getInstance(getActivity()).findTaskByTag(fileName);
        if (downloadItem != null) {
            // A task that points at the temporary mp3 path, or that carries the fixed name literal
            // checked here, is renamed to this entry and given a path in the music folder, and the
            // temporary file is deleted.
            if (downloadItem.filePath.equals(PathConfig.tmpMp3Path()) || downloadItem.name.equals("免费音乐")) {
                downloadItem.name = item.name;
                downloadItem.filePath = PathConfig.musicDirPath() + downloadItem.name + ".mp3";
                new File(PathConfig.tmpMp3Path()).delete();
            }
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = downloadItem;
            handler.sendMessage(msg);
            return;
        }
        String destPath;
        // The test matches "mp3" anywhere in the path, not just in the extension; for any other
        // path the destination keeps item.name without adding a suffix.
        if (item.path.contains("mp3")) {
            destPath = String.format("%s%s.mp3", PathConfig.musicDirPath(), item.name);
            // Example: with item.name "a", source path "/music/a.mp3" and a music folder of
            // "/music/", the destination equals the source, so the file is registered without
            // copying onto itself.
            if (destPath.equals(item.path)) {
                addMusicItem(item, destPath, fileName);
                return;
            }
        } else {
            destPath = String.format("%s%s", PathConfig.musicDirPath(), item.name);
        }
        if (FileUtil.copy(item.path, destPath)) {
            addMusicItem(item, destPath, fileName);
        } else {
            Toast.makeText(getActivity(), "无法导入，请检查是否内存不足", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tapping the row that is playing stops the preview; tapping another row stops the current one
     * and starts the new one.
     */
    @Override
    public void onMusicPlayClick(int position, MusicFile item) {
        // Removes the "loop_index" entry, posts "stop_play" and stops PlayerService, so the
        // service does not play at the same time as the preview.
        CacheStore.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new TagMessage("stop_play"));
        Intent playerServiceIntent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(playerServiceIntent);

        //第一步 判断是否为正在播放的同一首
        boolean synthSame = mediaPlayer != null && item.path != null && item.path.equals(this.playingPath);
        //第二步 停止播放
        stopPlayback();
        if (synthSame) {
            return;
        }

        ((SelectMusicActivity) requireActivity()).setPendingAction(
                this::stopPlayback);

        //第三步 播放一首新的音乐
        mediaPlayer = new MediaPlayer();
        playingPosition = position;
        playingPath = item.path;
        try {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(item.path);
            // Playback starts in onPrepared. If setup throws, the exception is passed to onError
            // with the current player so the same cleanup and toast run.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
            onError(mediaPlayer, 1, 0);
        }
    }

    @OnClick({R.id.m_delete_ll, R.id.m_left_tv, R.id.m_right_tv, R.id.m_search_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_delete_ll:
                // The select-all check comes before the enter-mode check. In the opposite order,
                // the first tap would enter delete mode and immediately mark every row.
                if (deleteMode && musicFiles.size() > 0) {
                    //全选
                    for (int i = 0; i < musicFiles.size(); i++) {
                        checkedMap.put(i, true);
                    }
                    adapter.setCheckedMap(checkedMap);
                    adapter.notifyDataSetChanged();
                }
                if (!deleteMode && musicFiles.size() > 0) {
                    deleteMode = true;
                    mLeftTv.setVisibility(View.VISIBLE);
                    mLeftTv.setText("取消删除");
                    mRightTv.setText("确认删除");
                    adapter.setSelectionMode(deleteMode);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.m_right_tv:
                // Asks for the storage permission before either deleting or opening the picker;
                // without it the button does nothing else.
                if (!PermissionUtil.hasPermission(
                        getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    ArrayList<String> mExpliStrList = new ArrayList<>();
                    mExpliStrList.add("存储权限用于读取、保存音乐等数据，请同意授予权限!");
                    ArrayList<String> mPermissionStrList = new ArrayList<>();
                    mPermissionStrList.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    CommonUtils.startPermissionActivity(getActivity(), mExpliStrList, mPermissionStrList);
                    break;
                }
                if (deleteMode) {
                    DownloadManager downloadMgr = DownloadManager.getInstance(
                            requireActivity());
                    boolean deletedFavorite = false;
                    boolean changedLibrary = false;
                    for (int i = 0; i < musicFiles.size(); i++) {
                        Boolean checked = checkedMap.get(i);
                        if (Boolean.TRUE.equals(checked)) {
                            MusicFile musicFile = musicFiles.get(i);
                            DownloadTask match = findExistingItem(
                                    downloadMgr, musicFile);
                            // Defaults to the music folder copy named after the entry. A matched
                            // task's own filePath is used instead, unless that path is empty or is
                            // the temporary mp3 path.
                            String target = PathConfig.musicDirPath() + musicFile.name + ".mp3";
                            if (match != null) {
                                target = match.filePath;
                                if (StringUtil.isEmptyText(target)
                                        || PathConfig.tmpMp3Path().equals(target)) {
                                    target = PathConfig.musicDirPath() + match.name + ".mp3";
                                }
                                // Compared case-insensitively with the current background music
                                // name, so deleting the active track clears the selection
                                // afterwards.
                                deletedFavorite |= match.name
                                        .equalsIgnoreCase(UserSettings.getInstance().getBackgroundMusicName());
                                downloadMgr.dropTask(match);
                                changedLibrary = true;
                            }
                            new File(target).delete();
                            // Also removes a sibling file with a ".pcm" suffix next to the audio
                            // file.
                            new File(target + ".pcm").delete();
                            MusicDao.getInstance(getActivity()).deleteById(musicFile, scanTag);
                        }
                    }
                    // DownloadManager is refreshed only when at least one task was dropped.
                    if (changedLibrary) {
                        downloadMgr.refresh();
                    }
                    deleteMode = false;
                    //重新获取数据
                    musicFiles = MusicDao.getInstance(getActivity()).queryAll(scanTag);
                    checkedMap.clear();
                    for (int i = 0; i < musicFiles.size(); i++) {
                        checkedMap.put(i, false);
                    }
                    adapter.setMusicList(musicFiles);
                    adapter.setSelectionMode(deleteMode);
                    adapter.setCheckedMap(checkedMap);
                    adapter.notifyDataSetChanged();
                    if (deletedFavorite) {
                        clearSelection();
                    }
                    refreshBgMusicLabel();
                } else {
                    //选择本地音乐
                    Intent intent = new Intent(getActivity(), LocalMusicActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }

                break;
            case R.id.m_left_tv:
                // In delete mode this button cancels deletion and restores the normal labels;
                // otherwise it clears the background music choice.
                if (deleteMode) {
                    deleteMode = false;
                    refreshBgMusicLabel();
                    adapter.setSelectionMode(deleteMode);
                    adapter.notifyDataSetChanged();
                    return;
                }
                //取消背景音乐
                clearSelection();
                break;
            case R.id.m_search_ll:
                String text = mInputEt.getText().toString();
                // Search results replace musicFiles, so positions and checkedMap now refer to the
                // filtered list.
                musicFiles = MusicDao.getInstance(getActivity()).search(scanTag, text);
                checkedMap.clear();
                for (int i = 0; i < musicFiles.size(); i++) {
                    checkedMap.put(i, false);
                }
                adapter.setCheckedMap(checkedMap);
                adapter.setMusicList(musicFiles);
                adapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Callbacks from a player that has already been replaced are ignored.
        if (mp == this.mediaPlayer) {
            stopPlayback();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife.bind must come before setupViews, which reads the bound views.
        View view = inflater.inflate(R.layout.fragment_local_music, null);
        ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing so it does not outlive the fragment.
        if (importDialog != null) {
            importDialog.dismiss();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == this.mediaPlayer) {
            stopPlayback();
            ToastUtil.showToast(getActivity(), getString(R.string.play_error));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player that finished preparing after being replaced is ignored; only the current one
        // starts and updates the highlight.
        if (mp != this.mediaPlayer) {
            return;
        }
        mp.start();
        adapter.setPlayingPosition(playingPosition);
        adapter.notifyDataSetChanged();
    }
}
