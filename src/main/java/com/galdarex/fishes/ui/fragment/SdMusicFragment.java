/*
 * Lists the audio files found on the device and offers two actions per row. One previews the file
 * with a fragment-owned MediaPlayer; the other returns the row position to the host activity as
 * the chosen track. Starting a preview first silences other playback: it clears the cached
 * "loop_index", posts a "stop_play" message on the RxBus "refresh" tag, and stops PlayerService.
 * playingIndex is set when a preview is requested, and it becomes the adapter's highlighted row
 * only once onPrepared fires. Error, completion and stop callbacks reset that highlight or release
 * the player.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.CacheStore;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.api.DurationFormatter.MusicFile;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.adapter.LocalMusicAdapter;

import java.io.IOException;
import java.util.List;

public class SdMusicFragment extends Fragment implements LocalMusicAdapter.OnMusicClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Used as the activity result code when a track is picked.
     */
    public static final int RESULT_AUDIO_SELECTED = 10008;
    LinearLayout loadingLayout;
    ListView listView;
    LinearLayout emptyLayout;

    MediaPlayer mediaPlayer;
    private int playingIndex;
    private LocalMusicAdapter adapter;
    /**
     * This is the same list instance handed to the adapter, so rows map one-to-one onto its
     * positions.
     */
    List<MusicFile> soundList;

    private void initViews(View rootView) {
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.m_loading_ll);
        listView = (ListView) rootView.findViewById(R.id.m_local_lv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.m_empty_ll);
        soundList = LocalAlbumLoader.loadAll(getActivity());
        adapter = new LocalMusicAdapter(getActivity(), this);
        adapter.setMusicList(soundList);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyLayout);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sd_music, null);
        RxBus.get().register(this);
        initViews(rootView);
        return rootView;
    }

    /**
     * Acts only while audio is actually playing. A player that has finished or not yet started is
     * left allocated until onStop.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playingIndex = -1;
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMusicItemClick(int position, MusicFile info) {
        Intent intent = new Intent();
        // The extra is named "audioId" but holds the list position, not an id from MusicFile.
        intent.putExtra("audioId", position);
        getActivity().setResult(RESULT_AUDIO_SELECTED, intent);
        getActivity().finish();
    }

    @Override
    public void onMusicPlayClick(int position, MusicFile info) {
        String path = info.path;

        CacheStore.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new TagMessage("stop_play"));
        Intent service = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(service);

        // Tapping the row that is currently playing works as a toggle: it stops the audio,
        // releases the player and clears the highlight. playingIndex keeps its old value.
        if (position == playingIndex && mediaPlayer != null && mediaPlayer.isPlaying()) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        playingIndex = position;
        try {
            // reset() returns a reused player to the idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(SdMusicFragment.this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(SdMusicFragment.this);
            mediaPlayer.setOnPreparedListener(SdMusicFragment.this);
            mediaPlayer.setDataSource(path);
            // Preparation is asynchronous; playback and the row highlight begin in onPrepared. If
            // any of the exceptions below is thrown, only a stack trace is printed and no row is
            // highlighted.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(getActivity(), getString(R.string.play_error), Toast.LENGTH_LONG).show();
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false makes MediaPlayer also call onCompletion, which clears the highlight
        // again.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        adapter.setPlayingPosition(playingIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releasing here means a preview never continues once the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
