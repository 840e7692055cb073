/*
 * Lets the user pick an audio file or a saved work, apply one of five channel modes to it, try the
 * result on the built-in player and export it. The picked source arrives as an RxBus "refresh"
 * event in onRefresh, which sets sourcePath and resets the player UI. processAudio runs
 * MediaProcessor.cropVideo with the grid's selected index and stores the output path in
 * statusText. An empty statusText means the current settings have no processed file yet, so
 * try-play or export must process first. Changing the mode, loading a new source or a failed run
 * clears statusText. Export extracts PCM from statusText through publishWork, and playback
 * progress is driven by playHandler ticks that start in onPrepared.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;

import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import audio.wav.WavAudioUtils;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.CircleImageView;
import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.api.DurationFormatter;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.ui.adapter.AudioTypeAdapter;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity passes itself to AudioPlayer as both prepared and completion listener, so playback
 * start, progress ticks and the reset at the end are all handled here.
 */
public class AudioChangeActivity extends AudioBaseActivity implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * The two codes are the message.what values playHandler dispatches on: one for the seek bar
     * tick and one for the played-time tick.
     */
    private static final int MSG_PROGRESS_TICK = 3;
    private static final int MSG_PLAYED_TICK = 4;
    @BindView(R.id.m_dur_bar)
    SeekBar mDurBar;
    @BindView(R.id.m_played_dur)
    TextView mPlayedDur;
    @BindView(R.id.m_total_dur)
    TextView mTotalDur;
    @BindView(R.id.m_media_rl)
    RelativeLayout mMediaRl;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_try_rl)
    RelativeLayout mTryLl;
    @BindView(R.id.m_anchor_iv)
    CircleImageView mAnchorIv;
    @BindView(R.id.m_content_tv)
    TextView mContentTv;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_anchor_tv)
    TextView mAnchorTv;
    @BindView(R.id.m_duration_tv)
    TextView mDurationTv;
    @BindView(R.id.m_sound_gv)
    GridViewForScrollView mSoundGv;
    @BindView(R.id.m_try_play_iv)
    ImageView mTryPlayIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_add_rl)
    RelativeLayout mAddRl;
    /**
     * The adapter holds the selected channel mode; its index goes straight to cropVideo.
     */
    AudioTypeAdapter soundAdapter;
    /**
     * Tracks whether the try-play button shows pause; it is set before processing finishes, and
     * the failure callback sets it back.
     */
    boolean playing = false;
    /**
     * Path of the audio to process; empty until onRefresh receives a source, and processAudio
     * refuses to run while it is empty.
     */
    String sourcePath;

    /**
     * Grid labels, indexed by click position; OnSoundClick reads this array with the same
     * position, so the grid must never show more entries than these five.
     */
    private String[] soundEffectNames = {"系统默认", "立体声", "左声道", "右声道",
            "单声道"};

    /**
     * Both listener arguments are this activity, so onPrepared starts the player and schedules the
     * progress ticks.
     */
    private void playAudio(String filePath) {
        AudioPlayer.play(filePath, this, this);
    }

    /**
     * Runs MediaProcessor.extractPcm on the current statusText output into temp.pcm under the
     * temp root. Only a zero result builds the TrackInfo and opens the export dialog. The loading
     * dialog is dismissed on every result, so callers must show it before calling.
     */
    private void publishWork() {
        MediaProcessor.extractPcm(statusText, PathConfig.tmpDirRootPath() + "temp.pcm", new MediaProcessor.ProgressListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(int result, String message) {
                // Both choiceMusic and checkStatus point at the extracted temp.pcm, so the export
                // dialog reads the PCM rather than the processed mp3.
                if (result == 0) {
                    TrackInfo info = new TrackInfo();
                    info.isMp3Purchased = true;
                    info.isVip = true;
                    info.choiceMusic = PathConfig.tmpDirRootPath() + "temp.pcm";
                    info.checkStatus = PathConfig.tmpDirRootPath() + "temp.pcm";
                    info.delAd = mContentTv.getText().toString();
                    info.mixFileName = getString(R.string.app_name) + getString(R.string.专业配音服务软件);
                    // The export file name is the title shown in mContentTv plus ".mp3", for
                    // example "Song" becomes "Song.mp3".
                    info.anchorCollection = info.delAd + ".mp3";
                    info.voiceId = "音频修改";
                    DialogHelper.showToolsExportDialog(AudioChangeActivity.this, info);
                }
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Runs cropVideo from sourcePath into a new temp file. isPlay picks the next step on success:
     * true plays the result, false exports it. The loading dialog is shown here and dismissed in
     * the callback.
     */
    private void processAudio(boolean isPlay) {
        if (StringUtil.isEmptyText(sourcePath)) {
            showToast("请选择音频文件！");
            return;
        }
        // A timestamped name gives every run its own output file, so a new mode never overwrites
        // the file of an earlier one.
        statusText = PathConfig.tmpDirRootPath() + AudioTimeUtils.currentTimestampString() + ".mp3";
        showLoadingDialog(getString(R.string.处理中));
        // The selected grid index is the only mode value passed; the two zero arguments are passed
        // unchanged on every call.
        MediaProcessor.cropVideo(sourcePath, statusText, soundAdapter.getSelectedIndex(), 0, 0, new MediaProcessor.ProgressListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(int result, String message) {
                // On a non-zero result, statusText is cleared and the play button is reset, so
                // the next try-play or export processes the audio again.
                if (result == 0) {
                    String mp3 = statusText;
                    // The output is renamed to drop its extension, and statusText is updated to
                    // match, for example a path ending "x.mp3" becomes one ending "x". Without the
                    // second step statusText would name a file that no longer exists.
                    FileUtil.moveFile(mp3, FileUtil.removeExtension(mp3));
                    statusText = FileUtil.removeExtension(statusText);
                    if (isPlay) {
                        startPlayback(statusText);
                    } else {
                        publishWork();
                    }
                } else {
                    statusText = "";
                    playing = false;
                    mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
                }
                dismissLoadingDialog();
            }
        });

    }

    // Refreshes the seek bar every 200 ms and the played time every second while the player is alive.
    @SuppressLint("HandlerLeak")
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_TICK:
                    // Each tick reschedules itself only while the player is not released, so
                    // releasing the player ends both tick loops on their next run.
                    if (!AudioPlayer.isReleased()) {
                        int p = AudioPlayer.getCurrentPosition();
                        mDurBar.setProgress(p);
                        Message message = playHandler
                                .obtainMessage(MSG_PROGRESS_TICK);
                        playHandler.sendMessageDelayed(message, 200);
                    }
                    break;
                case MSG_PLAYED_TICK:
                    if (!AudioPlayer.isReleased()) {
                        int p = AudioPlayer.getCurrentPosition();
                        // The played time is formatted from the same player position the seek bar
                        // uses.
                        mPlayedDur.setText(app.prefs.StringUtil.formatDuration(p));
                        Message message = playHandler
                                .obtainMessage(MSG_PLAYED_TICK);
                        playHandler.sendMessageDelayed(message, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Acts only when a different mode is picked. It stops ticks, releases the player and clears
     * statusText, so the next try-play or export reprocesses with the new mode instead of reusing
     * the old file.
     */
    @OnItemClick(R.id.m_sound_gv)
    public void OnSoundClick(int position) {
        if (soundAdapter.getSelectedIndex() != position) {
            soundAdapter.setSelectedIndex(position);
            soundAdapter.notifyDataSetChanged();
            // Pending ticks are removed before the release, so no queued tick updates the bar
            // after it is reset to zero.
            playHandler.removeCallbacksAndMessages(null);
            mTipTv.setText("当前选择：" + soundEffectNames[position]);
            statusText = "";
            isPaused = false;
            AudioPlayer.release();
            playing = false;
            mDurBar.setProgress(0);
            mPlayedDur.setText("00:00");
            mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_change;
    }

    /**
     * Registering with RxBus here is what lets onRefresh receive picked files; onDestroy
     * unregisters. The media area stays hidden until a source arrives.
     */
    @Override
    protected void initView() {
        RxBus.get().register(this);
        mTitleTv.setText("声道调节");
        CommonUtils.setStatusBarPadding(this, mRootLl);
        mMediaRl.setVisibility(View.GONE);
        soundAdapter = new AudioTypeAdapter(this);
        soundAdapter.setTypes(soundEffectNames);
        mSoundGv.setAdapter(soundAdapter);
    }

    @OnClick({R.id.m_export_tv, R.id.m_back_iv, R.id.m_try_play_iv, R.id.m_add_rl, R.id.m_change_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_change_tv:
            case R.id.m_add_rl:
                // Without the storage permission, the permission screen opens and the click
                // returns without starting the file picker. The change and add buttons share this
                // path.
                if (!PermissionUtil.hasPermission(AudioChangeActivity.this,
                        "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    ArrayList<String> msgs = new ArrayList<>();
                    msgs.add("存储权限用于读取、保存音频数据，请同意授予权限!");
                    ArrayList<String> rqPermissions = new ArrayList<>();
                    rqPermissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    CommonUtils.startPermissionActivity(AudioChangeActivity.this, msgs, rqPermissions);
                    return;
                }
                startActivity(new Intent(AudioChangeActivity.this, AudioSelectActivity.class));
                break;
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_export_tv:
                // If autoGuestLogin returns true, the click ends here and nothing is exported.
                if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
                    return;
                }
                // The player is released before any export work starts.
                AudioPlayer.release();
                if (AccountSession.getInstance().isLoggedIn()) {
                    // A logged-in user who fails checkAvailability only sees the DeprecatedDialog
                    // and nothing is processed.
                    if (!ChargeCache.getInstance().checkAvailability()) {
                        new DeprecatedDialog(this).show();
                    } else {
                        // With isPaused set, the existing statusText is exported directly. This
                        // branch must show the loading dialog itself, because publishWork only
                        // dismisses it.
                        if (isPaused) {
                            showLoadingDialog(getString(R.string.处理中));
                            publishWork();
                        } else {
                            processAudio(false);
                        }
                    }
                } else {
                    AskDialog askDialog = new AskDialog(AudioChangeActivity.this,
                            "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    askDialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            askDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(AudioChangeActivity.this);
                        }
                    });
                    askDialog.show();
                }
                break;
            case R.id.m_try_play_iv:
                if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
                    return;
                }
                // An empty statusText means nothing is processed yet, so this branch processes
                // with playback, and the pause icon is shown at once. Otherwise the button
                // toggles: pause releases the player, and play calls AudioPlayer.play again on the
                // existing processed file without reprocessing.
                if (StringUtil.isEmptyText(statusText)) {
                    processAudio(true);
                    playing = true;
                    mTryPlayIv.setImageResource(R.mipmap.icon_tool_pause);
                } else {
                    if (playing) {
                        playing = false;
                        mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
                        AudioPlayer.release();
                    } else {
                        playing = true;
                        mTryPlayIv.setImageResource(R.mipmap.icon_tool_pause);
                        playAudio(statusText);
                    }
                }
                break;
        }
    }

    /**
     * At the end of playback, ticks stop and the bar, time and icon reset. statusText is kept, so
     * the next try-play replays the same file.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        playHandler.removeCallbacksAndMessages(null);
        playing = false;
        mDurBar.setProgress(0);
        mPlayedDur.setText("00:00");
        mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
    }

    /**
     * The player is released and pending ticks are removed, so no tick runs after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
        playHandler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    /**
     * The seek bar tick starts after 200 ms and the played-time tick after 1000 ms. From then on
     * each keeps itself going through playHandler.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        playHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 200);
        playHandler.sendEmptyMessageDelayed(MSG_PLAYED_TICK, 1000);
    }

    /**
     * Only the "update_audio" (local file) and "update_audio_work" (saved work) tags are handled;
     * any other tag on this channel is ignored. Both branches clear statusText and reset playback,
     * so the new source is processed before use.
     */
    @Subscribe(tags = @Tag("refresh"), thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        String tag = tagMessage.tag;
        if (tag.equals("update_audio")) {
            isPaused = false;
            Mp3Info info = tagMessage.getMp3Info();
            sourcePath = info.getUrl();
            mContentTv.setText(info.getTitle());
            mAnchorTv.setText("主播：" + info.getArtist());
            mDurationTv.setText("时长："
                    + DurationFormatter.LocalAlbumLoader.formatSeconds((int) info.getDuration()));
            mAnchorIv.setImageResource(R.mipmap.icon_defult_music);
            mTryLl.setVisibility(View.VISIBLE);
            mTotalDur.setText(AudioTimeUtils.formatDuration((int) info.getDuration()));
            playing = false;
            statusText = "";
            mDurBar.setProgress(0);
            // The seek bar maximum comes from the same duration that fills the total-time label.
            mDurBar.setMax((int) info.getDuration());
            mPlayedDur.setText("00:00");
            mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);
        } else if (tag.equals("update_audio_work")) {
            isPaused = false;
            TrackInfo trackInfo = tagMessage.getCallback();
            // checkStatus is used only when it has text, passes isValidFile, and exists.
            // Otherwise, choiceMusic is used.
            if (StringUtil.hasText(trackInfo.checkStatus) && FileUtil.isValidFile(trackInfo.checkStatus)) {
                if (new File(trackInfo.checkStatus).exists()) {
                    sourcePath = trackInfo.checkStatus;
                } else {
                    sourcePath = trackInfo.choiceMusic;
                }
            } else {
                sourcePath = trackInfo.choiceMusic;
            }
            // Encoded works are decoded to a temporary mp3, raw audio is converted before use.
            if (sourcePath.endsWith("mykj")) {
                // The decoded temp.mp3 replaces sourcePath, so processing reads the decoded copy.
                CryptoUtil.writeBase64ToFile(sourcePath, PathConfig.tmpDirRootPath() + "temp.mp3");
                sourcePath = PathConfig.tmpDirRootPath() + "temp.mp3";
            } else if (sourcePath.endsWith("mp3")) {
                try {
                    FileUtil.copyFile(new File(sourcePath), new File(PathConfig.tmpDirRootPath() + "temp.mp3"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other extension is passed to convertRawToWav with the arguments 16000, 1 and
                // 16, into a new timestamped path that then becomes sourcePath.
                String mp3 = PathConfig.tmpDirRootPath() + AudioTimeUtils.currentTimestampString() + ".mp3";
                WavAudioUtils.convertRawToWav(sourcePath, mp3, 16000, 1, 16);
                sourcePath = mp3;
            }
            // rawPcmFileName is used both to find the anchor whose avatar is shown and as the
            // anchor label text below.
            Anchor anchor = AnchorManager.instance().getAnchorByName(trackInfo.rawPcmFileName);
            ViewHelper.setAnchorAvatar(this, mAnchorIv, anchor);
            mTryLl.setVisibility(View.VISIBLE);
            mTotalDur.setText(AudioTimeUtils.formatDuration((int) trackInfo.duration));
            playing = false;
            statusText = "";
            mDurBar.setProgress(0);
            mDurBar.setMax((int) trackInfo.duration);
            mPlayedDur.setText("00:00");
            mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
            mContentTv.setText(trackInfo.delAd);
            mAnchorTv.setText("主播：" + trackInfo.rawPcmFileName);
            mDurationTv.setText("时长：" + trackInfo.formatDuration());
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);
        }
    }
}
