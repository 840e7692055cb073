/*
 * Shows a music list through MyWorkAdapter, previews tracks with a MediaPlayer and returns a
 * tapped row's position to the activity. The view is built in onCreate and only handed back in
 * onCreateView. Each play click first stops other playback: it removes the loop_index cache entry,
 * posts a stop_play bus message and stops PlayerService. It then stops or starts the tapped track.
 * prepareAsync leads to onPrepared, which starts the audio and highlights playingIndex. Completion
 * clears the highlight, while error, onStop and stopPlayback release the player when they act.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.DurationFormatter.MusicFile;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.adapter.MyWorkAdapter;

import java.io.IOException;

public class MusicListFragment extends Fragment implements View.OnClickListener,
        MyWorkAdapter.PlayClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        AdapterView.OnItemClickListener {

    /**
     * Result code sent with the chosen position in onItemClick.
     */
    public static final int SELECT_RESULT_CODE = 10008;
    View rootView;
    private ListView listView;
    private MyWorkAdapter adapter;
    LinearLayout emptyLayout;
    MediaPlayer mediaPlayer;
    /**
     * The row most recently asked to play; onPrepared highlights it, and a second click on it
     * while playing stops playback.
     */
    private int playingIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs in onCreate, which comes before onCreateView, so rootView is already set
        // here.
        return rootView;
    }

    void initView() {
        // Inflated against the activity's viewpager for layout params, but not attached to it.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_my_music, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        rootView.findViewById(R.id.tips).setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.m_music_lv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.m_empty_ll);
        adapter = new MyWorkAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        // The empty layout shows whenever the adapter reports no items.
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // A player that exists but is not playing is released later by onStop.
                if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                getActivity().finish();
                break;
            case R.id.tip:
                DialogHelper.showMessageDialog(getContext(), "您可以通过“QQ音乐”下载音乐到本地。");
                break;
            default:
                break;
        }
    }


    @Override
    public void onPlayClick(final MusicFile track, int position) {
        // Runs on every play click, including the click that stops the current preview.
        CacheStore.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new TagMessage("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        // A tap on the playing row stops it: the highlight is cleared, and the player is released
        // and set to null, so the next click creates a new one.
        if (position == this.playingIndex && null != mediaPlayer && mediaPlayer.isPlaying()) {
            this.adapter.setPlayingPosition(-1);
            this.adapter.notifyDataSetChanged();
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            return;
        }
        if (this.mediaPlayer == null) {
            this.mediaPlayer = new MediaPlayer();
        }
        this.playingIndex = position;
        try {
            // reset returns a reused player to its idle state, so setDataSource can be called
            // again for a different track.
            this.mediaPlayer.reset();
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setDataSource(track.path);
            // Preparation is asynchronous; playback and the highlight only begin in onPrepared.
            this.mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (null != this.adapter) {
            this.adapter.setPlayingPosition(-1);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (null != this.mediaPlayer) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            Toast.makeText(getActivity(), getString(R.string.play_error), Toast.LENGTH_LONG).show();
            this.adapter.setPlayingPosition(-1);
            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs for the player prepared in onPlayClick, and playingIndex must still hold that row.
        mp.start();
        this.adapter.setPlayingPosition(this.playingIndex);
        this.adapter.notifyDataSetChanged();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Audio stops when the fragment leaves the screen, whether playing, paused or still
        // preparing.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
            this.adapter.setPlayingPosition(-1);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("audioId", position);
        getActivity().setResult(SELECT_RESULT_CODE, intent);
        getActivity().finish();
    }

    /**
     * Does nothing unless the player is playing, so a paused or preparing player is left for
     * onStop to release.
     */
    public void stopPlayback() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            this.adapter.setPlayingPosition(-1);
            this.adapter.notifyDataSetChanged();
        }
    }
}
