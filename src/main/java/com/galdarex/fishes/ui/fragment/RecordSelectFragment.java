/*
 * Lists recorder audio files, plays one when the list asks, and hands the chosen file back to
 * other screens. onCreateView binds the views, registers with RxBus and calls setupList. setupList
 * picks a folder by device brand, fills mp3Infos with loadAudioFiles, and puts an AudioAdapter
 * over that list. Playback goes through the static AudioPlayer with this fragment as both
 * listeners: onPrepared starts the player, and onCompletion or onDestroy release it. The next
 * button looks up the adapter's selected index in mp3Infos, posts that entry on the "refresh" tag
 * and finishes the activity.
 */
package com.galdarex.fishes.ui.fragment;

import text.util.chars.StringUtil;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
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
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.ui.adapter.AudioAdapter;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordSelectFragment extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Filled by loadAudioFiles before the adapter gets it, and nothing here clears it. onClick
     * looks it up with the adapter's selected index, so the adapter must keep the same order.
     */
    List<Mp3Info> mp3Infos = new ArrayList<>();
    AudioAdapter audioAdapter;
    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;

    /**
     * Must run after ButterKnife.bind, because mAudioLv is set only by the binding. Each call
     * appends to mp3Infos, because the list is never emptied first.
     */
    private void setupList() {
        String dir = getRecordDirectory();
        loadAudioFiles(dir);
        audioAdapter = new AudioAdapter(getActivity());
        audioAdapter.setSongs(mp3Infos);
        audioAdapter.setPlayer(new DownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(String filePath, boolean completed) {
                // The adapter reports through this callback: true releases the shared player, and
                // false starts playing filePath.
                if (completed) {
                    AudioPlayer.release();
                } else {
                    playAudio(filePath);
                }
            }
        });
        mAudioLv.setAdapter(audioAdapter);
    }

    private void playAudio(String filePath) {
        // This fragment is passed as both the prepared and the completion listener, so onPrepared
        // and onCompletion below control starting and releasing.
        AudioPlayer.play(filePath, this, this);
    }

    private boolean isAudioFile(String path) {
        // The extension is lower-cased before the switch, so upper-case extensions match as well;
        // any other extension is rejected.
        String temp = FileUtil.getExtension(path).toLowerCase();
        switch (temp) {
            case "pcm":
            case "wav":
            case "mp3":
            case "m4a":
                return true;
            default:
                return false;
        }
    }


    // 按手机品牌取系统录音机的默认保存目录
    public String getRecordDirectory() {
        File path = Environment.getExternalStorageDirectory();
        File file;
        // The brand is upper-cased so the match ignores case. Two of the brands share one folder,
        // and any brand not listed takes the default branch.
        String brand = CommonUtils.getBrand().toUpperCase();
        switch (brand) {
            case "XIAOMI":
                file = new File(path, "MIUI/sound_recorder/");
                break;
            case "HUAWEI":
                file = new File(path, "Sounds/");
                break;
            case "MEIZU":
                file = new File(path, "Recorder/");
                break;
            case "OPPO":
                file = new File(path, "Recordings/");
                break;
            case "VIVO":
                file = new File(path, "Record/");
                break;
            case "SAMSUNG":
                file = new File(path, "Sounds/");
                break;
            default:
                file = new File(path, "");
                break;
        }
        return file.getPath();
    }

    public void loadAudioFiles(String basePath) {
        try {
            // A separator is added to the base path before listing. Backslashes are then removed
            // from each path and name, both for the isFile check and for every field stored in
            // Mp3Info.
            List<File> files = FileUtil.listFilesRecursive(basePath + File.separator);
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i).getPath().replace("\\", "");
                File file = new File(path);
                if (!file.isFile() || !isAudioFile(path)) {
                    continue;
                }
                Mp3Info mp3Info = new Mp3Info();
                mp3Info.setTitle(FileUtil.removeExtension(files.get(i).getName()).replace("\\", ""));
                mp3Info.setUrl(files.get(i).getPath().replace("\\", ""));
                mp3Info.setFileName(files.get(i).getName().replace("\\", ""));
                mp3Info.setCreateTime(FileUtil.getLastModifiedTime(files.get(i).getPath().replace("\\", "")));
                // The duration is read from each file while loading, on the thread that runs
                // onCreateView, so a folder with many files makes view creation slower.
                mp3Info.setDuration(AudioPlayer.probeDuration(mp3Info.getUrl()));
                mp3Infos.add(mp3Info);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.m_next_tv)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_next_tv:
                int num = audioAdapter.getSelectedIndex();
                // -1 means nothing is selected. A dialog explains this and the method returns
                // without posting anything.
                if (num == -1) {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setTitleText("出错了");
                    dialog.setMessageText("请先选择音频，然后才可以进入下一步！");
                    dialog.setPositive("知道了", 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                Mp3Info audio = mp3Infos.get(num);
                // A blank title falls back to the file name without its extension before the entry
                // is posted.
                if (StringUtil.isEmptyText(audio.getTitle())) {
                    audio.setTitle(FileUtil.removeExtension(audio.getFileName()));
                }
                // The message carries the tag "update_audio" on the bus tag "refresh".
                // TaskFragment's onRefresh also listens on "refresh" but ignores this tag.
                TagMessage msg = new TagMessage("update_audio");
                msg.setMp3Info(audio);
                RxBus.get().post("refresh", msg);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioPlayer.release();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root view's layout params from XML are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        setupList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release runs on teardown so playback stops with the fragment; the RxBus registration
        // made in onCreateView is dropped after it.
        AudioPlayer.release();
        RxBus.get().unregister(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // 音频播放准备完毕，开始播放
        mp.start();
    }

}
