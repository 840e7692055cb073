/*
 * Lets the user choose an audio track and hands the choice to other screens by posting an
 * "update_audio" TagMessage on the RxBus "refresh" tag, then closing. Tracks come either from the
 * device's local audio list, which the search box filters and whose items can be previewed through
 * AudioPlayer, or from the external media picker. A picked file goes through useSelectedAudio,
 * which takes one of three paths. If the owner extra is present it sends at once. If the path is
 * already in the cached "audioLinkData" list it sends after a one-second delay. Otherwise it first
 * trims the file into a temp mp3 with MediaProcessor and sends only when that succeeds.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.CacheStore;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.dmcbig.mediapicker.PickerActivity;
import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.api.DurationFormatter.LocalAlbumLoader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.ui.adapter.AudioAdapter;
import com.galdarex.fishes.util.DebugLog;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import text.util.chars.StringUtil;
import lib.log.core.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddMediaActivity extends AudioBaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * When this extra is present, useSelectedAudio sends immediately without trimming. Its value
     * becomes the message url, and "video" is used when it is absent.
     */
    public static final String OWNER_EXTRA = "local_transcription_owner";
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;
    @BindView(R.id.m_next_tv)
    TextView mNextTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;


    /**
     * Created in initView, so filterAudioList and the click handler depend on initView having run
     * first.
     */
    AudioAdapter audioAdapter;
    /**
     * The full local list, replaced in initView by the loader's result.
     */
    List<Mp3Info> audios = new ArrayList<>();
    /**
     * Reused buffer holding the current search matches; it is cleared on every filter pass.
     */
    List<Mp3Info> filterAudios = new ArrayList<>();

    /**
     * Read from the "type" extra in initView, which calls equals on it, so the extra must be
     * supplied. "video" shows the picker button, and "video2" makes an empty picker result close
     * the screen.
     */
    String mediaType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_media;
    }

    /**
     * Returning false keeps the base onDestroy from emptying the temp directory, so the temp.mp3
     * written by useSelectedAudio survives after this screen closes.
     */
    @Override
    protected boolean shouldClearCacheOnDestroy() {
        return false;
    }

    /**
     * Without the owner extra the url is "video", so this posts the same message as the two other
     * branches of useSelectedAudio.
     */
    private void sendRefreshEvent(Mp3Info mp3Info) {
        TagMessage tagMessage = new TagMessage("update_audio");
        tagMessage.setMp3Info(mp3Info);
        String owner = getIntent().getStringExtra(OWNER_EXTRA);
        if (owner == null) {
            owner = "video";
        }
        tagMessage.setUrl(owner);
        RxBus.get().post("refresh", tagMessage);
    }

    private void useSelectedAudio(String inputAudio) {
        if (getIntent().hasExtra(OWNER_EXTRA)) {
            Mp3Info mp3Info = new Mp3Info();
            mp3Info.setTitle(FileUtil.getFileNameFromPath(inputAudio));
            mp3Info.setUrl(inputAudio);
            // Duration is probed from the source file itself, since this path does no trimming.
            Long duration = AudioPlayer.probeDuration(inputAudio);
            mp3Info.setDuration(duration);
            sendRefreshEvent(mp3Info);
            finish();
            return;
        }
        // Reached only when the owner extra is absent, so the fixed "video" url below matches what
        // sendRefreshEvent would use. Duration is sent as 0 instead of being probed.
        if (isLinkAlreadyAdded(inputAudio)) {
            Mp3Info mp3Info = new Mp3Info();
            mp3Info.setTitle(FileUtil.getFileNameFromPath(inputAudio));
            mp3Info.setUrl(inputAudio);
            mp3Info.setDuration(0L);
            // finish runs right away while this thread sleeps one second and then posts from the
            // background thread, so the event arrives after this screen has started closing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        TagMessage tagMessage2 = new TagMessage("update_audio");
                        tagMessage2.setMp3Info(mp3Info);
                        tagMessage2.setUrl("video");
                        RxBus.get().post("refresh", tagMessage2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            finish();
            return;
        }

        final File selectedFile = new File(inputAudio);

        showLoadingDialog("解析中...");
        if (DebugLog.enabled) {
            Logger.debug("file exists = " + selectedFile.exists() + ";inputAudio=" + inputAudio);
        }

        // Fixed file name, so each trim overwrites the previous result.
        String outputAudio = PathConfig.tmpDirRootPath() + "temp.mp3";
        // Trims from 0 to the probed full length, which re-encodes the whole file. The result
        // arrives in onResult, possibly off the UI thread. The base dismissLoadingDialog posts to
        // the UI thread, so calling it from there works.
        MediaProcessor.trimAudioRange(inputAudio, outputAudio, 0, AudioPlayer.probeDuration(inputAudio),
                new MediaProcessor.ProgressListener() {
                    @Override
                    public void onProgress(int i) {
                    }

                    @Override
                    public void onResult(int resultCode, String message) {
                        // Only result code 0 posts and closes the screen. Any other code just
                        // hides the loading dialog and leaves the user here to pick again.
                        if (resultCode == 0) {
                            Mp3Info mp3Info = new Mp3Info();
                            mp3Info.setTitle(FileUtil.getFileNameFromPath(inputAudio));
                            mp3Info.setUrl(inputAudio);
                            // The duration comes from the trimmed output, while the url still
                            // points to the original input.
                            Long duration = AudioPlayer.probeDuration(outputAudio);
                            mp3Info.setDuration(duration);
                            TagMessage tagMessage2 = new TagMessage("update_audio");
                            tagMessage2.setMp3Info(mp3Info);
                            tagMessage2.setUrl("video");
                            RxBus.get().post("refresh", tagMessage2);
                            finish();
                        }
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * Stops any preview and clears the selection before rebuilding the list, because the selected
     * index would otherwise point into a list whose positions have changed.
     */
    private void filterAudioList() {
        AudioPlayer.release();
        filterAudios.clear();
        audioAdapter.clearSelection();
        String text = mInputEt.getText().toString();
        if (StringUtil.isEmptyText(text)) {
            audioAdapter.setSongs(audios);
            audioAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < audios.size(); i++) {
                // Case-sensitive substring match on the file name. For example, "ab" matches
                // "tab.mp3" but not "AB.mp3".
                if (audios.get(i).getFileName().contains(text)) {
                    filterAudios.add(audios.get(i));
                }
            }
            audioAdapter.setSongs(filterAudios);
            audioAdapter.notifyDataSetChanged();
        }
    }

      /**
       * Plays the url for preview with this activity as the prepared and completion listener, so
       * onPrepared starts playback and onCompletion frees the player.
       */
      private void downloadAudio(final String episodeUrl) {
        AudioPlayer.play(episodeUrl, this, this);
    }

    /**
     * Compares trimmed strings against the "link" field of each object in the cached JSON array,
     * which defaults to "[]" so a missing cache yields false. If the JSON is malformed or an entry
     * lacks "link", the exception ends the scan and the method returns false, even though entries
     * before it were already checked.
     */
    private boolean isLinkAlreadyAdded(String val) {
        String previousVal = (String) CacheStore.get(this, "audioLinkData", "[]");
        try {
            JSONArray lastMyaJsonArray = new JSONArray(previousVal);
            for (int i = 0; i < lastMyaJsonArray.length(); i++) {
                String link = lastMyaJsonArray.getJSONObject(i).getString("link");
                if (val.trim().equals(link.trim())) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Overrides the base initView without calling it, so the base MediaPlayer is not created here.
     * Previews go through AudioPlayer instead.
     */
    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, mRootLl);
        mediaType = getIntent().getStringExtra("type");
        mTitleTv.setText("导入音频");
        if (mediaType.equals("video")) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText("选择视频");
            mRightTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        } else {
            mRightTv.setVisibility(View.GONE);
        }
        audios = LocalAlbumLoader.loadLocalAudios(this);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke, which also stops any preview and drops the
                // selection.
                filterAudioList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        audioAdapter = new AudioAdapter(this);
        audioAdapter.setSongs(audios);
        // The adapter reports through this listener: isLast true stops the preview, and any other
        // call plays the given url.
        audioAdapter.setPlayer(new DownloadListener() {
            @Override
            public void onComplete(String url, boolean isLast) {
                if (isLast) {
                    AudioPlayer.release();
                } else {
                    downloadAudio(url);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        mAudioLv.setAdapter(audioAdapter);

    }

    @OnClick({R.id.m_back_iv, R.id.m_next_tv, R.id.m_right_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_next_tv:
                int selectedIndex = audioAdapter.getSelectedIndex();
                // The index refers to whatever list the adapter currently shows, filtered or full.
                // The count check rejects the negative or out-of-range value meaning nothing is
                // selected.
                if (selectedIndex >= 0 && selectedIndex < audioAdapter.getCount()) {
                    Mp3Info mp3Info = (Mp3Info) audioAdapter.getItem(selectedIndex);
                    sendRefreshEvent(mp3Info);
                    finish();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitleText("出错了");
                    dialog.setMessageText("请先选择音频，然后才可以进入下一步！");
                    dialog.setPositive("知道了", 0, 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.m_right_tv:
                Intent intent = new Intent();
                intent.setClass(this, PickerActivity.class);
                // Requests a single pick with select_mode 102. The request code 66 is the one
                // onActivityResult checks for.
                intent.putExtra("select_mode", 102);
                int maxSelect = 1;
                intent.putExtra("max_select_count", maxSelect);
                startActivityForResult(intent, 66);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 19901026 is the result code the media picker returns with a selection
        if (requestCode == 66 && resultCode == 19901026) {
            if (data != null) {
                // selectedMedia and selectedPath are fields of AudioBaseActivity.
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                // Requires a non-empty first item with a non-empty path. Extra items beyond the
                // first are ignored.
                if (selectedMedia != null && !selectedMedia.isEmpty() && selectedMedia.get(0) != null && !TextUtils.isEmpty(selectedMedia.get(0).path)) {
                    selectedPath = selectedMedia.get(0).path;
                    useSelectedAudio(selectedPath);
                } else {
                    // An empty pick closes the screen only for the "video2" type. Other types stay
                    // open.
                    if (mediaType.equals("video2")) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Starts every player that reports ready. Unlike the base version it does no identity check,
     * because the player here belongs to AudioPlayer.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer.release();
    }

    /**
     * The base onDestroy frees only its own MediaPlayer, so the AudioPlayer preview is released
     * here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
    }
}
