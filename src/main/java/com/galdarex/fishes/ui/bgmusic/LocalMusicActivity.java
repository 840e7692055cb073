/*
 * Shows the device's audio tracks, loads them on a background thread, filters them by text and
 * previews one at a time with a private MediaPlayer. A tapped track is imported in a fixed order.
 * It is recorded in the local list, then copied and registered as a finished download task unless
 * a task with its file name already exists, and then handed to chooseMusic. Only one preview
 * player lives at a time. stopPlayback is the single place that releases it, and it runs before an
 * import, on pause and when a preview ends or fails.
 */
package com.galdarex.fishes.ui.bgmusic;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.api.DurationFormatter.MusicFile;
import com.galdarex.fishes.api.session.MusicDao;
import com.galdarex.fishes.audio.callback.BooleanCallback;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.dialog.MusicCutDialog;
import com.galdarex.fishes.ui.adapter.LocalMusicAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.hwangjr.rxbus.RxBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's audio files (media store) for LocalMusicFragment's "选择本地音乐" button, with
 * a name search and a preview player. The chosen file joins the fragment's local list (the
 * ChoiceMusic table), is copied into the music folder as a finished Local task and becomes the
 * background music the way the fragment picks one: type 0 through the cut dialog, any other type
 * at once; the "refresh"/"music" event then closes the music screens.
 */
public class LocalMusicActivity extends BaseActivity implements LocalMusicAdapter.OnMusicClickListener {
    /**
     * Table name given to MusicDao for both the duplicate check and the insert, so both look at
     * the same list.
     */
    private static final String SCAN_TAG = "ChoiceMusic";

    TextView mTitleTv;
    EditText mInputEt;
    ListView mLocalLv;
    LinearLayout mEmptyLl;
    LinearLayout mLoadingLl;

