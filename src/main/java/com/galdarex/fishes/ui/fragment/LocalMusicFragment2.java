/*
 * Lists the records returned by TTSDataManager.getAllRecordsByTime, previews them with a PcmPlayer
 * and returns the tapped row's position to the calling activity. onCreateView loads the list and
 * creates the player, and onResume reloads the list. A play click picks a file path and either
 * plays it at once (same row) or through handler's MSG_PLAY message (another row). Player
 * callbacks move the adapter's highlighted row through playingPosition. pendingPlay marks a track
 * switch in progress, so an error raised while the old track is released does not clear the new
 * row.
 */
package com.galdarex.fishes.ui.fragment;

import text.util.chars.StringUtil;

import audio.pcm.source.PcmFileSource;
import audio.player.PcmPlayer;
import audio.player.PlayerListener;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.ui.adapter.MyWorkAdapter2;
import com.galdarex.fishes.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class LocalMusicFragment2 extends Fragment implements MyWorkAdapter2.OnItemPlayListener, PlayerListener, AdapterView.OnItemClickListener {
    /**
     * Result code sent with the chosen position in onItemClick.
     */
    public static final int RESULT_CODE = 10009;
    private static final String KEY_DATA_LIST = "key_data_list";
    private ListView listView;
    private MyWorkAdapter2 adapter;
    LinearLayout emptyLayout;
    private ArrayList<TrackInfo> musicList = new ArrayList<>();
    /**
     * -1 means no row is playing; any other value is the adapter row index being played or about
     * to be played.
     */
    private int playingPosition = -1;
    TrackInfo currentMusic;
    private PcmPlayer player;
    /**
     * True from the release of the old track until handler starts the new one; while it is set,
     * onError2 leaves playingPosition alone.
     */
    private boolean pendingPlay = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_music, null);
        RxBus.get().register(this);
        listView = (ListView) view.findViewById(R.id.m_music_lv);
        emptyLayout = (LinearLayout) view.findViewById(R.id.m_empty_ll);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.tips).setVisibility(View.GONE);
        //获取数据库的数据来显示
        musicList = TTSDataManager.getInstance(getActivity()).getAllRecordsByTime();
        // The adapter is only created when there are rows, so the callbacks below that use adapter
        // depend on a non-empty load.
        if (musicList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new MyWorkAdapter2(musicList, this, getActivity());
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyLayout);
        }
        player = new PcmPlayer();
        player.setListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        // Reloads on every resume, so records added while the fragment was away appear.
        musicList = TTSDataManager.getInstance(getActivity()).getAllRecordsByTime();

        if (null != musicList && musicList.size() > 0) {
            // adapter is null when onCreateView found no rows; it is created here the first time
            // rows appear.
            if (null != adapter) {
                adapter.setItems(musicList);
            } else {
                adapter = new MyWorkAdapter2(musicList, this, getActivity());
                listView.setAdapter(adapter);
                listView.setEmptyView(emptyLayout);
            }
        }
        if (musicList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            // Visibility is switched only when the list is not already shown, which covers coming
            // back from the empty state.
            if (!listView.isShown()) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onStarted() {
        // The row is highlighted only when playback actually starts, not when it is clicked.
        adapter.setPlayingPosition(playingPosition);
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    /**
     * Does nothing when the player is idle; otherwise it stops the player and clears the
     * highlighted row.
     */
    public void stopPlayback() {
        if (player.isPlaying()) {
            player.stop();
            playingPosition = -1;
            adapter.setPlayingPosition(playingPosition);
        }
    }

    @Override
    public void onFinished() {
        playingPosition = -1;
        adapter.setPlayingPosition(playingPosition);
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onProgress(int posMs) {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onError2(int errorId, String errorMsg) {
        if (!pendingPlay) {
            playingPosition = -1;
            adapter.setPlayingPosition(playingPosition);
        }
    }

    @Override
    public void onOpening() {

    }

    @Override
    public void onIdle() {

    }

    /**
     * Kept across clicks; when checkStatus is a valid path but the file is missing, choiceMusic
     * is played.
     */
    private String playPath = null;

    /**
     * A click on the playing row releases the player without touching playingPosition. A click on
     * the same row while idle plays it directly. A click on any other row records its position and
     * posts MSG_PLAY; if a track is playing, it is released first with pendingPlay set.
     */
    @Override
    public void onPlayClick(final TrackInfo track, int position) {
        // Cancels any play request still queued from an earlier click, so only the latest track
        // starts.
        handler.removeMessages(MSG_PLAY);
        currentMusic = track;
        if (playingPosition == position) {
            if (player.isPlaying()) {
                player.release();
            } else {
                // checkStatus is used only when all three checks pass; empty text or a failed
                // isValidFile check goes straight to choiceMusic.
                if (StringUtil.hasText(track.checkStatus) && FileUtil.isValidFile(track.checkStatus)) {
                    if (new File(track.checkStatus).exists()) {
                        playPath = track.checkStatus;
                    } else {
                        playPath = track.choiceMusic;
                    }
                } else {
                    playPath = track.choiceMusic;
                }
                playingPosition = position;
                try {
                    PcmFileSource source = new PcmFileSource(
                            playPath,
                            16000,
                            1,
                            16
                    );
                    // Each play starts from the beginning of the file.
                    source.seekToMs(0);
                    player.play(source);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "播放错误", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            playingPosition = position;
            if (player.isPlaying()) {
                pendingPlay = true;
                player.release();
                // release reports onFinished, which clears the playing row.
                playingPosition = position;
                handler.sendEmptyMessage(MSG_PLAY);
            } else {
                handler.sendEmptyMessage(MSG_PLAY);
            }
        }
    }

    /**
     * The what code for the deferred start of the track held in currentMusic.
     */
    public static final int MSG_PLAY = 1003;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY:
                    if (StringUtil.hasText(currentMusic.checkStatus) && FileUtil.isValidFile(currentMusic.checkStatus)) {
                        if (new File(currentMusic.checkStatus).exists()) {
                            playPath = currentMusic.checkStatus;
                        } else {
                            playPath = currentMusic.choiceMusic;
                        }
                    } else {
                        playPath = currentMusic.choiceMusic;
                    }
                    try {
                        PcmFileSource source = new PcmFileSource(
                                playPath,
                                16000,
                                1,
                                16
                        );
                        source.seekToMs(0);
                        player.play(source);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "播放错误", Toast.LENGTH_LONG).show();
                    }
                    pendingPlay = false;
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops audio when the view goes away; a new player is created in the next onCreateView.
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The extra holds the list position, not a record id.
        Intent intent = new Intent();
        intent.putExtra("audioId", position);
        getActivity().setResult(RESULT_CODE, intent);
        getActivity().finish();
    }
}
