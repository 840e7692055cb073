/*
 * Shows a list of background music items passed in through arguments and reacts to download
 * results. newInstance packs items, typeId and type into the argument Bundle; onCreateView binds
 * the view, registers on RxBus and reads those arguments back. Once registerPlaylistListener()
 * makes this fragment the DownloadManager listener, each download callback posts message 0 to
 * adapterHandler, which refreshes the adapter. dataHandler handles 2000 by hiding the loading
 * dialog and 1000 by taking the finished DownloadTask from msg.obj. For 1000, type 0 opens a
 * MusicCutDialog, while any other type saves the task as background music at once.
 */
package com.galdarex.fishes.ui.fragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.audio.callback.BooleanCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.BgMusicItem;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.dialog.MusicCutDialog;
import com.galdarex.fishes.ui.adapter.MusicListAdapter;
import com.galdarex.fishes.util.UserSettings;

import java.util.ArrayList;

public class MusicFragment extends Fragment implements DownloadManager.DownloadListener, MediaPlayer.OnCompletionListener
        , MediaPlayer.OnErrorListener
        , MediaPlayer.OnPreparedListener {
    @BindView(R.id.m_music_lv) ListView mMusicLv;
    ArrayList<BgMusicItem> musicItems;
    String typeId;
    MusicListAdapter adapter;
    int type;
    MediaPlayer mediaPlayer;
    int selectedPosition = -1;
    LoadingDialog loadingDialog;

    /**
     * The keys items, typeId and type must match the ones readArguments() reads back.
     */
    public static MusicFragment newInstance(ArrayList<BgMusicItem> items, String typeId, int type) {
        MusicFragment fragment = new MusicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", items);
        bundle.putString("typeId", typeId);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Refreshes the list on every download state change
    @SuppressLint("HandlerLeak")
    final Handler adapterHandler = new Handler() {
        // Both handlers run on the looper of the thread that created the fragment, so callbacks
        // from any thread are funnelled there. Only what 0 is handled, and the refresh is skipped
        // while adapter is still null.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 2000 only hides the loading dialog and leaves the settings alone.
                case 2000:
                    if (loadingDialog != null) loadingDialog.hideDialog();
                    break;
                case 1000:
                    // When the fragment is detached, this returns before hiding the dialog or
                    // reading msg.obj.
                    if (getActivity() == null) return;
                    if (loadingDialog != null) loadingDialog.hideDialog();
                    // For what 1000, msg.obj must be a DownloadTask, or the cast throws
                    // ClassCastException.
                    DownloadTask task = (DownloadTask) msg.obj;
                    // type comes from the arguments and is 0 when none were given, so that case
                    // also takes the dialog branch. Here the settings change only after the
                    // dialog's callback fires.
                    if (type == 0) {
                        MusicCutDialog dialog = new MusicCutDialog(getActivity());
                        dialog.setMusicInfo(task);
                        dialog.setBooleanCallback(new BooleanCallback() {
                            @Override
                            public void onToggle(boolean isOn) {
                                // Runs whatever isOn is: any toggle turns background music on and
                                // posts refresh so that subscribers reload.
                                UserSettings.getInstance().setIsBackgroundMusic(true);
                                RxBus.get().post("refresh", new TagMessage("music"));
                            }
                        });
                        dialog.show();
                    } else {
                        UserSettings.getInstance().setBackgroundMusicName(task.name);
                        // The stored path joins the name and the file path with a semicolon. For
                        // example, name a and filePath /x/a.mp3 give a;/x/a.mp3.
                        UserSettings.getInstance().setBackgroundMusicPath(task.name + ";" + task.filePath);
                        UserSettings.getInstance().setIsBackgroundMusic(true);
                        RxBus.get().post("refresh", new TagMessage("music"));
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root element are not applied.
        View view = inflater.inflate(R.layout.fragment_music, null);
        ButterKnife.bind(this, view);
        // Pairs with the unregister call in onDestroyView, so onRefresh receives events only while
        // the view exists.
        RxBus.get().register(this);
        readArguments();
        return view;
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Unchecked cast of the serialized list. Without arguments, musicItems and typeId stay
            // null and type stays 0.
            musicItems = (ArrayList<BgMusicItem>) getArguments().getSerializable("items");
            typeId = getArguments().getString("typeId");
            type = getArguments().getInt("type");
        }
    }

    public void registerPlaylistListener() {
        // DownloadManager holds a single listener field, so this replaces any earlier listener and
        // only the last fragment to call this gets callbacks.
        DownloadManager.getInstance(getActivity()).listener = this;
    }

    @Override
    public void onTaskWaiting(DownloadTask task) {
        adapterHandler.sendEmptyMessage(0);
    }

    @Override
    public void onTaskInfo(DownloadTask task, int status, String title, String error) {
        adapterHandler.sendEmptyMessage(0);
    }

    @Override
    public void onTaskPaused(DownloadTask task) {
        adapterHandler.sendEmptyMessage(0);
    }

    @Override
    public void onTaskProgress(DownloadTask task, float progress) {
        adapterHandler.sendEmptyMessage(0);
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        adapterHandler.sendEmptyMessage(0);
    }

    @Override
    public void onQueueFull() {
        adapterHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A released MediaPlayer cannot be reused, so the field is nulled and a later view has to
        // create a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        RxBus.get().unregister(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as unhandled, and MediaPlayer then goes on to call its
        // completion listener.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    /**
     * Also receives the refresh events that this fragment posts itself, delivered on the main
     * thread.
     */
    @Subscribe(tags = { @Tag(value = "refresh") }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
    }

    private void handleItemSelected(BgMusicItem item, boolean stopOnselected, int position) {
    }


}