    /**
     * Read from the "type" extra, 0 when absent; 0 sends the choice through the cut dialog, and
     * any other value applies it at once.
     */
    private int type;
    /**
     * Whole scan result that searches filter; it stays empty until the loading thread finishes, so
     * a search before then shows nothing.
     */
    private List<MusicFile> allFiles = new ArrayList<>();
    private LocalMusicAdapter adapter;
    private MediaPlayer mediaPlayer;
    /**
     * Path of the track being previewed, null when nothing plays; a tap on the play control of
     * this same path stops the preview instead of restarting it.
     */
    private String playingPath;
    private MusicCutDialog cutDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_music;
    }

    @Override
    protected void initView() {
        type = getIntent().getIntExtra("type", 0);
        mTitleTv.setText("选择本地音乐");
        adapter = new LocalMusicAdapter(this, this);
        adapter.setMusicList(new ArrayList<>());
        mLocalLv.setAdapter(adapter);
        mLoadingLl.setVisibility(View.VISIBLE);
        mEmptyLl.setVisibility(View.GONE);
        // The media store is read off the main thread; the list shows once it is read.
        new Thread(() -> {
            final List<MusicFile> files = LocalAlbumLoader.loadTracks(LocalMusicActivity.this);
            runOnUiThread(() -> {
                // The scan can outlast the screen; a finished or destroyed activity leaves its
                // views untouched.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                allFiles = files;
                mLoadingLl.setVisibility(View.GONE);
                // The empty view is attached only now, so an empty list during loading does not
                // show it next to the loading panel.
                mLocalLv.setEmptyView(mEmptyLl);
                showFiles(files);
            });
        }).start();
    }

    private void showFiles(List<MusicFile> files) {
        adapter.setMusicList(files);
        adapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_search_ll:
                // Matching is a case-sensitive substring test on the file name or the title. An
                // empty text brings back every track, and a track whose name and title are both
                // null only shows then.
                String text = mInputEt.getText().toString().trim();
                List<MusicFile> found = new ArrayList<>();
                for (MusicFile file : allFiles) {
                    if (text.isEmpty() || (file.name != null && file.name.contains(text))
                            || (file.title != null && file.title.contains(text))) {
                        found.add(file);
                    }
                }
                showFiles(found);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMusicItemClick(int position, MusicFile musicFile) {
        // The file can disappear after the scan, so the path is checked before anything is
        // recorded or copied.
        if (!new File(musicFile.path).exists()) {
            Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
            return;
        }
        stopPlayback();
        // The local list shows the song by its title, without the file's extension.
        MusicFile item = new MusicFile();
        item.path = musicFile.path;
        item.singer = musicFile.singer;
        item.duration = musicFile.duration;
        item.size = musicFile.size;
        item.name = musicFile.title != null && !musicFile.title.isEmpty() ? musicFile.title : FileUtil.removeExtension(musicFile.name);
        addToLocalList(item);

        // Import tasks are looked up by the source file name; a track imported earlier reuses its
        // task, so the file is not copied a second time.
        String fileName = FileUtil.getFileNameFromPath(item.path);
        DownloadTask task = DownloadManager.getInstance(this).findTaskByTag(fileName);
        if (task == null) {
            String destPath = String.format("%s%s.mp3", PathConfig.musicDirPath(), item.name);
            // On a failed copy no task is created and nothing is chosen, while the row already
            // added to the local list remains.
            if (!FileUtil.copy(item.path, destPath)) {
                Toast.makeText(this, "无法导入，请检查是否内存不足", Toast.LENGTH_LONG).show();
                return;
            }
            task = new DownloadTask();
            task.taskId = fileName;
            task.tag = fileName;
            task.price = RemoteConfig.getInstance().getLocalMusicPrice();
            task.filePath = destPath;
            task.name = item.name;
            task.source = DownloadTask.MusicSource.Local;
            task.url = "";
            task.fileType = "mp3";
            // Size in megabytes with one decimal: 3,145,728 bytes gives 3.0.
            task.size = String.format("%.1f", ((double) item.size) / 1024d / 1024d);
            DownloadManager.getInstance(this).addFinishedTask(task);
            DownloadManager.getInstance(this).refresh();
        }
        chooseMusic(task);
    }

    /**
     * Adds the file to the fragment's local list unless a row already holds its path.
     */
    private void addToLocalList(MusicFile item) {
        MusicDao dao = MusicDao.getInstance(this);
        // Every stored row is read and compared by path, so the same file is never inserted twice
        // even under another name.
        for (MusicFile listed : dao.queryAll(SCAN_TAG)) {
            if (item.path.equals(listed.path)) {
                return;
            }
        }
        dao.insert(item, SCAN_TAG);
    }

    private void chooseMusic(DownloadTask musicInfo) {
        // This branch writes neither the music name nor the path setting itself; it only sets the
        // flag and posts the event once the dialog reports back.
        if (type == 0) {
            cutDialog = new MusicCutDialog(this);
            cutDialog.setMusicInfo(musicInfo);
            cutDialog.setBooleanCallback(new BooleanCallback() {
                @Override
                public void onToggle(boolean enable) {
                    UserSettings.getInstance().setIsBackgroundMusic(true);
                    RxBus.get().post("refresh", new TagMessage("music"));
                    finish();
                }
            });
            cutDialog.show();
        } else {
            UserSettings.getInstance().setBackgroundMusicName(musicInfo.name);
            // The path setting holds "name;filePath" joined by a semicolon.
            UserSettings.getInstance().setBackgroundMusicPath(musicInfo.name + ";" + musicInfo.filePath);
            UserSettings.getInstance().setIsBackgroundMusic(true);
            RxBus.get().post("refresh", new TagMessage("music"));
            finish();
        }
    }

    @Override
    public void onMusicPlayClick(int position, MusicFile musicFile) {
        // Worked out before stopPlayback, which clears playingPath; a second tap on the playing
        // track thus just stops it.
        boolean same = mediaPlayer != null && musicFile.path != null && musicFile.path.equals(playingPath);
        stopPlayback();
        if (same) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        playingPath = musicFile.path;
        try {
            mediaPlayer.setDataSource(musicFile.path);
            mediaPlayer.setOnCompletionListener(mp -> stopPlayback());
            mediaPlayer.setOnPreparedListener(mp -> {
                // A player released by a later tap or a stop is no longer mediaPlayer, so its late
                // prepare does not start sound or move the play marker.
                if (mp == mediaPlayer) {
                    mp.start();
                    adapter.setPlayingPosition(position);
                    adapter.notifyDataSetChanged();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            // Releases the half-configured player and clears the row marker before the error
            // toast.
            stopPlayback();
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
        }
    }

    private void stopPlayback() {
        MediaPlayer player = mediaPlayer;
        if (player == null) {
            return;
        }
        // The field is cleared before release, so listeners of the released player no longer match
        // mediaPlayer, and a second call returns at the null check.
        mediaPlayer = null;
        playingPath = null;
        player.release();
        adapter.setPlayingPosition(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        stopPlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A cut dialog still showing is dismissed so it does not outlive its activity window.
        if (cutDialog != null) {
            cutDialog.dismiss();
        }
        super.onDestroy();
    }
}
