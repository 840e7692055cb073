/*
 * Lets the user pick an audio file or saved work, set fade-in and fade-out lengths in whole
 * seconds, preview the faded result and export it. Audio arrives through RxBus "refresh" events
 * handled by onRefresh, which set audioPath, totalSeconds and the player views. processAudio sends
 * audioPath and both fade values to MediaProcessor.transcodeAudio and keeps the output path in
 * statusText. A preview plays that file, while export passes it through exportFadedAudio into the
 * tools export dialog. Changing a fade value or the source clears statusText, so the next preview
 * or export transcodes again; playback progress comes from progressHandler messages scheduled in
 * onPrepared.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;

import audio.wav.WavAudioUtils;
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

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.DurationFormatter;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.LiliIlll.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Passed as both listeners on every AudioPlayer.play call, so onPrepared starts playback and
 * progress polling and onCompletion resets the preview controls.
 */
public class AudioFadeActivity extends AudioBaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_media_rl)
    RelativeLayout mMediaRl;
    @BindView(R.id.m_add_rl)
    RelativeLayout mAddRl;
    @BindView(R.id.m_try_rl)
    RelativeLayout mTryLl;
    @BindView(R.id.m_dur_bar)
    SeekBar mDurBar;
    @BindView(R.id.m_content_tv)
    TextView mContentTv;
    @BindView(R.id.m_anchor_iv)
    CircleImageView mAnchorIv;
    @BindView(R.id.m_anchor_tv)
    TextView mAnchorTv;
    @BindView(R.id.m_duration_tv)
    TextView mDurationTv;
    @BindView(R.id.m_total_dur)
    TextView mTotalDur;
    @BindView(R.id.m_played_dur)
    TextView mPlayedDur;
    @BindView(R.id.m_in_sec_tv)
    TextView mInSecTv;
    @BindView(R.id.m_out_sec_tv)
    TextView mOutSecTv;
    @BindView(R.id.m_try_play_iv)
    ImageView mTryPlayIv;
    /**
     * Source file for transcoding; while it is empty, processAudio only shows a toast and returns.
     */
    String audioPath;
    boolean isTryPlaying = false;
    /**
     * Source length in whole seconds, truncated from milliseconds in onRefresh; it caps
     * fadeInSeconds plus fadeOutSeconds when either is increased.
     */
    int totalSeconds = 0;
    /**
     * Both fade lengths start at 3 seconds and change by one second per button press.
     */
    int fadeInSeconds = 3;
    int fadeOutSeconds = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_fade;
    }

    @Override
    protected void initView() {
        // Needed for onRefresh to receive the chosen audio; onDestroy unregisters it.
        RxBus.get().register(this);
        mTitleTv.setText("淡入淡出");
        CommonUtils.setStatusBarPadding(this, mRootLl);

        // The media panel stays hidden until onRefresh loads an audio, then shows it and hides the
        // add panel.
        mMediaRl.setVisibility(View.GONE);
    }

    @OnClick({R.id.m_export_tv, R.id.m_back_iv, R.id.m_add_rl, R.id.m_change_tv,
            R.id.m_in_sub_iv, R.id.m_in_add_iv, R.id.m_out_sub_iv, R.id.m_out_add_iv, R.id.m_try_play_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_add_rl:
            case R.id.m_change_tv:
                // Without storage permission the picker is not opened; the permission screen is
                // started instead, and the user must tap again after granting.
                if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    ArrayList<String> descriptions = new ArrayList<>();
                    descriptions.add("存储权限用于读取、保存音频数据，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    CommonUtils.startPermissionActivity(this, descriptions, permissions);
                    return;
                }
                startActivity(new Intent(this, AudioSelectActivity.class));
                break;
            case R.id.m_try_play_iv:
                // When autoGuestLogin returns true, the click is dropped.
                if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
                    return;
                }

                // An empty statusText means no processed file matches the current settings, so it
                // transcodes first and plays on success; otherwise the button only toggles between
                // releasing the player and replaying the cached file.
                if (StringUtil.isEmptyText(statusText)) {
                    processAudio(true);

                    isTryPlaying = true;
                    mTryPlayIv.setImageResource(R.mipmap.icon_tool_pause);
                } else {
                    if (isTryPlaying) {
                        isTryPlaying = false;
                        mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
                        AudioPlayer.release();
                    } else {
                        isTryPlaying = true;
                        mTryPlayIv.setImageResource(R.mipmap.icon_tool_pause);
                        playAudio(statusText);
                    }
                }
                break;
            case R.id.m_in_add_iv:
                // Raising fade-in is capped at totalSeconds minus fadeOutSeconds: with 10 seconds
                // of audio and a 3-second fade-out, pressing at 7 gives 8, which is clamped back
                // to 7.
                fadeInSeconds++;
                if (fadeInSeconds > (totalSeconds - fadeOutSeconds)) {
                    fadeInSeconds = totalSeconds - fadeOutSeconds;
                }
                mInSecTv.setText(fadeInSeconds + "秒");

                // Any fade change clears the cached result and stops playback, so the next preview
                // or export is transcoded with the new values.
                isPaused = false;
                statusText = "";
                isTryPlaying = false;
                mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
                AudioPlayer.release();
                break;
            case R.id.m_in_sub_iv:
                // Lowering only clamps at zero; no upper check is needed because the sum can only
                // shrink.
                fadeInSeconds--;
                if (fadeInSeconds < 0) {
                    fadeInSeconds = 0;
                }
                mInSecTv.setText(fadeInSeconds + "秒");

                isPaused = false;
                statusText = "";
                isTryPlaying = false;
                mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
                AudioPlayer.release();
                break;
            case R.id.m_out_add_iv:
                fadeOutSeconds++;
                // Same cap as for fade-in, applied the other way: fade-out may not exceed
                // totalSeconds minus fadeInSeconds.
                if (fadeOutSeconds > (totalSeconds - fadeInSeconds)) {
                    fadeOutSeconds = totalSeconds - fadeInSeconds;
                }
                mOutSecTv.setText(fadeOutSeconds + "秒");

                isPaused = false;
                statusText = "";
                isTryPlaying = false;
                mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
                AudioPlayer.release();
                break;
            case R.id.m_out_sub_iv:
                fadeOutSeconds--;
                if (fadeOutSeconds < 0) {
                    fadeOutSeconds = 0;
                }
                mOutSecTv.setText(fadeOutSeconds + "秒");

                isPaused = false;
                statusText = "";
                isTryPlaying = false;
                mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
                AudioPlayer.release();
                break;
            case R.id.m_export_tv:
                if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
                    return;
                }

                // Playback is released before the login and charge checks, so it stops even when
                // export is refused.
                AudioPlayer.release();
                if (!AccountSession.getInstance().isLoggedIn()) {
                    AskDialog dialog = new AskDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(AudioFadeActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                // Export also requires ChargeCache.checkAvailability; otherwise a DeprecatedDialog
                // is shown and nothing is exported.
                if (!ChargeCache.getInstance().checkAvailability()) {
                    new DeprecatedDialog(this).show();
                    return;
                }

                // When isPaused is set, transcoding is skipped and the current statusText is
                // exported directly. The loading dialog is shown here because exportFadedAudio
                // dismisses it when it finishes. Otherwise processAudio(false) transcodes and then
                // calls exportFadedAudio.
                if (isPaused) {
                    showLoadingDialog(getString(R.string.处理中));
                    exportFadedAudio();
                } else {
                    processAudio(false);
                }
                break;
        }
    }

    /**
     * Transcodes asynchronously; autoPlay chooses whether a successful result is played or
     * exported.
     */
    private void processAudio(boolean autoPlay) {
        if (StringUtil.isEmptyText(audioPath)) {
            showToast("请选择音频文件！");
            return;
        }

        // Each run writes to a new timestamped file in the temporary directory, so earlier results
        // are not overwritten.
        statusText = PathConfig.tmpDirRootPath() + AudioTimeUtils.currentTimestampString() + ".mp3";
        showLoadingDialog(getString(R.string.处理中));
        MediaProcessor.transcodeAudio(audioPath, statusText, fadeInSeconds, totalSeconds, fadeOutSeconds, new MediaProcessor.ProgressListener() {
            @Override
            public void onResult(int i, String s) {
                // Only result code 0 is treated as success; the loading dialog is dismissed either
                // way.
                if (i == 0) {
                    String tempFile = statusText;
                    String path = FileUtil.removeExtension(tempFile);
                    // The output is moved to the path FileUtil.removeExtension returns, and
                    // statusText is updated to that same path, so later previews and exports use
                    // the moved file.
                    FileUtil.moveFile(tempFile, path);
                    statusText = FileUtil.removeExtension(statusText);

                    if (autoPlay) {
                        playAudio(statusText);
                    } else {
                        exportFadedAudio();
                    }
                }
                dismissLoadingDialog();
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * Extracts PCM from the processed file in statusText into a fixed temp.pcm, replacing any
     * earlier one. It then fills a TrackInfo for the tools export dialog.
     */
    private void exportFadedAudio() {
        MediaProcessor.extractPcm(statusText, PathConfig.tmpDirRootPath() + "temp.pcm", new MediaProcessor.ProgressListener() {
            @Override
            public void onResult(int i, String s) {
                if (i == 0) {
                    TrackInfo track = new TrackInfo();
                    track.isMp3Purchased = true;
                    track.isVip = true;
                    // choiceMusic and checkStatus both point to the extracted PCM. delAd takes the
                    // title shown on screen, and anchorCollection is that title plus ".mp3".
                    track.choiceMusic = PathConfig.tmpDirRootPath() + "temp.pcm";
                    track.checkStatus = PathConfig.tmpDirRootPath() + "temp.pcm";
                    track.delAd = mContentTv.getText().toString();
                    track.mixFileName = getString(R.string.app_name) + getString(R.string.专业配音服务软件);
                    track.anchorCollection = track.delAd + ".mp3";
                    track.voiceId = "淡入淡出";
                    DialogHelper.showToolsExportDialog(AudioFadeActivity.this, track);
                }
                dismissLoadingDialog();
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    private void playAudio(String tempFile) {
        AudioPlayer.play(tempFile, this, this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stops both self-rescheduling progress messages before the seek bar and played time are
        // reset to zero.
        progressHandler.removeCallbacksAndMessages(null);
        isTryPlaying = false;
        mDurBar.setProgress(0);
        mPlayedDur.setText("00:00");
        mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releasing the player and clearing the handler stops pending progress messages from
        // touching views after the activity is destroyed.
        AudioPlayer.release();
        progressHandler.removeCallbacksAndMessages(null);
        RxBus.get().unregister(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        // Starts two update loops: the seek bar every 200 ms and the played-time text every 1000
        // ms, each beginning after one interval.
        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEKBAR, 200);
        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYED, 1000);
    }

    private static final int MSG_UPDATE_SEEKBAR = 3;
    private static final int MSG_UPDATE_PLAYED = 4;

    /**
     * Each message type reposts itself at its own interval while the player is not released.
     * Releasing the player, by a button, by export or in onDestroy, ends both loops at their next
     * tick.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_SEEKBAR:
                    if (!AudioPlayer.isReleased()) {
                        // The seek bar max is the duration in milliseconds, set in onRefresh, so
                        // the current position can be used directly as progress.
                        mDurBar.setProgress(AudioPlayer.getCurrentPosition());
                        Message message = progressHandler.obtainMessage(MSG_UPDATE_SEEKBAR);
                        progressHandler.sendMessageDelayed(message, 200);
                    }
                    break;
                case MSG_UPDATE_PLAYED:
                    if (!AudioPlayer.isReleased()) {
                        mPlayedDur.setText(app.prefs.StringUtil.formatDuration(AudioPlayer.getCurrentPosition()));
                        Message message1 = progressHandler.obtainMessage(MSG_UPDATE_PLAYED);
                        progressHandler.sendMessageDelayed(message1, 1000);
                    }
                    break;
            }
        }
    };

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        // Two tags are handled. "update_audio" carries an Mp3Info from the picker, and
        // "update_audio_work" carries a TrackInfo whose audio is first copied or converted into
        // the temporary directory. Both reset preview state and the cached result.
        String tag = tagMessage.tag;
        if (tag.equals("update_audio")) {
            isPaused = false;
            Mp3Info mp3Info = tagMessage.getMp3Info();
            audioPath = mp3Info.getUrl();
            mContentTv.setText(mp3Info.getTitle());
            mAnchorTv.setText("主播：" + mp3Info.getArtist());
            mDurationTv.setText("时长：" + DurationFormatter.format((int) mp3Info.getDuration()));
            mAnchorIv.setImageResource(R.mipmap.icon_defult_music);

            mTryLl.setVisibility(View.VISIBLE);
            mTotalDur.setText(AudioTimeUtils.formatDuration((int) mp3Info.getDuration()));
            isTryPlaying = false;
            statusText = "";
            mDurBar.setProgress(0);
            mDurBar.setMax((int) mp3Info.getDuration());
            mPlayedDur.setText("00:00");
            mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);

            // Milliseconds are truncated to whole seconds, for example 65400 ms gives 65.
            totalSeconds = (int) (mp3Info.getDuration() / 1000);
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);
        } else if (tag.equals("update_audio_work")) {
            isPaused = false;
            TrackInfo track = tagMessage.getCallback();
            // A checkStatus path is used only if it is non-empty, valid and exists. If it is valid
            // but missing, choiceMusic is used instead.
            if (StringUtil.hasText(track.checkStatus) && FileUtil.isValidFile(track.checkStatus)) {
                if (new File(track.checkStatus).exists()) {
                    audioPath = track.checkStatus;
                } else {
                    audioPath = track.choiceMusic;
                }
            } else {
                audioPath = track.choiceMusic;
            }
            // Files ending in "mykj" are decoded with CryptoUtil into temp.mp3, which becomes the
            // source. Files ending in "mp3" are copied to temp.mp3 while audioPath stays on the
            // original. A copy failure is only printed.
            if (audioPath.endsWith("mykj")) {
                CryptoUtil.writeBase64ToFile(audioPath, PathConfig.tmpDirRootPath() + "temp.mp3");
                audioPath = PathConfig.tmpDirRootPath() + "temp.mp3";
            } else if (audioPath.endsWith("mp3")) {
                try {
                    FileUtil.copyFile(new File(audioPath), new File(PathConfig.tmpDirRootPath() + "temp.mp3"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other file is converted with WavAudioUtils into a new timestamped file,
                // which then becomes audioPath.
                String targetPath = PathConfig.tmpDirRootPath() + AudioTimeUtils.currentTimestampString() + ".mp3";
                WavAudioUtils.convertRawToWav(audioPath, targetPath, 16000, 1, 16);
                audioPath = targetPath;
            }
            // The avatar is looked up by the track's rawPcmFileName, the same value shown as the
            // anchor text below.
            Anchor anchor = AnchorManager.instance().getAnchorByName(track.rawPcmFileName);
            ViewHelper.setAnchorAvatar(this, mAnchorIv, anchor);
            // Dividing by 1000.0 and then casting also truncates: 65400 ms becomes 65.4 and then
            // 65 seconds.
            totalSeconds = (int) (track.duration / 1000.0);
            mTryLl.setVisibility(View.VISIBLE);
            mTotalDur.setText(AudioTimeUtils.formatDuration((int) track.duration));
            isTryPlaying = false;
            statusText = "";
            mDurBar.setProgress(0);
            mDurBar.setMax((int) track.duration);
            mPlayedDur.setText("00:00");
            mTryPlayIv.setImageResource(R.mipmap.icon_tool_play);

            mContentTv.setText(track.delAd);
            mAnchorTv.setText("主播：" + track.rawPcmFileName);
            mDurationTv.setText("时长：" + track.formatDuration());
            mMediaRl.setVisibility(View.VISIBLE);
            mAddRl.setVisibility(View.GONE);
        }
    }
}
