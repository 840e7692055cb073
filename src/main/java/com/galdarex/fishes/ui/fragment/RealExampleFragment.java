/*
 * Lists real-voice samples and plays them. onCreateView binds the list, then initList sets up the
 * adapter and fills it from RealAnchorManager's cached samples, or loads them when nothing is
 * cached. Handler message 1000 pushes the samples field into the adapter. The adapter reports
 * through a DownloadListener: its onProgress value is used as a row index to open that sample's
 * detail screen. A successful onComplete plays the URL through AudioPlayer, with this fragment as
 * prepared and completion listener. The shared player is released on failure, on completion and on
 * destroy.
 */
package com.galdarex.fishes.ui.fragment;

import text.util.chars.StringUtil;

import android.content.Intent;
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

import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.CommentTypeLoader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.bl.bizinterface.model.RealSampleInfo;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.ui.adapter.RealExampleAdapter;
import com.galdarex.fishes.ui.real.RealAnchorDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RealExampleFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    @BindView(R.id.m_example_lv)
    ListView mExampleLv;

    RealExampleAdapter adapter;
    /**
     * Starts empty so the adapter has a list before any data arrives.
     */
    List<RealSampleInfo> samples = new ArrayList<>();
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    adapter.setSamples(samples);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_example, null);
        ButterKnife.bind(this, view);
        initList();
        return view;
    }

    private void initList() {
        adapter = new RealExampleAdapter(getActivity());
        adapter.setPlayer(new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
                // The int argument is treated as the tapped row, indexing samples to get the
                // sample id.
                intent.putExtra("id", samples.get(progress).sample.id);
                startActivity(intent);
            }

            @Override
            public void onComplete(String url, boolean success) {
                if (success) {
                    // A success with an empty URL plays nothing.
                    if (!StringUtil.isEmptyText(url)) {
                        playSample(url);
                    }
                } else {
                    // A failed download releases the shared player.
                    AudioPlayer.release();
                }
            }
        });
        mExampleLv.setAdapter(adapter);
        AnchorDetails anchorDetails = RealAnchorManager.instance().getSample();
        // Either a missing details object or a missing sample list triggers a network load.
        if (anchorDetails == null || anchorDetails.getSamples() == null) {
            // Samples are loaded with the fixed id "1".
            loadSamples("1");
        } else {
            // Cached samples are posted through the handler like loaded ones, so the adapter is
            // filled in one place.
            samples = RealAnchorManager.instance().getSample().getSamples();
            handler.sendEmptyMessage(1000);
        }
    }

    private void loadSamples(String id) {
        new CommentTypeLoader(getActivity()).loadReplyTypes(id, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                AnchorDetails anchorDetails = new Gson().fromJson(data, AnchorDetails.class);
                // Stored in the manager so later views use this result instead of loading again.
                RealAnchorManager.instance().setSampleDetails(anchorDetails);
                // Reads back from the manager after storing, so the list is the manager's copy; a
                // null parse result leaves the list empty.
                samples = anchorDetails != null ? RealAnchorManager.instance().getSample().getSamples()
                        : new ArrayList<RealSampleInfo>();
                // Sent even when the parse gave null, so the list shows the empty state.
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(String url, String message) {
                CallbackDispatcher.notifyFailed(this, url, message);
            }
        });
    }

    private void playSample(String url) {
        // This fragment receives both player callbacks: onPrepared starts playback and
        // onCompletion frees the player.
        AudioPlayer.play(url, this, this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only once preparation has finished.
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player so playback does not continue after the fragment is gone.
        AudioPlayer.release();
        handler.removeCallbacksAndMessages(null);
    }
}
