/*
 * Shows the text samples of one type in a list, plays a row's MP3 through AudioPlayer, and sends a
 * chosen sample's text on to the home screen. onCreateView reads the type, builds the adapter and
 * asks SamplesManager for samples. The load listener keeps only matching items and posts a
 * message, and the handler then pushes the list into the adapter. Which row is playing is kept as
 * the adapter's playing position, where -1 means none. It is reset when playback ends or the
 * playing row is tapped again, and AudioPlayer is released before each new play, on use and on
 * destroy.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.CacheStore;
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

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamples;
import com.galdarex.fishes.bl.tts.SamplesManager;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.adapter.ExampleAdapter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of ExampleTxtActivity: the text samples of one type ("typeId" argument). A row plays its
 * audio, or hands its text to the home screen's input the way other screens do ("cache" then
 * "txtInput").
 */
public class TextSamplesFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * The only message the handler acts on; it means the samples field now holds this page's list.
     */
    private static final int MSG_SAMPLES_LOADED = 1000;

    ListView mExampleLv;
    ExampleAdapter adapter;
    String typeId;
    /**
     * Replaced as a whole by each onSuccess and never changed in place; onPlay indexes it by
     * adapter row, so it matches the rows only once the handler has pushed this same list.
     */
    List<TextSamples.ItemsBean> samples = new ArrayList<>();
    /**
     * Built with the fragment, so it runs on the looper of the creating thread; returning false
     * falls through to Handler's own handleMessage, which does nothing.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // adapter is null until onCreateView runs, and a message arriving before then is
            // dropped.
            if (message.what == MSG_SAMPLES_LOADED && adapter != null) {
                adapter.setItems(samples);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    /**
     * The type goes into the arguments bundle so it is still there when the system recreates the
     * fragment.
     */
    public static TextSamplesFragment newInstance(String typeId) {
        TextSamplesFragment fragment = new TextSamplesFragment();
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_example, null);
        mExampleLv = view.findViewById(R.id.m_example_lv);
        // With no arguments typeId stays null, no item passes the filter in onSuccess, and the
        // list stays empty.
        typeId = getArguments() != null ? getArguments().getString("typeId") : null;
        initList();
        return view;
    }

    private void initList() {
        adapter = new ExampleAdapter(getActivity());
        adapter.setListener(new ExampleAdapter.ItemActionListener() {
            @Override
            public void onExport(TextSamples.ItemsBean itemsBean) {
                useSample(itemsBean);
            }

            @Override
            public void onPlay(int position, boolean sameItem) {
                AudioPlayer.release();
                if (sameItem) {
                    adapter.setPlayingPosition(-1);
                } else {
                    adapter.setPlayingPosition(position);
                    String url = samples.get(position).getMp3url();
                    if (!StringUtil.isEmptyText(url)) {
                        // The fragment takes both callbacks: onPrepared starts the sound and
                        // onCompletion clears the row mark.
                        AudioPlayer.play(url, TextSamplesFragment.this, TextSamplesFragment.this);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        mExampleLv.setAdapter(adapter);
        SamplesManager.instance().getTextSamplesByType(new SamplesManager.TextSamplesListener() {
            @Override
            public void onSuccess(TextSamples result) {
                // The manager may later answer this listener with the whole list once its load
                // ends, so only this page's type is kept.
                List<TextSamples.ItemsBean> items = new ArrayList<>();
                if (result != null && result.getItems() != null) {
                    for (TextSamples.ItemsBean item : result.getItems()) {
                        if (typeId != null && typeId.equals(item.getType())) {
                            items.add(item);
                        }
                    }
                }
                samples = items;
                // The adapter is changed only from the handler, never directly from this callback.
                handler.sendEmptyMessage(MSG_SAMPLES_LOADED);
            }

            @Override
            public void onFail() {
            }
        }, typeId);
    }

    /**
     * Puts the sample's text where the home screen reads its input, switches to the dubbing tab
     * and returns to the home screen.
     */
    private void useSample(TextSamples.ItemsBean itemsBean) {
        AudioPlayer.release();
        CacheStore.put(getActivity(), "cache", itemsBean.getText());
        TagMessage tag = new TagMessage("home_index");
        tag.total = 0;
        RxBus.get().post("refresh", tag);
        RxBus.get().post("refresh", new TagMessage("txtInput"));
        // CLEAR_TOP with SINGLE_TOP brings back a running HomeActivity and drops the activities
        // above it, instead of stacking a new one.
        startActivity(new Intent(getActivity(), HomeActivity.class)
                .putExtra("index", 0)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        requireActivity().finish();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Any finished playback clears the mark, so no row stays shown as playing.
        AudioPlayer.release();
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops audio that would otherwise keep calling back into this fragment, and drops any
        // load message still queued.
        AudioPlayer.release();
        handler.removeCallbacksAndMessages(null);
    }
}
