/*
 * Plays back a synthesized work passed in the "tts_data" intent extra, shows lyrics synchronized
 * to the playback position, and offers loop, export, trim and re-edit actions. The work decides
 * the engine: a path ending in "pcm" uses PcmPlayer, whose callbacks arrive through the
 * PlayerListener methods, and anything else uses the static AudioPlayer wrapper around
 * MediaPlayer. Both engines feed one main-thread Handler, which redraws the play button and
 * reschedules itself every 100 ms to move the seek bar and the lyric view. The shared fields
 * usingPcm, audioPath, totalDuration, currentPosition and seekDragging tie these paths together
 * and must be set in initView before any playback starts. Leaving the screen through back or
 * "done" stops playback and returns to the home screen, and onDestroy deletes the temporary mix
 * files.
 */
package com.galdarex.fishes.ui.play;

import app.prefs.AudioTimeUtils;
import app.prefs.CacheStore;
import lib.common.util.PrefsStore;
import app.prefs.ToastUtil;
import audio.pcm.source.PcmFileSource;
import audio.player.PcmPlayer;
import audio.player.PlayerListener;
import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.export.AudioExportHelper;
import com.galdarex.fishes.audio.export.ExportManager;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.PlayModePopup;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.exportshare.PlaybackAccessChecker;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.MuiltActivity2;
import com.galdarex.fishes.ui.tools.RemoveHeadTailActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.util.ViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wcy.lrcview.LrcView;

public class MusicPlayerActivity2 extends BaseActivity implements PlayerListener {

    /**
     * Message codes for the Handler below: 1 and 2 swap the play button icon, 3 is the
     * self-rescheduling progress tick, 4 is the lyric tick, and 5 loads lyrics and then starts
     * lyric ticks.
     */
    private final static int MSG_SHOW_PAUSE = 1;
    private final static int MSG_SHOW_PLAY = 2;
    private final static int MSG_UPDATE_PROGRESS = 3;
    private final static int MSG_UPDATE_LRC = 4;
    private final static int MSG_LOAD_LRC = 5;
    /**
     * Values of loopState; refreshLoopButton maps LOOP_SINGLE to loopMode 0 and LOOP_LIST to
     * loopMode 2.
     */
    private static final int LOOP_SINGLE = 1;
    private static final int LOOP_LIST = 0;
    /**
     * Prefix for the preference key that caches downloaded lyric text, followed by the work's
     * loopCount.
     */
    private static final String LRC_CACHE_KEY_PREFIX = "cache_lrc_key_";

