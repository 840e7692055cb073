/*
 * Loads the stored records with getAllRecordsByTime, shows them in a list, and lets the user start
 * or pause playback of one record. When the user presses next, it posts the chosen record on the
 * "refresh" tag and finishes the host activity. Play requests go through a Handler message, and
 * playback commands are posted on the RxBus "music" tag. The adapter callback writes selectedWork
 * and the handler later reads it, so that field is the state they share. onCreateView must bind
 * the views before initAudioList runs, because initAudioList sets the adapter on mAudioLv.
 */
package com.galdarex.fishes.ui.fragment;

import android.content.Intent;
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
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.ui.adapter.WorkMp3Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list shown by the adapter, the record most recently chosen for play or pause, and the
 * position sent with each play request.
 */
public class WorkSelectFragment extends Fragment {
    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;
    WorkMp3Adapter adapter;
    private List<TrackInfo> works = new ArrayList<>();
    TrackInfo selectedWork;
    int selectedPosition;
    private final static int MSG_PLAY_MUSIC = 4;

    private void initAudioList() {
        // The same list object is given to the adapter, so a position reported by the adapter
        // indexes this list directly in onClick.
        works = TTSDataManager.getInstance(getActivity()).getAllRecordsByTime();
        Intent intent = new Intent(getActivity(), PlayerService.class);
        // Starts PlayerService before any play or pause event is posted on the "music" tag.
        getActivity().startService(intent);
        adapter = new WorkMp3Adapter(getActivity());
        adapter.setItems(works);
        adapter.setOnPlayListener(new WorkMp3Adapter.OnPlayListener() {
            @Override
            public void onPlay(TrackInfo trackInfo, boolean play) {
                selectedWork = trackInfo;
                // A false flag queues a play request for this record through the handler, and a
                // true flag posts a "pause_music_pcm" command right away.
                if (!play)
                    sendPlayMessage();
                else
                    RxBus.get().post("music", new com.galdarex.fishes.business.rxbus.TrackInfo("pause_music_pcm"));
            }
        });
        mAudioLv.setAdapter(adapter);
    }

    /**
     * Sends selectedPosition as arg1, and the handler places it in the bitrate field of the
     * outgoing event.
     */
    private void sendPlayMessage() {
        Message m = new Message();
        m.what = MSG_PLAY_MUSIC;
        m.arg1 = selectedPosition;
        handler.sendMessage(m);
    }

    /**
     * Built when the fragment is constructed, so it runs on that thread's looper. Because it
     * returns false, Handler.handleMessage also runs afterwards, and that method does nothing by
     * default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_MUSIC:
                    // Copies fields of the selected record into a "play_music_pcm" event with
                    // playMode 1.
                    com.galdarex.fishes.business.rxbus.TrackInfo trackInfo = new com.galdarex.fishes.business.rxbus.TrackInfo("play_music_pcm");
                    trackInfo.lyrics = selectedWork.checkStatus;
                    trackInfo.album = selectedWork.choiceMusic;
                    trackInfo.playMode = 1;
                    trackInfo.artist = selectedWork.pathUrl;
                    trackInfo.bitrate = msg.arg1;
                    // Math.toIntExact throws ArithmeticException if the rounded duration does not
                    // fit in an int.
                    trackInfo.trackNumber = Math.toIntExact(selectedWork.getRoundedDuration());
                    RxBus.get().post("music", trackInfo);
                    break;
            }
            return false;
        }
    });

    @OnClick({R.id.m_next_tv})
    public void onClick(View v) {
        if (v.getId() == R.id.m_next_tv){
            // -1 from the adapter means no item is playing, and in that case a one-button dialog
            // is shown instead of moving on.
            int position = adapter.getPlayingPosition();
            if (position == -1) {
                final ConfirmDialog confirmDialog = new ConfirmDialog
                        (getActivity());
                confirmDialog.setTitleText("出错了");
                confirmDialog.setMessageText("请先选择音频，然后才可以进入下一步！");
                confirmDialog.setPositive("知道了", 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            } else {
                TrackInfo work = works.get(position);
                TagMessage tagMessage = new TagMessage("update_audio_work");
                tagMessage.setCallback(work);
                RxBus.get().post("refresh", tagMessage);
                getActivity().finish();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters of the root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroy.
        RxBus.get().register(this);
        initAudioList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Drops any queued play message so the handler does not post after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
