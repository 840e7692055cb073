/*
 * Lists local audio files, plays the file the list adapter reports, and sends the chosen song to
 * another screen over RxBus before closing the host activity. onCreateView binds the views,
 * registers this fragment on RxBus and then loads the list. onDestroy releases the shared
 * AudioPlayer and unregisters. AudioPlayer gets this fragment as both its prepared and its
 * completion listener, so a prepared track starts at once and a finished one is released. songs
 * and audioAdapter are set in loadAudioList, and onClick reads the adapter's selected index
 * against songs.
 */
package com.galdarex.fishes.ui.fragment;

import text.util.chars.StringUtil;

import android.media.MediaPlayer;
import android.os.Bundle;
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
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.ui.adapter.AudioAdapter;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;

    /**
     * Replaced in loadAudioList; onClick indexes this list with the adapter's selected position,
     * so it must match what the adapter shows.
     */
    List<Mp3Info> songs = new ArrayList<>();
    AudioAdapter audioAdapter;

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Frees the shared player as soon as a track ends, so no finished player is left held.
        AudioPlayer.release();
    }

    /**
     * 播放音乐
     *
     * @param filePath 音乐路径
     */
    private void playAudio(String filePath) {
        AudioPlayer.play(filePath, this, this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }


    private void loadAudioList() {
        // The same list reference is handed to the adapter below and later read in onClick.
        songs = com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader.loadLocalAudios(getActivity());
        audioAdapter = new AudioAdapter(getActivity());
        audioAdapter.setSongs(songs);
        audioAdapter.setPlayer(new com.galdarex.fishes.audio.callback.DownloadListener() {
            @Override
            public void onProgress(int p) {

            }

            @Override
            public void onComplete(String filePath, boolean isStop) {
                // isStop true ends playback; otherwise the reported file path is played.
                if (isStop) {
                    AudioPlayer.release();
                } else {
                    playAudio(filePath);
                }
            }
        });
        mAudioLv.setAdapter(audioAdapter);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        View root = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, root);
        // Paired with unregister in onDestroy.
        RxBus.get().register(this);
        loadAudioList();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
        RxBus.get().unregister(this);
    }

    @OnClick(R.id.m_next_tv)
    public void onClick(View view) {
        if (view.getId() == R.id.m_next_tv) {
            final int position = audioAdapter.getSelectedIndex();
            // A position of -1 means nothing is selected; an error dialog is shown and the
            // activity stays open.
            if (position == -1) {
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText("出错了");
                dialog.setMessageText("请先选择音频，然后才可以进入下一步！");
                dialog.setPositive("知道了", 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                Mp3Info mp3Info = songs.get(position);
                String title = mp3Info.getTitle();
                // A song with an empty title takes its file name with the extension removed, so
                // the posted Mp3Info always has a title to show.
                if (StringUtil.isEmptyText(title)) {
                    mp3Info.setTitle(FileUtil.removeExtension(mp3Info.getFileName()));
                }
                TagMessage tagMessage = new TagMessage("update_audio");
                tagMessage.setMp3Info(mp3Info);
                // The message is tagged "update_audio" and posted on the "refresh" tag, and the
                // host activity is finished right after.
                RxBus.get().post("refresh", tagMessage);
                getActivity().finish();
            }

        }
    }
}