    @BindView(R.id.loop)
    View loop;
    @BindView(R.id.loop_play_tv)
    TextView mLoopPlayTv;
    /**
     * Gates the list loop and every export behind its checks, and is reset in onStop.
     */
    private final PlaybackAccessChecker exporter = new PlaybackAccessChecker();
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_anchor_iv)
    CircleImageView mAnchorIv;
    @BindView(R.id.m_anchor_name_tv)
    TextView mAnchorNameTv;
    @BindView(R.id.m_play_btn)
    ImageView mPlayBtn;
    @BindView(R.id.lrc_view)
    LrcView mLrcView;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.played_dur)
    TextView playedDur;
    @BindView(R.id.total_dur)
    TextView totalDur;

    /**
     * Created in initView only for PCM works, so any use while usingPcm is false would hit null.
     */
    private PcmPlayer pcmPlayer;
    private TrackInfo ttsWork;
    private int retryCount;
    private String audioPath = null;
    /**
     * True while the user drags the seek bar, so progress ticks do not overwrite the thumb
     * position.
     */
    private boolean seekDragging = false;
    private boolean lrcPlayRequested = false;
    boolean destroyed = false;
    boolean playing = false;
    boolean usingPcm = false;
    boolean isPaused;
    int currentPosition;
    private int totalDuration;
    private int durationHint;
    /**
     * Playback loop mode as used by the completion handler: 0 replays the mixed head file, 2
     * alternates between two files, and 1 is stored but changes nothing on completion.
     */
    int loopMode = 0;
    /**
     * Index of the file played in list loop: 0 is the mixed head path and 1 is old.mp3 in the
     * music directory.
     */
    int fileIndex = 0;
    private int loopState = LOOP_SINGLE;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PAUSE:
                    mPlayBtn.setImageResource(R.mipmap.icon_music_pause);
                    break;

                case MSG_SHOW_PLAY:
                    mPlayBtn.setImageResource(R.mipmap.icon_music_play);
                    break;

                case MSG_UPDATE_PROGRESS:
                    // The PCM engine reports progress through getPlayedCount and the MediaPlayer
                    // path through getCurrentPosition, both in the same units as the seek bar
                    // maximum.
                    if (!seekDragging && usingPcm) {
                        seekbar.setProgress(pcmPlayer.getPlayedCount());
                        playedDur.setText(AudioTimeUtils.formatDuration(pcmPlayer.getPlayedCount()));
                    } else if (!seekDragging) {
                        seekbar.setProgress(AudioPlayer.getCurrentPosition());
                        playedDur.setText(AudioTimeUtils.formatDuration(AudioPlayer.getCurrentPosition()));
                    }
                    // Reschedules itself, so one tick keeps the seek bar moving until
                    // MSG_UPDATE_PROGRESS is removed; senders remove pending copies first so that
                    // only one chain runs.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
                    break;

                case MSG_UPDATE_LRC:
                    syncLrcPosition();
                    break;

                case MSG_LOAD_LRC:
                    // Sent after a lyric download, so loadLrc now finds lrcPath set and loads the
                    // saved file instead of downloading again.
                    loadLrc();
                    syncLrcPosition();
                    break;
            }
        }
    };

    /**
     * Downloads the lyric file from the URL held in trackInfo.name, then stores its text on the
     * work, caches it in preferences, and asks the Handler to reload the lyric view.
     */
    private void downloadLrc(TrackInfo trackInfo) {
        // 根据下载地址加载歌词文件
        if (StringUtil.isEmptyText(trackInfo.name)) return;

        // The file name is the work's loopCount followed by "lrc.lrc" in the samples directory;
        // for loopCount 7 it is samplesDirPath() + "7lrc.lrc", the same path loadLrc checks before
        // downloading.
        String savePath = String.format("%s%slrc.lrc", PathConfig.samplesDirPath(), trackInfo.loopCount);
        HttpUtils httpUtils = new HttpUtils();

        httpUtils.download(trackInfo.name, savePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                try {
                    // The callback fields are set in this order: lyric text in voiceId, its length
                    // in voicePerson, the saved file in lrcPath, and only then the reload message.
                    FileInputStream is = new FileInputStream(savePath);
                    String lrcString = readStreamToText(is);
                    trackInfo.voiceId = lrcString;
                    trackInfo.voicePerson = lrcString.length();
                    trackInfo.lrcPath = savePath;
                    // The 300 ms delay posts the reload to the Handler rather than touching the
                    // lyric view from inside the download callback.
                    handler.sendEmptyMessageDelayed(MSG_LOAD_LRC, 300);
                    // For loopCount 7 the text is cached under "cache_lrc_key_7"; a failed
                    // download stores nothing and leaves the lyric view as it was.
                    PrefsStore.getInstance(MusicPlayerActivity2.this)
                            .put(LRC_CACHE_KEY_PREFIX + trackInfo.loopCount, lrcString);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });

    }

    /**
     * Chooses a lyric source in priority order and loads it into the lyric view, swallowing any
     * exception so playback continues without lyrics.
     */
    private void loadLrc() {
        if (mLrcView != null) {
            try {
                // When old.mp3 is the current audio, the lyrics come from the file path in
                // ttsWork.description, but only if that path is set and the file exists.
                if (audioPath != null && audioPath.equals(PathConfig.musicDirPath() + "old.mp3")
                        && !StringUtil.isEmptyText(ttsWork.description)
                        && new File(ttsWork.description).exists()) {
                    mLrcView.loadLrc(new File(ttsWork.description));
                } else if (StringUtil.isEmptyText(ttsWork.lrcPath)) {
                    String path = String.format("%s%slrc.lrc", PathConfig.samplesDirPath(), ttsWork.loopCount);
                    if (new File(path).exists()) {
                        mLrcView.loadLrc(new File(path));
                    } else {
                        downloadLrc(ttsWork);
                    }
                } else {
                    mLrcView.loadLrc(new File(ttsWork.lrcPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int editRequestCode = 1000;

    /**
     * Every bound button is dispatched here by view id.
     */
    @OnClick({R.id.loop_play_tv, R.id.m_back_iv, R.id.m_export_tv, R.id.m_right_tv, R.id.mp4_download_tv,
            R.id.mp3_download_tv, R.id.link_download_tv, R.id.mp3_remove_tv, R.id.re_edit_tv,
            R.id.m_play_btn
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_play_btn:
                // PCM：使用 PCM 播放引擎；其它：使用 MediaPlayer 路径
                if (usingPcm) {
                    // The player is created lazily here as well, in case initView did not create
                    // it.
                    if (pcmPlayer == null) {
                        pcmPlayer = new PcmPlayer();
                        pcmPlayer.setListener(this);
                    }
                    if (pcmPlayer.isPlaying()) {
                        pcmPlayer.stop();
                    } else {
                        // A valid file in checkStatus takes priority as the PCM source; otherwise
                        // choiceMusic is used, matching the choice made in initView.
                        if (StringUtil.hasText(ttsWork.checkStatus) && FileUtil.isValidFile(ttsWork.checkStatus)) {
                            File audioF = new File(ttsWork.checkStatus);
                            if (audioF.exists()) audioPath = ttsWork.checkStatus;
                        } else audioPath = ttsWork.choiceMusic;
                        try {
                            // The source is reopened on every start and sought to the seek bar
                            // position, so pausing and resuming continues where the thumb stands.
                            PcmFileSource src = new PcmFileSource(audioPath, 16000, 1, 16);
                            // 从进度条位置开始
                            src.seekToMs(seekbar.getProgress());
                            pcmPlayer.play(src);
                        } catch (Exception e) {
                            Toast.makeText(this, "播放错误", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // playing is set by the MediaPlayer prepared callback and cleared here or on
                    // completion, so it toggles between stop and a restart from the seek bar
                    // position.
                    if (playing) {
                        playing = false;
                        stopPlayback();
                    } else {
                        startPlayback(seekbar.getProgress());
                    }
                }
                break;
            case R.id.loop_play_tv: {
                // The popup is opened with the current loopMode so it highlights the active
                // choice.
                PlayModePopup playModePopup = new PlayModePopup(this, 1);
                switch (loopMode) {
                    case 0:
                        playModePopup.setPlayMode(0);
                        break;
                    case 1:
                        playModePopup.setPlayMode(1);
                        break;
                    case 2:
                        playModePopup.setPlayMode(2);
                        break;
                }
                playModePopup.setListener(new IndexCallback() {
                    @Override
                    public void onIndex(int index) {
                        loopMode = index;
                        // If audio is playing when a mode is picked, fileIndex -1 makes the next
                        // list-loop completion compute (-1 + 1) % 2 = 0 and start with the mixed
                        // head file.
                        if (AudioPlayer.isPlaying()) {
                            fileIndex = -1;
                            audioPath = PathConfig.mixHeadPath();
                        }
                        // Index 0 switches straight to single loop, index 2 asks for the list loop
                        // through the access check, and index 1 only changes loopMode.
                        switch (index) {
                            case 0:
                                loopState = LOOP_SINGLE;
                                refreshLoopButton();
                                break;
                            case 2:
                                applyLoopChoice(LOOP_LIST);
                                break;
                        }
                    }
                });
                playModePopup.showNearView(view);
                break;
            }
            // Export types passed on: 0 for MP3, 1 for MP4, 2 for sharing through a link.
            case R.id.m_export_tv:
                requestExport(0);
                break;
            case R.id.m_back_iv:
            case R.id.m_right_tv:
                finishWithResult();
                break;
            case R.id.mp4_download_tv:
                requestExport(1);
                break;
            case R.id.mp3_download_tv:
                requestExport(0);
                break;
            case R.id.link_download_tv:
                requestExport(2);
                break;
            case R.id.mp3_remove_tv:
                playing = false;
                stopPlayback();
                Intent intent = new Intent();
                intent.setClass(this, RemoveHeadTailActivity.class);
                intent.putExtra("data", ttsWork);
                startActivity(intent);
                break;
            case R.id.re_edit_tv:
                reEdit();
                break;
        }
    }

    /**
     * Switches to the requested loop state only when the access check allows it; a refusal leaves
     * loopState and the button as they were.
     */
    private void applyLoopChoice(int loopChoice) {
        boolean allowed = exporter.checkMembershipOrPrompt(
                this,
                ttsWork,
                false
        );
        if (!allowed) return;
        loopState = loopChoice;
        refreshLoopButton();
    }

    /**
     * Redraws the loop button from loopState and keeps loopMode consistent with it, so it must run
     * after any change to loopState.
     */
    private void refreshLoopButton() {
        int size = com.dmcbig.mediapicker.utils.ScreenUtils.dp2px(this, 26);
        switch (loopState) {
            case LOOP_LIST:
                loopState = LOOP_LIST;
                loopMode = 2;
                ViewHelper.setDrawableTop(this, mLoopPlayTv, R.mipmap.icon_loop2, size, size);
                mLoopPlayTv.setText("循环播放");
                break;
            case LOOP_SINGLE:
                loopState = LOOP_SINGLE;
                loopMode = 0;
                ViewHelper.setDrawableTop(this, mLoopPlayTv, R.mipmap.icon_single2, size, size);
                mLoopPlayTv.setText("单曲播放");
                break;
        }
    }

    /**
     * Types 0 and 1 are handled by ExportActivity; type 2 exports the track here and copies its
     * link to the clipboard.
     */
    private void exportByType(int flag, TrackInfo info) {
        // 资源下载
        if (flag != 2) {
            ExportActivity.startForTtsDataAt(this, "tts", flag, info, false);
        } else {
            // Type 2 needs a valid file in choiceMusic or checkStatus, or a playCount of 5;
            // otherwise a "file not found" tip is shown.
            if (FileUtil.isValidFile(info.choiceMusic) || FileUtil.isValidFile(info.checkStatus) || info.playCount == 5) {
                ExportManager.getInstance(this).prepare(info)
                        .exportTrack("tts2", AudioExportHelper.ShareType.ExportToUStorage, new ExportManager.ExportStateCallback() {
                            @Override
                            public void onFinished(boolean success) {
                                if (success) {
                                    com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("export"));
                                    if (!StringUtil.isEmptyText(info.pathUrl)) {
                                        ClipboardHelper.getInstance().copyToClipboard(MusicPlayerActivity2.this, info.pathUrl);
                                    } else {
                                        ClipboardHelper.getInstance().copyToClipboard(MusicPlayerActivity2.this, info.path);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(TrackInfo trackInfo) {
                                com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("export"));
                                if (!StringUtil.isEmptyText(info.pathUrl)) {
                                    ClipboardHelper.getInstance().copyToClipboard(MusicPlayerActivity2.this, info.pathUrl);
                                } else {
                                    ClipboardHelper.getInstance().copyToClipboard(MusicPlayerActivity2.this, info.path);
                                }
                            }
                        });
            } else {
                DialogHelper.showTipDialog(this, null, getResources().getString(R.string.file_not_exist));
            }
        }
    }

    /**
     * Exports need the all-files storage permission; without it a message explains how to enable
     * it and nothing is exported.
     */
    private void requestExport(int exportType) {
        //如果没有保存权限
        if (!PermissionUtil.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            DialogHelper.showMessageDialog(this, String.format("此功能需要将合成作品存储到存储卡，您已经禁用了存储卡权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开存储卡使用权限！", getString(R.string.app_name)));
            return;
        }
        // The work is captured now, while the check receives a supplier that reads ttsWork again
        // when it needs the current value.
        TrackInfo taskId = ttsWork;
        exporter.verifyOrder(this,
                taskId,
                this::getTtsWork,
                () -> exportAfterPermission(exportType, taskId));
    }

    private TrackInfo getTtsWork() {
        return ttsWork;
    }

    private void exportAfterPermission(int exportType, TrackInfo id) {
        exportByType(exportType, id);
    }

    /**
     * Starts this screen with the work under the extra key that initView reads; a failure to start
     * is only printed.
     */
    public static void start2(Activity context, TrackInfo data) {
        try {
            Intent intent = new Intent(context, MusicPlayerActivity2.class);
            intent.putExtra("tts_data", data);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Stops whichever engine is active, clears every pending Handler message so no tick touches
     * views after finish, and notifies listeners through two "refresh" events.
     */
    private void finishWithResult() {
        if (usingPcm) {
            if (pcmPlayer != null && pcmPlayer.isPlaying()) {
                pcmPlayer.stop();
            }
        } else {
            AudioPlayer.release();
        }
        handler.removeCallbacksAndMessages(null);
        setResult(RESULT_OK);
        // The "work_index" event carries total 0, and the home screen is opened at index 1.
        com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("export"));
        TagMessage tagMessage = new TagMessage("work_index");
        tagMessage.total = 0;
        com.hwangjr.rxbus.RxBus.get().post("refresh", tagMessage);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_player2;
    }

    /**
     * Reads the position from the active engine and pushes it to the lyric view, rescheduling
     * itself every 100 ms while the position has not passed totalDuration.
     */
    private void syncLrcPosition() {
        if (usingPcm) currentPosition = pcmPlayer.getPlayedCount();
        else currentPosition = AudioPlayer.getCurrentPosition();
        mLrcView.updateTime(currentPosition);
        if (currentPosition <= totalDuration) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_LRC, 100);
        }
    }

    @Override
    protected void initView() {
        setStatusBarDarkView(findViewById(R.id.m_root_ll));
        // ttsWork is assigned before the null check because the title setup above it reads it; a
        // null work ends the screen with a toast.
        TrackInfo mTtsWork = (TrackInfo) getIntent().getSerializableExtra("tts_data");
        ttsWork = mTtsWork;
        mRightTv.setVisibility(View.VISIBLE);
        mBackIv.setVisibility(View.VISIBLE);
        if (ttsWork != null) {
            mTitleTv.setText(ttsWork.delAd);
            mTitleTv.setMaxEms(6);
            ViewHelper.setDrawableLeft(this, mTitleTv, R.mipmap.ic_edit, com.dmcbig.mediapicker.utils.ScreenUtils.dp2px(this, 17), com
                    .dmcbig.mediapicker.utils.ScreenUtils.dp2px(this, 19));
            mTitleTv.setOnClickListener(this::editTitle);
        } else {
            mTitleTv.setText("作品试听");
        }
        mRightTv.setText("完成");
        // Registration happens before the null check, and onDestroy unregisters in every case.
        com.hwangjr.rxbus.RxBus.get().register(this);

        if (mTtsWork == null) {
            ToastUtil.showToast(this, "合成异常，请重新合成");
            finish();
            return;
        }
        // A nonzero uploadStatus is used as the key to fetch the stored record, falling back to
        // the intent's copy if none is found.
        if (mTtsWork.uploadStatus == 0) {
            ttsWork = mTtsWork;
        } else {
            TrackInfo trackInfo = TTSDataManager.getInstance(this).getRecordByUploadId("" + mTtsWork.uploadStatus);
            ttsWork = trackInfo != null ? trackInfo : mTtsWork;
        }
        // old.mp3 in the music directory is the second file of the list loop and the trigger for
        // description-based lyrics in loadLrc.
        if (StringUtil.hasText(ttsWork.mixOldFileName)
                && FileUtil.isValidFile(ttsWork.mixOldFileName)) {
            FileUtil.copyFileQuietly(ttsWork.mixOldFileName, PathConfig.musicDirPath() + "old.mp3");

        }
        // The engine is chosen once here from the file extension; usingPcm then steers every
        // playback, seek and release path.
        if (ttsWork.choiceMusic.endsWith("pcm")) {
            // PCM 支持
            usingPcm = true;
            pcmPlayer = new PcmPlayer();
            pcmPlayer.setListener(this);
            // For PCM the length comes from the stored duration, while for other audio it is
            // probed from the mixed head file and later replaced in onPrepared.
            totalDuration = (int) ttsWork.duration;
            if (StringUtil.hasText(ttsWork.checkStatus) && FileUtil.isValidFile(ttsWork.checkStatus)) {
                audioPath = ttsWork.checkStatus;
            } else audioPath = ttsWork.choiceMusic;
        } else {
            // 非 PCM：
            usingPcm = false;
            audioPath = PathConfig.mixHeadPath();
            totalDuration = Integer.parseInt("" + AudioPlayer.probeDuration(audioPath));
        }

        // A name ending in "mp3" without the dot gets it added, so "songmp3" becomes "song.mp3",
        // and the record is saved with the corrected name.
        if (!StringUtil.isEmptyText(ttsWork.anchorCollection)) {
            if (!ttsWork.anchorCollection.endsWith(".mp3") && ttsWork.anchorCollection.endsWith("mp3")) {
                ttsWork.anchorCollection = ttsWork.anchorCollection.substring(0, ttsWork.anchorCollection.length() - 3) + ".mp3";
            }
        }
        TTSDataManager.getInstance(this).updateRecordFields(ttsWork);

        // A zero duration leaves the seek bar maximum unchanged.
        if (totalDuration > 0) seekbar.setMax(totalDuration);
        totalDur.setText(AudioTimeUtils.formatDuration(totalDuration));
        playedDur.setText("00:00");
        // rawPcmFileName holds names separated by ';', and the avatar is taken from the first; an
        // unknown name shows the default avatar.
        if (AnchorManager.instance().getAnchorByName(ttsWork.rawPcmFileName.split(";")[0]) != null) {
            ViewHelper.setAnchorAvatar(this, mAnchorIv, AnchorManager.instance().getAnchorByName(ttsWork.rawPcmFileName.split(";")[0]));
        } else mAnchorIv.setImageResource(R.drawable.woman_1);

        // Syncs the loop button and loopMode with the initial LOOP_SINGLE state.
        refreshLoopButton();

        loadLrc();
        // LRC 播放回调
        mLrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                // A tap on a lyric line restarts playback from that line's time, which becomes
                // currentPosition for the lyric and progress updates.
                lrcPlayRequested = true;
                int sec = (int) time;
                currentPosition = sec;
                // A time of 0 reloads the lyric file before playback starts.
                if (sec == 0) loadLrc();

                if (usingPcm) {
                    pcmPlayer.stopPlayback();
                    try {
                        PcmFileSource src = new PcmFileSource(audioPath, 16000, 1, 16);
                        src.seekToMs(currentPosition);
                        pcmPlayer.play(src);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    stopPlayback();
                    startPlayback(currentPosition);
                }
                return true;
            }
        });

        // 进度拖动
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Progress ticks stop moving the thumb from here until the drag ends.
                seekDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a drag that started here restarts playback; the flag is cleared afterwards
                // in both cases.
                if (seekDragging) {
                    int progress = seekbar.getProgress();
                    currentPosition = progress;
                    // 根据当前播放器类型重新定位
                    if (usingPcm) {
                        // PCM：停止当前并从目标位置重启播放
                        pcmPlayer.stopPlayback();
                        try {
                            PcmFileSource src = new PcmFileSource(audioPath, 16000, 1, 16);
                            src.seekToMs(progress);
                            pcmPlayer.play(src);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        startPlayback(progress);
                    }
                }
                seekDragging = false;
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == editRequestCode && resultCode == 2000) {
                Serializable datas = data.getSerializableExtra("data");
                if (datas instanceof TrackInfo && ttsWork != null) {
                    if (Objects.equals(ttsWork.recordName, ((TrackInfo) datas).recordName)
                            && ttsWork.loopCount == ((TrackInfo) datas).loopCount) {
                        ttsWork = (TrackInfo) datas;
                    }
                }
            }
        }
    }

    /**
     * Opens the note dialog for the work and shows the saved name as the title.
     */
    private void editTitle(View view) {
        DialogHelper.showNoteSaveDialog(this, ttsWork, new DialogHelper.NoteCallback() {
            @Override
            public void onSaveStart() {
            }

            @Override
            public void onSaveCancel() {
            }

            @Override
            public void onSaved(String recordName) {
                mTitleTv.setText(recordName);
            }
        });
    }

    /**
     * An empty voiceId opens TTS settings, a single voice name returns home with the text, and
     * several names open the multi-voice editor.
     */
    private void reEdit() {
        if (StringUtil.isEmptyText(ttsWork.voiceId)) {
            TTsSettingsActivity.launch(this, ttsWork);
        } else {
            Intent editIntent;
            String[] names = ttsWork.rawPcmFileName.split(";");
            if (names.length == 1) {
                openHomeWithTts();
            } else {
                editIntent = new Intent();
                editIntent.setClass(this, MuiltActivity2.class);

                // voiceId holds one text per voice, separated by "|&|", and each text is paired
                // with the name at the same index in rawPcmFileName.
                String[] content = ttsWork.voiceId.split("\\|&\\|");
                List<VoicePerson> voicePeople = new ArrayList<>();
                // Each voice takes its icon and id from the matching anchor; an anchor icon of -1
                // falls back to the default avatar, and an unknown name uses a fixed icon and id.
                for (int j = 0; j < content.length; j++) {
                    VoicePerson vp = new VoicePerson();
                    vp.name = names[j];
                    vp.input = content[j];
                    Anchor anchor = AnchorManager.instance().getAnchorByName(vp.name);
                    if (anchor != null) {
                        int id = anchor.getIcon();
                        if (-1 != id) vp.icon = id;
                        else vp.icon = R.drawable.avatar_default;
                        vp.id = anchor.getDetail().getAnchor().getId();
                    } else {
                        vp.icon = R.drawable.woman_1;
                        vp.id = "al_sijia";
                    }
                    voicePeople.add(vp);
                }

                UserSettings.getInstance().setMultiVoiceList(voicePeople);
                com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("txtInput2"));
                startActivity(editIntent);
            }
        }
        // This screen closes after any re-edit branch.
        finish();
    }

    /**
     * Plays audioPath through AudioPlayer from startMs, and once prepared restarts the lyric and
     * progress ticks with a single chain each.
     */
    private void startPlayback(int startMs) {
        AudioPlayer.play(audioPath, new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playing = true;
                // The prepared player's real duration replaces the probed value for the seek bar,
                // the total label, and the lyric tick limit.
                totalDuration = mp.getDuration();
                seekbar.setMax(totalDuration);
                totalDur.setText(AudioTimeUtils.formatDuration(totalDuration));
                loadLrc();
                AudioPlayer.resumeFrom(startMs);
                if (mLrcView != null) {
                    // Pending lyric and progress ticks are removed before new ones are sent so
                    // repeated starts do not stack parallel chains.
                    handler.removeMessages(MSG_UPDATE_LRC);
                    mLrcView.updateTime(startMs);
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_LRC, 100);
                }
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.sendEmptyMessage(MSG_SHOW_PAUSE);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
            }
        }, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // destroyed guards the view updates, since completion can arrive after onDestroy.
                playing = false;
                if (!destroyed) {
                    handler.sendEmptyMessage(MSG_SHOW_PLAY);
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    handler.removeMessages(MSG_UPDATE_LRC);
                    seekbar.setProgress(0);
                    currentPosition = 0;
                    playedDur.setText("00:00");
                }
                AudioPlayer.release();

                // List loop alternates files: fileIndex 0 becomes 1 and plays old.mp3, the next
                // completion makes it 0 and plays the mixed head file, each from the start.
                if (loopMode == 2) {
                    fileIndex = (fileIndex + 1) % 2;
                    if (fileIndex == 0) {
                        audioPath = PathConfig.mixHeadPath();
                    } else {
                        audioPath = PathConfig.musicDirPath() + "old.mp3";
                    }
                    startPlayback(0);
                }
                // Single loop only resets to the mixed head file and does not restart; the next
                // start plays it from the seek bar position.
                if (loopMode == 0) {
                    fileIndex = 0;
                    audioPath = PathConfig.mixHeadPath();
                }
            }
        });
    }

    /**
     * Shows the play icon, cancels the lyric and progress ticks, then releases the MediaPlayer.
     */
    private void stopPlayback() {
        handler.removeMessages(MSG_SHOW_PAUSE);
        handler.removeMessages(MSG_SHOW_PLAY);
        handler.sendEmptyMessage(MSG_SHOW_PLAY);

        handler.removeMessages(MSG_UPDATE_LRC);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        AudioPlayer.release();
    }

    @Override
    public void onOpening() {

    }

    /**
     * Called by PcmPlayer when playback begins; it resumes lyric ticks from currentPosition and
     * starts a single progress chain.
     */
    @Override
    public void onStarted() {
        if (mLrcView != null) {
            mLrcView.updateTime(currentPosition);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_LRC, 100);
        }

        // 清掉旧的进度任务，只保留一条
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessage(MSG_SHOW_PAUSE);
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100);
    }

    @Override
    public void onPaused() {

    }

    /**
     * Updates the lyric view, then shows the play icon and stops progress ticks; only the lyric
     * tick is rescheduled, after 200 ms.
     */
    @Override
    public void onResumed() {
        if (mLrcView != null) {
            mLrcView.updateTime(currentPosition);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_LRC, 200);
        }
        handler.removeMessages(MSG_SHOW_PAUSE);
        handler.removeMessages(MSG_SHOW_PLAY);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.sendEmptyMessage(MSG_SHOW_PLAY);
    }

    @Override
    public void onProgress(int posMs) {

    }

    /**
     * Resets the seek bar, position and label at the end of PCM playback unless the screen is
     * already destroyed.
     */
    @Override
    public void onFinished() {
        if (!destroyed) {
            handler.sendEmptyMessage(MSG_SHOW_PLAY);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            seekbar.setProgress(0);
            currentPosition = 0;
            playedDur.setText("00:00");
        }
    }

    /**
     * Shows the play icon and cancels progress ticks when PcmPlayer stops.
     */
    @Override
    public void onStopped() {
        handler.removeMessages(MSG_SHOW_PAUSE);
        handler.removeMessages(MSG_SHOW_PLAY);
        handler.sendEmptyMessage(MSG_SHOW_PLAY);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onError2(int code, String reason) {

    }

    /**
     * Returns to the home screen at index 0 with the work's text cached and the voice and
     * background music stored in user settings.
     */
    private void openHomeWithTts() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.putExtra("index", 0);
        CacheStore.put(this, "cache", ttsWork.voiceId);
        // Here the whole rawPcmFileName is looked up as one anchor name, since this path is taken
        // only when it holds a single name.
        Anchor anchor = AnchorManager.instance().getAnchorByName(ttsWork.rawPcmFileName);
        if (anchor != null) {
            UserSettings.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
            UserSettings.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
            UserSettings.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        }
        UserSettings.getInstance().setVoicePersonName(ttsWork.rawPcmFileName);
        UserSettings.getInstance().setBackgroundMusicName(ttsWork.singer);
        com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("txtInput"));
        // A work with a nonzero uploadStatus is also sent in a "reset_ttsdata" event.
        if (ttsWork.uploadStatus > 0) { // 有上传结果的重置查询结果
            TagMessage tagMessage = new TagMessage("reset_ttsdata");
            tagMessage.setCallback(ttsWork);
            com.hwangjr.rxbus.RxBus.get().post("refresh", tagMessage);

        }
        startActivity(intent);
    }


    @com.hwangjr.rxbus.annotation.Subscribe(tags = {@com.hwangjr.rxbus.annotation.Tag("refresh")}, thread = com.hwangjr.rxbus.thread.EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage message) {
        message.tag.equals("pay_export_success");
    }


    /**
     * destroyed is set after the Handler is cleared, so late completion callbacks skip view
     * updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.hwangjr.rxbus.RxBus.get().unregister(this);
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
        if (usingPcm) {
            if (pcmPlayer != null) {
                // PCM 资源释放
                pcmPlayer.release();
            }
        } else {
            // In the MediaPlayer path the current audio file is deleted, which may be the mixed
            // head file or old.mp3 depending on the loop state.
            if (audioPath != null) {
                File audio = new File(audioPath);
                audio.delete();
            }
            AudioPlayer.release();
        }
        // These temporary mix outputs are deleted whichever engine was used.
        FileUtil.deleteFile(PathConfig.mixMp3Path());
        FileUtil.deleteFile(PathConfig.combineMp3Path());
        FileUtil.deleteFile(PathConfig.contentMp3Path());
        FileUtil.deleteFile(PathConfig.mixHeadPath());
    }

    /**
     * Clears the export checker's state each time the screen stops.
     */
    @Override
    protected void onStop() {
        exporter.reset();
        super.onStop();
    }

    /**
     * Reads the stream line by line and keeps only lines that carry a lyric timestamp, with the
     * timestamp removed.
     */
    public String readStreamToText(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        //封装
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            appendLrcLines(line, stringBuilder);
        }
        return stringBuilder.toString();
    }

    public void appendLrcLines(String lrcLine, StringBuilder stringBuilder) {
        // Matches timestamps of the form [mm:ss.xx], such as [01:23.45]; a line with no such
        // timestamp adds nothing, and matched timestamps are replaced by a space.
        Pattern pattern = Pattern.compile("\\[(\\d{2}:\\d{2}\\.\\d{2})\\]");
        Matcher matcher = pattern.matcher(lrcLine);
        while (matcher.find()) {
            stringBuilder.append(matcher.replaceAll(" "));
        }
    }

}
