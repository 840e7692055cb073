/*
 * Lets the user preview a synthesized speech track, optionally mixed with background music (BGM),
 * and save the result. The settings (loop count, loop interval, text delay, BGM extension,
 * play-to-end, volume ducking, volumes) live in fields and are changed by the click handlers and
 * switches. Every change clears mPendingRefresh and resets playback, so the next play or save
 * builds a new mix. A mix runs startMixing, then an MP3-to-PCM extraction when the BGM needs one,
 * then startFinalMix and a WorkSaveThread or WorkSaveNoBgmThread, and reports to mMixCallback.
 * That callback either opens the save dialog or plays the mixed PCM through PcmPlayer, whose
 * progress a Handler polls every 200 ms. BGM selection is read from UserSettings and re-read when
 * an RxBus "refresh" event arrives.
 */
package com.galdarex.fishes.ui.tts;

import lyric.convert.LrcFileUtil;
import audio.player.PcmPlayer;
import audio.player.PlayerListener;
import audio.player.PlayerState;
import audio.pcm.source.PcmFileSource;
import app.prefs.AudioTimeUtils;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;
import audio.wav.WavAudioUtils;
import lib.base.util.wav.mix.AddBgmCallback;
import lib.log.core.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.VolumeView;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.audio.export.SongParams;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.charge.cache.PayCallback;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.DecodeRunnable;
import com.galdarex.fishes.bl.tts.WorkSaveNoBgmThread;
import com.galdarex.fishes.bl.tts.WorkSaveThread;
import com.galdarex.fishes.dialog.AnalyticsTracker;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;
import com.galdarex.fishes.ui.exportshare.CloudSaveShare;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.play.MusicPlayerActivity2;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TTsSettingsActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, PlayerListener, DecodeRunnable.OnAudioRunListener, VolumeView.VolumeProgressListener {

    /**
     * These codes serve as states for updatePlaybackState; PLAY_STATE_RESET is also the Handler
     * message id that drives the progress-polling loop.
     */
    private static final int PLAY_STATE_START = 0;
    private static final int PLAY_STATE_PAUSE = 1;
    private static final int PLAY_STATE_RESET = 2;
    @BindView(R.id.m_music_view)
    VolumeView musicView;
    @BindView(R.id.m_text_view)
    VolumeView textView;
    @BindView(R.id.m_music_line)
    View mMusicLine;
    @BindView(R.id.m_voice_line)
    View mVoiceLine;
    @BindView(R.id.m_loop_line)
    View mLoopLine;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.play_pb_btn)
    ImageView mPlayPbBtn;
    @BindView(R.id.play_dur)
    TextView mPlayDurtv;
    @BindView(R.id.total_dur)
    TextView mTotalDurTv;
    @BindView(R.id.dur_bar)
    SeekBar mPlayDurBar;

    private TrackInfo mTtsData;

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;

    @BindView(R.id.m_voice_rl)
    RelativeLayout mVoiceRl;

    @BindView(R.id.ttssettings_musicchoose_layout)
    RelativeLayout mMusicRl;

    @BindView(R.id.ttssettings_bgmusic_title)
    TextView mBgMusicTitle;

    @BindView(R.id.m_bg_music_line)
    View mBgMusicLine;

    @BindView(R.id.m_bg_music_ll)
    LinearLayout mBgMusicLl;

    @BindView(R.id.m_loop_num_rl)
    RelativeLayout mLoopNumRl;

    @BindView(R.id.m_loop_invl_rl)
    RelativeLayout mLoopInvlRl;

    @BindView(R.id.m_loop_invl_line)
    View mLoopInvlLine;
    @BindView(R.id.m_second_music_ll)
    LinearLayout mSecondMusicLl;

    @BindView(R.id.text_loop_time_minus)
    ImageView mLoopMinus;

    @BindView(R.id.text_loop_time_plus)
    ImageView mLoopPlus;

    @BindView(R.id.bgm_vol_check)
    CheckBox mBgmDecreaseSwitch;

    @BindView(R.id.text_intvl_time_minus)
    ImageView mInvtlMinus;

    @BindView(R.id.text_intvl_time_plus)
    ImageView mInvtlPlus;

    @BindView(R.id.text_offset_time_minus)
    ImageView mDelayMinus;

    @BindView(R.id.text_offset_time_plus)
    ImageView mDelayPlus;

    @BindView(R.id.bgm_dur_time_minus)
    ImageView mBgmMoreMinus;

    @BindView(R.id.bgm_dur_time_plus)
    ImageView mBgmMorePlus;

    @BindView(R.id.textLoop_times)
    TextView mLoopTimesTv;

    @BindView(R.id.text_intvl_dur)
    TextView mLoopIntvlTv;

    @BindView(R.id.tts_volume_hint)
    TextView mVolumeHintTV;

    @BindView(R.id.text_offset_dur)
    TextView mTextOffsetTv;

    @BindView(R.id.bgm_dur_dur)
    TextView mBgmMoreTv;

    @BindView(R.id.bgm_set_title)
    TextView mLoopTipTv;

    @BindView(R.id.bgm_vol__set_title)
    TextView mVolTipTv;
    @BindView(R.id.text_offset_title)
    TextView mPlayTxtTv;

    @BindView(R.id.bgm_dur_title)
    TextView mPlayBgTv;

    @BindView(R.id.play_btn)
    TextView mPlayBtn;
    @BindView(R.id.bgm_dur)
    RelativeLayout mBgmSetView;

    @BindView(R.id.bgm_play_end_btn)
    CheckBox mBgmMoreSwitch;


    /**
     * Set while updateBgmVisibility unchecks mBgmMoreSwitch from code, so the switch listener does
     * not treat that change as a user toggle.
     */
    private boolean mIgnoreSwitchEvents;


    /* 导入的BGM */
    private DownloadTask mBgmInfo;
    /**
     * Intent extra keys written by the launch methods; the track under KEY_TTS_DATA must be
     * Serializable as a TrackInfo, because initView casts it back.
     */
    private static final String KEY_TTS_DATA = "key_tts_data";
    private static final String KEY_BGM = "key_bgm";
    private static final String KEY_ADD_BGM = "key_addbgm";

    /**
     * How many times the speech repeats. The loop buttons keep it between 1 and 10, and it is
     * recomputed from the BGM length when mPlayToEnd is set.
     */
    private int mLoopTimes = 1;
    /**
     * While true, showSaveDialog returns at once; the save button resets it to false before
     * anything else.
     */
    private boolean mSkipPreview = false;
    private int mCoinCost = 5000;
    /* 音乐延迟的时间 */
    private int mTotalOffsetMs = 0;
    /* 延迟添加背景音乐的轮数 */
    private int mBgmStart = 0;

    private int mBgmOffset = 0;

    /**
     * Read from the "start" and "end" intent extras, defaulting to 0. When either is positive,
     * computeTimings replaces the factory defaults for delay and extension.
     */
    float mStartTime = 0;
    float mEndTime = 0;

    /**
     * Sum of start and end as adjusted by computeTimings, where any value between 0 and 1 counts
     * as 1. startMixing adds it to the text offset only when BGM is active.
     */
    float mTotalOffset = 0;

    /**
     * Text delay shown in the tts_play_delay label; the offset buttons never take it below 0.
     */
    int mTextDelay = 0;
    /* BGM最多而外需要延展几轮 */
    int mBgmDuration = TtsSettingsFactory.getAltStep(0f);
    // text repeat spacing
    int mTextInterval = 0;
    /* BGM推后的轮数 */
    private int mBgmDelay = TtsSettingsFactory.getAltStep(0f);
    /**
     * State of the play-to-end switch. When set, the loop count is derived from the BGM through
     * calculateChunkCount, the BGM extension buttons do nothing, and WorkSaveThread is given a BGM
     * delay of 0.
     */
    private boolean mPlayToEnd = false;
    /**
     * State of the BGM volume-decrease checkbox, passed to WorkSaveThread as a separate flag.
     */
    private boolean mDecreaseVolume = true;

    /**
     * Mirrors UserSettings.isBackgroundMusic. isBgmActive also needs a non-empty stored music name
     * before BGM is treated as on.
     */
    private boolean mBgmAvailable = true;

    /**
     * While it reports busy, every click except back is ignored and the save dialog is not shown;
     * onDestroy cancels it.
     */
    private final CloudSaveShare mExportHelper = new CloudSaveShare();
    /* 标识是否点击了保存按钮直接保存 */
    private boolean mAutoSave = false;

    AnimationDrawable mPlayAnimation;
    private Thread mMixThread;
    private Thread mWorkThread;
    private DecodeRunnable mDecodeRunnable;
    /**
     * Created lazily by playFile and set to null by the reset state, so the next play builds a
     * fresh player that starts at the seek bar position.
     */
    private PcmPlayer mPlayer;
    /**
     * BGM-active state recorded at the end of the last updateBgmVisibility, so the next call can
     * spot a switch from off to on and restore the BGM defaults.
     */
    private boolean mBgmEnabled;
    /**
     * onDestroy deletes the lyric, speech and mix files only while this is true; back and a
     * finished save set it to false before finishing.
     */
    private boolean mKeepTempFiles;
    /**
     * Stops a second mix from starting while one runs. startMixing sets it, and dismissLoading
     * clears it, so every way out of a mix must reach dismissLoading.
     */
    private boolean mIsProcessing;
    private AlertDialog mLoadingDialog;

    /**
     * Holds the activity only weakly, so delayed progress messages still queued do not keep a
     * finished screen in memory.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<TTsSettingsActivity> activityRef;

        public ActivityHandler(TTsSettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Only PLAY_STATE_RESET is handled. It calls updateProgress, which posts the same message
         * again, so together they form a 200 ms polling loop.
         */
        @Override
        public void handleMessage(Message msg) {
            TTsSettingsActivity activity = activityRef.get();
            switch (msg.what) {
                case PLAY_STATE_RESET: {
                    activity.updateProgress();
                    break;
                }
            }
        }
    }

    /**
     * Created with the activity. onPaused, onFinished, the stop click and onDestroy remove all its
     * messages, which ends the polling loop.
     */
    private ActivityHandler mHandler = new ActivityHandler(this);

    /**
     * Copies the current interval, delay and extension values into their labels; call it after
     * changing several of these fields at once.
     */
    private void updateLabels() {
        mLoopIntvlTv.setText("" + mTextInterval);
        mTextOffsetTv.setText("" + mTextDelay);
        mBgmMoreTv.setText("" + mBgmDuration);
        mLoopTipTv.setText(getString(R.string.文本循环至音乐结束));
        mVolTipTv.setText(getString(R.string.bgm_vol_decrease));
        mPlayTxtTv.setText(getString(R.string.tts_play_delay, mTextDelay));
        mPlayBgTv.setText(getString(R.string.bgm_continue_dur, "" + mBgmDuration));
    }

    /**
     * Plays the last mix output stored in mTtsData.checkStatus through playFile, starting at the
     * seek bar position.
     */
    private void startPreview() {

        if (!mBgmAvailable || UserSettings.getInstance().getBackgroundMusicName().equals("")) {
            playFile(mTtsData.checkStatus);
        } else {
            playFile(mTtsData.checkStatus);
        }
    }

    /**
     * BGM counts as active only when the flag is set and a music name is stored; getBgmVolume and
     * buildSettings both depend on this.
     */
    private boolean isBgmActive() {
        return mBgmAvailable && !StringUtil.isEmptyText(UserSettings.getInstance().getBackgroundMusicName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tts_settings;
    }

    /**
     * Uses request code 1000. A failure to start the activity is printed and not passed to the
     * caller.
     */
    public static void launch(Activity activity, TrackInfo trackInfo) {
        try {
            Intent intent = new Intent(activity, TTsSettingsActivity.class);
            intent.putExtra(KEY_TTS_DATA, trackInfo);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as launch, but also puts the BGM task and the add-BGM flag into the intent.
     */
    public static void launchWithBgm(Activity activity, TrackInfo trackInfo, DownloadTask bgmInfo, boolean addBgm) {
        try {
            Intent intent = new Intent(activity, TTsSettingsActivity.class);
            intent.putExtra(KEY_TTS_DATA, trackInfo);
            intent.putExtra(KEY_BGM, bgmInfo);
            intent.putExtra(KEY_ADD_BGM, addBgm);
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * START resets the labels and sets the bar maximum from the player's duration. PAUSE only
     * swaps the icon. RESET stops the player and drops it. Every case finishes by setting the bar
     * back to 0.
     */
    final void updatePlaybackState(int playState) {
        switch (playState) {
            case PLAY_STATE_START:
                mPlayDurtv.setText(formatDuration(0));
                mTotalDurTv.setText(formatDuration((int) mTtsData.duration / 1000));

                mPlayDurBar.setProgress(0);
                mPlayDurBar.setMax(mPlayer.getDuration());

                mPlayPbBtn.setImageResource(R.mipmap.icon_pause);
                break;
            case PLAY_STATE_PAUSE:
                mPlayPbBtn.setImageResource(R.mipmap.icon_play);
                break;
            // The reset total is worked out again from the raw speech file. divideIntBy32 is
            // called with 16-bit, 16000 Hz arguments, and its result is divided by 1000 for
            // seconds, so it is read as milliseconds.
            case PLAY_STATE_RESET:
                if (mPlayer != null) {
                    mPlayer.stopPlayback();
                    mPlayer = null;
                }
                mPlayDurtv.setText("00:00");
                int t1 = WavAudioUtils.divideIntBy32((int) new File(mTtsData.choiceMusic).length(), 16, 16000);
                mTotalDurTv.setText(formatDuration(t1 / 1000));

                mPlayPbBtn.setImageResource(R.mipmap.icon_play);
                break;
        }
        mPlayDurBar.setProgress(0);
    }


    /**
     * Works as a toggle. A null file is ignored. If a player exists and is playing, the call only
     * stops it; otherwise it plays the file from the seek bar's progress in milliseconds.
     * Exceptions are printed and swallowed.
     */
    private void playFile(String file) {
        if (file == null) return;
        if (mPlayer == null) {
            mPlayer = new PcmPlayer();
            mPlayer.setListener(this);
        } else {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                return;
            }
        }
        try {
            // The file is read as raw 16 kHz, mono, 16-bit PCM, the same format the MP3 extraction
            // command in startMixing produces.
            PcmFileSource source = new PcmFileSource(file, 16000, 1, 16);
            source.seekToMs(mPlayDurBar.getProgress());
            mPlayer.play(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, each padded to two digits. For
     * example, 3725 gives 01, 02 and 05.
     */
    private String formatDuration(int second) {
        int seconds = second % 60;
        int minutes = second / 60;
        int hours = minutes / 60;
        minutes = minutes - hours * 60;
        String strSecs = (seconds < 10) ? ("0" + seconds) : String.valueOf(seconds);
        String strMins = (minutes < 10) ? ("0" + minutes) : String.valueOf(minutes);
        String strHour = (hours < 10) ? ("0" + hours) : String.valueOf(hours);
        String durstr = String.format(MyApplication.getInstance().getString(R.string.du_format), strHour, strMins, strSecs);
        // Under one hour, the first three characters of the formatted string are dropped. With a
        // format that opens with the hour and a one-character separator, this leaves 125 seconds
        // as 02:05.
        return (second < 3600) ? durstr.substring(3) : durstr;
    }

    private String formatProgress(int position, int duration) {
        return formatDuration(position / 1000) + "/" + formatDuration(duration / 1000);
    }

    /**
     * getPlayedCount is treated as milliseconds: divided by 1000 for the label, and used raw as
     * the seek bar progress, whose maximum is the player duration. The method then schedules
     * itself again 200 ms later.
     */
    private void updateProgress() {
        if (mPlayer != null) {
            mPlayDurtv.setText(formatDuration(mPlayer.getPlayedCount() / 1000));
            mTotalDurTv.setText(formatDuration((int) mTtsData.duration / 1000));

            mPlayDurBar.setProgress(mPlayer.getPlayedCount());
            Message msg = mHandler.obtainMessage(PLAY_STATE_RESET);
            mHandler.sendMessageDelayed(msg, 200);
        }
    }

    /**
     * Registers with RxBus, which onDestroy undoes. It reads the track and the start and end
     * extras, and finishes at once when no track was passed, before any view is set up.
     */
    @Override
    protected void initView() {
        RxBus.get().register(this);
        mTtsData = (TrackInfo) getIntent().getSerializableExtra(KEY_TTS_DATA);
        mStartTime = getIntent().getFloatExtra("start", 0);
        mEndTime = getIntent().getFloatExtra("end", 0);

        if (mTtsData == null) {
            finish();
            return;
        }
        CommonUtils.setStatusBarPadding(this, mRootLl);

        mBgmAvailable = UserSettings.getInstance().isBackgroundMusic();
        mCoinCost = RemoteConfig.getInstance().getFreeSaveTextSize();

        mBgMusicTitle.setText(UserSettings.getInstance().getBackgroundMusicName());

        // The play-to-end switch. Turning it on shows the interval row and hides the loop-count
        // and BGM-extension rows. Turning it off brings those rows back and resets the loop count
        // to 1.
        mBgmMoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Ignores the change updateBgmVisibility makes from code, so that change does not
                // reset playback or recompute timings.
                if (mIgnoreSwitchEvents) {
                    return;
                }

                mPlayToEnd = isChecked;
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                if (!mPlayToEnd) {
                    mLoopNumRl.setVisibility(View.VISIBLE);
                    mLoopTimes = 1;
                    mLoopTimesTv.setText("" + 1);
                    if (mLoopTimes > 1) {
                        mLoopInvlRl.setVisibility(View.VISIBLE);
                        mLoopInvlLine.setVisibility(View.VISIBLE);
                    } else {
                        mLoopInvlRl.setVisibility(View.GONE);
                        mLoopInvlLine.setVisibility(View.GONE);
                    }
                    mBgmSetView.setVisibility(View.VISIBLE);
                } else {
                    mLoopInvlRl.setVisibility(View.VISIBLE);
                    mLoopInvlLine.setVisibility(View.VISIBLE);
                    mLoopNumRl.setVisibility(View.GONE);
                    mBgmSetView.setVisibility(View.GONE);
                }

                // With start or end times, timings are recomputed. Otherwise the text delay goes
                // back to its fallback, and the extension is read back from its label, which
                // always holds an integer written by this class.
                if (mStartTime > 0 || mEndTime > 0) {
                    computeTimings();
                } else {
                    mTextDelay = TtsSettingsFactory.getFallbackStep(mStartTime);
                    mTextOffsetTv.setText("" + mTextDelay);
                    mPlayTxtTv.setText(getString(R.string.tts_play_delay, mTextDelay));
                    mBgmDuration = Integer.parseInt(mBgmMoreTv.getText().toString());
                }
            }
        });
        // The checked state is set before the listener is attached, so the starting value does not
        // reset playback.
        mBgmDecreaseSwitch.setChecked(mDecreaseVolume);
        mBgmDecreaseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mDecreaseVolume = isChecked;
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
            }
        });
        mTitleTv.setText(R.string.bgmusic_title);

        mPlayAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.tts_play_anim);
        mPlayDurBar.setOnSeekBarChangeListener(this);

        musicView.setType("music");
        musicView.setEnbleTouch("able");
        musicView.setProgressListener(this);


        textView = (VolumeView) findViewById(R.id.m_text_view);
        textView.setType("text");
        textView.setEnbleTouch("able");
        textView.setProgressListener(this);

        initData();
    }

    /**
     * Prepares the screen for one track: timestamps, default or derived timings, BGM lookup, the
     * speech duration label and the row visibility.
     */
    private void initData() {
        String bgmUserSelected = UserSettings.getInstance().getBackgroundMusicName();

        // musicData names the mix file in startFinalMix as voiceDataDir + musicData + "mix.pcm".
        mTtsData.recordName = AudioTimeUtils.getNowDateTime();
        mTtsData.musicData = AudioTimeUtils.getCompactTimestamp();

        // Without start or end times, the defaults are the factory fallback delay, the factory
        // extension and an interval of 5.
        if (mStartTime > 0 || mEndTime > 0) {
            computeTimings();
        } else {
            mTextDelay = TtsSettingsFactory.getFallbackStep(mStartTime);
            mBgmDuration = TtsSettingsFactory.getAltStep(mEndTime);
            mTextInterval = 5;
        }
        updateLabels();
        // With no music name stored, both delays become 0 unless explicit start or end times were
        // given. The BGM flag is saved as false and the BGM rows are hidden.
        if (StringUtil.isEmptyText(bgmUserSelected)) {//没有选中音乐
            if (mStartTime == 0) {
                mTextDelay = 0;
            }
            if (mEndTime == 0) {
                mBgmDuration = 0;
            }
            UserSettings.getInstance().setIsBackgroundMusic(false);

            mSecondMusicLl.setVisibility(View.GONE);
            mBgMusicLl.setVisibility(View.GONE);
            mBgMusicLine.setVisibility(View.GONE);
            mVoiceRl.setVisibility(View.GONE);
            mVoiceLine.setVisibility(View.GONE);
        } else {
            UserSettings.getInstance().setIsBackgroundMusic(true);
        }
        // Read back after the write above, so the field matches what was just saved.
        mBgmAvailable = UserSettings.getInstance().isBackgroundMusic();

        if (mBgmAvailable) {
            loadBgmList();

        }

        // choiceMusic is the raw speech PCM. Every duration and mix below reads its size, so
        // without it the screen cannot work and closes.
        if (mTtsData.choiceMusic == null) {
            ToastUtil.showToast(this, getString(R.string.合成异常));
            finish();
            return;
        }
        /* 获取这个音频的音长 */
        int t1 = WavAudioUtils.divideIntBy32((int) new File(mTtsData.choiceMusic).length(), 16, 16000);
        mTotalDurTv.setText(formatDuration(t1 / 1000));

        // Both volumes go back to 1.0 each time the screen opens. The volume views later store
        // value / 10, so a slider value of 10 means 1.0.
        UserSettings.getInstance().setBackgroundMusicVolume(1.0f);
        UserSettings.getInstance().setTextVolume(1.0f);

        updateBgmVisibility();
    }

    /**
     * Shows the naming and save dialog unless an export is running or mSkipPreview is set. In its
     * start callback, the track record is filled from the current settings before mExportHelper
     * saves it.
     */
    private void showSaveDialog() {

        if (mExportHelper.isBusy()) {
            return;
        }

        if (mSkipPreview) {
            return;
        }

        final TTsSettingsActivity activity = this;
        mAutoSave = false;

        DialogHelper.showNoteSaveDialog(this, mTtsData, new DialogHelper.NoteCallback() {


            // Posts "save_file" and "finish" refresh events, opens the player screen for the saved
            // track, and finishes. mKeepTempFiles is false at that point, so onDestroy leaves the
            // saved files alone.
            private void finishAfterSave() {
                RxBus.get().post("refresh", new TagMessage("save_file"));
                RxBus.get().post("refresh", new TagMessage("finish"));

                MusicPlayerActivity2.start2(activity, mTtsData);
                TTsSettingsActivity.this.mKeepTempFiles = false;
                TTsSettingsActivity.this.finish();
            }

            @Override
            public void onSaveCancel() {

            }

            private void saveRecordToDb() {
                TTSDataManager dbHelper = TTSDataManager.getInstance(TTsSettingsActivity.this);
                dbHelper.saveRecord(mTtsData);
            }

            @Override
            public void onSaved(String recordName) {
                AnalyticsTracker.trackEvent(this, recordName);
            }

            // Runs when saving begins. It copies the settings snapshot into the track's fields,
            // rewrites the lyric file, and hands off to the export helper.
            @Override
            public void onSaveStart() {
                // The old lyric path is only marked to be deleted when the VM exits, because
                // writeEvenLrc below writes the same path again.
                if (mTtsData.lrcPath != null) {
                    File dstFile = new File(mTtsData.lrcPath);
                    dstFile.deleteOnExit();
                }

                TtsSettingsFactory.TtsSettings settings = buildSettings();


                // The BGM name and task id are recorded only when BGM is active and a task was
                // resolved; otherwise both are empty strings.
                mTtsData.singer = isBgmActive() && mBgmInfo != null ? mBgmInfo.name : "";
                mTtsData.realId = isBgmActive() && mBgmInfo != null ? mBgmInfo.taskId : "";
                mTtsData.orderIndex = settings.loopTimes;
                mTtsData.afterTextTime = settings.textOffset;//音乐延迟的时间
                mTtsData.textVolumeRatio = settings.loopInterval;
                mTtsData.textInterval = settings.bgmLoopTimes;
                mTtsData.anchorDegree = settings.bgmDecrease ? 1 : 0;
                mTtsData.textLength = settings.bgmMoreSwitch ? 1 : 0;
                mTtsData.questionText = "" + settings.musicVolume;
                mTtsData.voiceName = "" + settings.musicVolume;
                mTtsData.musicName = "" + getTextVolume();
                // The saved duration is probed from the mix MP3 path in PathConfig, not taken from
                // the PCM preview.
                mTtsData.duration = AudioPlayer.probeDuration(PathConfig.mixMp3Path()).longValue();
                // voiceId segments are joined by the "|&|" marker. For "ab|&|cd", voicePerson
                // becomes 4 (the text length without markers), and the lyric text becomes the two
                // segments joined with the full-width stop.
                if (mTtsData.voiceId != null) {
                    mTtsData.voicePerson = mTtsData.voiceId.replaceAll("\\|&\\|", "").length();

                    String newStr = mTtsData.voiceId.replaceAll("\\|&\\|", "。");
                    LrcFileUtil.writeEvenLrc(mTtsData.lrcPath, mLoopTimes, mBgmStart, mTotalOffsetMs, mBgmDelay, newStr, mTtsData.duration);
                }
                ChargeCache.getInstance().fillStatus(mTtsData);
                ChargeCache.getInstance().fillStatus(mTtsData);
                Logger.log("addTTSData");

                // Saves through the export helper: the first callback stores the record in the
                // database, and the second closes the screen.
                mExportHelper.save(activity, mTtsData, () -> saveRecordToDb(), () -> finishAfterSave());
            }
        });
    }

    /**
     * Resolves mBgmInfo from the stored music name. It checks the built-in raw-resource entry
     * first, then pending tasks, then finished tasks, matching names without regard to case. When
     * nothing matches, it stores the default name and falls back to the default entry.
     */
    protected void loadBgmList() {

        // Both fields are reset to "0" before the lookup, so they stay "0" unless the stored
        // name;path entry matches the chosen task.
        mTtsData.anchorStyle = "0";
        mTtsData.musicStartTime = "0";

        // The default entry is put first in the pending list, so a stored name equal to the
        // default entry's name resolves to it before any download is checked.
        ArrayList<DownloadTask> localTasks = DownloadManager.getInstance(MyApplication.getInstance()).getPendingTasks();
        ArrayList<DownloadTask> downloadTasks = DownloadManager.getInstance(MyApplication.getInstance()).getFinishedTasks();
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.name = "免费音乐";
        downloadTask.price = 0;
        downloadTask.source = DownloadTask.MusicSource.Raw;
        downloadTask.rawResId = R.raw.diamond;
        downloadTask.filePath = "/storage/emulated/0/andpyy/music/diamond.wav";

        ArrayList<DownloadTask> tasks = new ArrayList<>();
        tasks.add(0, downloadTask);
        tasks.addAll(localTasks);
        int size = tasks.size();
        String user = UserSettings.getInstance().getBackgroundMusicName();
        boolean found = false;
        if (StringUtil.hasText(user)) {
            for (int i = 0; i < size; i++) {
                DownloadTask task = tasks.get(i);
                if (task.name.equalsIgnoreCase(user)) {
                    mBgmInfo = task;
                    found = true;
                    break;
                }
            }

            if (!found) {
                for (int i = 0; i < downloadTasks.size(); i++) {
                    DownloadTask task = downloadTasks.get(i);
                    if (task.name.equalsIgnoreCase(user)) {
                        mBgmInfo = task;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                mBgmInfo = downloadTask;
                UserSettings.getInstance().setBackgroundMusicName("免费音乐");
                mBgMusicTitle.setText("免费音乐");
            } else {
                mBgMusicTitle.setText(user);
            }
        } else {
            mBgmInfo = downloadTask;
            UserSettings.getInstance().setBackgroundMusicName("免费音乐");
            mBgMusicTitle.setText("免费音乐");
        }

        if (mBgmInfo != null) {
            String bgPath = UserSettings.getInstance().getBackgroundMusicPath();
            if (!StringUtil.isEmptyText(bgPath)) {
                // stored as "name;path"
                String[] split = bgPath.split(";");
                // Only when the stored path belongs to the chosen track are its start and length
                // restored and its file path taken over; split[1] needs the stored value to
                // contain a ';'.
                if (mBgmInfo.name.equals(split[0])) {
                    mTtsData.anchorStyle = SongParams.orDefaultZero(UserSettings.getInstance().getMusicStart());
                    mTtsData.musicStartTime = SongParams.orDefaultZero(UserSettings.getInstance().getMusicLength());
                    if (mBgmInfo.filePath != null) {
                        mBgmInfo.filePath = split[1];

                        // When the temporary MP3 exists, any old .pcm beside it is deleted and
                        // extracted again with no listener. Otherwise the path is rebuilt from the
                        // music directory: Local tracks get a ".mp3" suffix, and Store tracks use
                        // the bare name.
                        File finalOgg = new File(PathConfig.tmpMp3Path() + ".pcm");
                        File tmpMp3 = new File(PathConfig.tmpMp3Path());
                        if (finalOgg.exists()) {
                            finalOgg.delete();
                        }
                        if (tmpMp3.exists()) {
                            MediaProcessor.extractPcm(PathConfig.tmpMp3Path(),
                                    PathConfig.tmpMp3Path() + ".pcm", null);
                        } else {
                            switch (mBgmInfo.source) {
                                case Local:
                                    mBgmInfo.filePath = PathConfig.musicDirPath() + mBgmInfo.name + ".mp3";
                                    break;
                                case Store:
                                    mBgmInfo.filePath = PathConfig.musicDirPath() + mBgmInfo.name;
                                    break;
                            }
                        }
                    } else {
                        mBgmInfo.filePath = split[1];
                    }
                }
            }
        }

        // A non-empty file path that points to no file makes the method fall back to the default
        // entry and store its name.
        if (!StringUtil.isEmptyText(mBgmInfo.filePath) &&
                !new File(mBgmInfo.filePath).exists()) {
            mBgmInfo = downloadTask;
            UserSettings.getInstance().setBackgroundMusicName("免费音乐");
            mBgMusicTitle.setText("免费音乐");
        }
    }

    /**
     * True only after a preview mix succeeds. Any change to a setting clears it, so the next play
     * or save mixes again instead of reusing output built from older settings.
     */
    boolean mPendingRefresh = false;

    /**
     * Aligns fields and rows with the current BGM state. It restores the BGM defaults when BGM has
     * just come on, reloads no-BGM values from buildSettings when it is off, and records the state
     * in mBgmEnabled.
     */
    private void updateBgmVisibility() {

        boolean bgActive = isBgmActive();
        // Runs only when BGM goes from off to on. It restores the fallback delay and extension and
        // turns volume ducking back on.
        if (bgActive && !mBgmEnabled) {
            mTextDelay = TtsSettingsFactory.getFallbackStep(mStartTime);
            mBgmDuration = TtsSettingsFactory.getAltStep(mEndTime);
            mDecreaseVolume = true;
        }

        // With BGM off, the resolved task is cleared. This makes the paths in startFinalMix and
        // onRunComplete that check mBgmInfo skip the BGM file.
        if (!bgActive) {
            TtsSettingsFactory.TtsSettings settings = buildSettings();
            mLoopTimes = settings.loopTimes;
            mTextDelay = settings.loopInterval;
            mTextInterval = settings.textOffset;
            mBgmDuration = settings.bgmLoopTimes;
            mPlayToEnd = settings.bgmDecrease;
            mDecreaseVolume = settings.bgmMoreSwitch;
            mBgmInfo = null;

            // Set inside try/finally, so the flag is always cleared even if setChecked throws.
            mIgnoreSwitchEvents = true;
            try {
                mBgmMoreSwitch.setChecked(false);
            } finally {
                mIgnoreSwitchEvents = false;
            }
            mLoopNumRl.setVisibility(View.VISIBLE);
            mLoopInvlRl.setVisibility(View.GONE);
            mLoopInvlLine.setVisibility(View.GONE);
            mBgmSetView.setVisibility(View.VISIBLE);
        }

        // These rows are shown only while BGM is active; the music volume view also stops taking
        // touch while BGM is off.
        findViewById(R.id.m_music_status_rl).setVisibility((bgActive ? View.VISIBLE : View.GONE));
        findViewById(R.id.m_music_status_line).setVisibility((bgActive ? View.VISIBLE : View.GONE));

        findViewById(R.id.m_music_settings_separator).setVisibility((bgActive ? View.VISIBLE : View.GONE));
        mSecondMusicLl.setVisibility((bgActive ? View.VISIBLE : View.GONE));
        mBgMusicLl.setVisibility((bgActive ? View.VISIBLE : View.GONE));

        mBgMusicLine.setVisibility((bgActive ? View.VISIBLE : View.GONE));
        mVoiceRl.setVisibility((bgActive ? View.VISIBLE : View.GONE));
        mVoiceLine.setVisibility((bgActive ? View.VISIBLE : View.GONE));
        mBgmDecreaseSwitch.setChecked(mDecreaseVolume);


        musicView.setEnbleTouch((bgActive ? "able" : "enable"));

        mLoopTimesTv.setText(String.valueOf(mLoopTimes));
        updateLabels();

        mBgmEnabled = bgActive;
    }

    /**
     * Takes a snapshot of the current fields and the BGM state for TtsSettingsFactory. The BGM
     * volume is 0 whenever BGM is inactive.
     */
    private TtsSettingsFactory.TtsSettings buildSettings() {
        return TtsSettingsFactory.createSettings(isBgmActive(), mLoopTimes, mTextDelay, mTextInterval, mBgmDuration, mPlayToEnd, mDecreaseVolume, getBgmVolume());
    }

    /**
     * Pausing removes every queued message, which stops the 200 ms progress polling.
     */
    @Override
    public void onPaused() {
        mPlayPbBtn.setImageResource(R.mipmap.icon_play);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the polling loop and sets the bar maximum from the player's duration, so bar progress
     * and seek positions are in the same millisecond units.
     */
    @Override
    public void onStarted() {
        Message msg = mHandler.obtainMessage(PLAY_STATE_RESET);
        mHandler.sendMessageDelayed(msg, 200);
        mPlayDurBar.setMax(mPlayer.getDuration());
        mPlayPbBtn.setImageResource(R.mipmap.icon_pause);
    }

    @Override
    public void onResumed() {
        mPlayPbBtn.setImageResource(R.mipmap.icon_pause);
        Message msg = mHandler.obtainMessage(PLAY_STATE_RESET);
        mHandler.sendMessageDelayed(msg, 200);
    }

    /**
     * mSeekPending lets one finish report be consumed. If it is set, the flag is only cleared;
     * otherwise the UI is reset, the player stopped, polling cancelled, and the flag set so the
     * next report is consumed.
     */
    @Override
    public void onFinished() {
        if (mSeekPending) {
            mSeekPending = false;
        } else {
            mSeekPending = true;
            mPlayPbBtn.setImageResource(R.mipmap.icon_play);
            mPlayDurtv.setText("00:00");

            mPlayDurBar.setProgress(0);
            mPlayer.stop();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onOpening() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onError2(int errorCode, String errorMsg) {
    }

    @Override
    public void onProgress(int position) {
    }

    /**
     * Called by the decoder off the UI thread. The error is reported first, then the message is
     * chosen and the loading dialog dismissed on the UI thread.
     */
    @Override
    public void onRunError(int err, int type) {
        EventReporter.reportEventWithValue(TTsSettingsActivity.this, "log", "err==" + err + ";;type==" + type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String errorText;
                // -4 means a BGM decode failure and -2 means storage is full; any other code gets
                // the damaged-file message.
                switch (err) {

                    case -4: {
                        errorText = "背景音乐解码失败，请选择其他音乐。";
                    }
                    break;
                    case -2: {
                        errorText = "存储空间不足，请清理后再选择导入";
                    }
                    break;
                    default: {
                        errorText = "背景音乐文件损坏，请选择其他音乐。";
                    }
                }
                dismissLoading();
                Toast.makeText(TTsSettingsActivity.this, errorText, Toast.LENGTH_LONG).show();
            }
        });
    }


    public float getTextVolume() {
        return UserSettings.getInstance().getTextVolume();
    }

    /**
     * Returns 0 when BGM is inactive. startFinalMix takes the no-BGM path whenever the volume is
     * not above 0.
     */
    public float getBgmVolume() {
        if (!isBgmActive()) {
            return 0;
        }
        return UserSettings.getInstance().getBackgroundMusicVolume();
    }

    /**
     * Slider values map to percent × 10 and to a stored gain of value / 10. For example, 15 shows
     * 150% and stores 1.5f. Values up to 10 use the plain format, 11 to 199 add the quality
     * warning, and 200 or more show a fixed text.
     */
    @Override
    public void onTypeValueChanged(String type, int value) {
        mVolumeHintTV.setVisibility(View.VISIBLE);
        if (type.equals("music")) {
            if (value <= 10) {
                mVolumeHintTV.setText(String.format(getString(R.string.music_volume_size), value * 10));
            } else if (value < 200) {
                mVolumeHintTV.setText(
                        Html.fromHtml(
                                getString(R.string.音乐音量) + value * 10 +
                                        getString(R.string.音量太大会导致音质下降)));
            } else {
                        /* 显示 音乐音量2000+% (音量太大会导致破音)*/
                mVolumeHintTV.setText(
                        Html.fromHtml(
                                getString(R.string.音乐音量2000))
                );
            }
            // The volume is saved at once, but the current mix stays stale until the drag ends and
            // onDragEnded invalidates it.
            float desValue = value / 10.0f;
            UserSettings.getInstance().setBackgroundMusicVolume(desValue);
        } else {
            if (value <= 10) {
                mVolumeHintTV.setText(String.format(getString(R.string.text_volume_size), value * 10));
            } else if (value < 200) {
                mVolumeHintTV.setText(
                        Html.fromHtml(
                                getString(R.string.文本音量) + value * 10 +
                                        getString(R.string.音量太大会导致音质下降)));
            } else {
                        /* 显示 文本音量2000%+  (音量太大会导致破音)*/
                mVolumeHintTV.setText(
                        Html.fromHtml(
                                getString(R.string.文本音量2000))
                );
            }
            float desValue = value / 10.0f;
            UserSettings.getInstance().setTextVolume(desValue);
        }

    }

    /**
     * A finished volume drag hides the hint and invalidates the mix, so the next play mixes again
     * with the new gain.
     */
    @Override
    public void onDragEnded() {
        mVolumeHintTV.setVisibility(View.GONE);
        mPendingRefresh = false;
        updatePlaybackState(PLAY_STATE_RESET);
    }

    /**
     * Set by a seek or a finish and cleared by the next finish report or by reaching the last 200
     * ms; see onFinished.
     */
    boolean mSeekPending = false;

    @Override
    public void onStopped() {
        if (mPlayPbBtn != null) {
            mPlayPbBtn.setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Once the bar comes within 200 ms of the player's duration, the player is released and
     * mSeekPending cleared, so the end of the track is handled here instead of being played out.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (mPlayer != null && mPlayer.getDuration() > 0) {
            if ((mPlayer.getDuration() - progress) < 200) {
                if (mPlayer != null) {
                    mSeekPending = false;
                    mPlayer.release();
                }
            }
        }
    }

    /**
     * Called by the decoder when a run completes. On a worker thread it works out the loop count
     * from the speech length and BGM, then starts the final mix on the UI thread.
     */
    @Override
    public void onRunComplete(final String filePath, final int decodeId) {
        try {
            int t1 = WavAudioUtils.divideIntBy32((int) new File(mTtsData.choiceMusic).length(), 16, 16000);
            String bgm = null;
            if (null != mBgmInfo) {
                // An MP3 BGM, detected by fileType or by the path ending in "mp3", is mixed from
                // its extracted "<path>.pcm"; any other file is used as it is.
                bgm = !("mp3".equalsIgnoreCase(mBgmInfo.fileType) || (StringUtil.hasText(mBgmInfo.filePath) && mBgmInfo.filePath.endsWith("mp3"))) ? mBgmInfo.filePath : (mBgmInfo.filePath + ".pcm");
            }
            // Play-to-end repeats the speech as many times as calculateChunkCount fits into the
            // BGM with the current offsets; otherwise it plays once.
            if (mPlayToEnd) {
                mLoopTimes = CommonUtils.calculateChunkCount(t1, bgm, null != mBgmInfo ? mBgmInfo.rawResId : null, mBgmStart, mTotalOffsetMs, mBgmDelay);
            } else {
                mLoopTimes = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If startFinalMix throws, the loading dialog is dismissed here, which also clears
        // mIsProcessing so a new mix can start.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    startFinalMix();
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRunProgress(int a, int currentFrame, int totalFrames) {
    }

    /**
     * Also clears mIsProcessing, so calling it is the only way a finished or failed mix lets
     * another start.
     */
    private void dismissLoading() {
        mIsProcessing = false;
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Cancels the export and stops playback and polling before the optional cleanup of temporary
     * files.
     */
    @Override
    protected void onDestroy() {
        mExportHelper.cancel();
        super.onDestroy();
        RxBus.get().unregister(this);
        if (mPlayer != null)
            mPlayer.stopPlayback();
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mHandler.removeCallbacksAndMessages(null);

        // Files are deleted only when mKeepTempFiles is set and a track exists. The lyric, speech
        // and mix paths are each checked for text and for existence first.
        if (!mKeepTempFiles || mTtsData == null) {
            return;
        }


        if (StringUtil.hasText(mTtsData.lrcPath)) {
            File file = new File(mTtsData.lrcPath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (StringUtil.hasText(mTtsData.choiceMusic)) {
            File file = new File(mTtsData.choiceMusic);
            if (file.exists()) {
                file.delete();
            }
        }
        if (StringUtil.hasText(mTtsData.checkStatus)) {
            File file = new File(mTtsData.checkStatus);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Builds a mix for preview or save. It takes a settings snapshot, works out the start, offset
     * and delay values, converts an MP3 BGM to PCM when needed, and ends in startFinalMix.
     */
    private void startMixing() {

        // A mix already running makes this call a no-op; dismissLoading clears the guard.
        if (mIsProcessing) {
            return;
        }
        mIsProcessing = true;
        try {
            mLoadingDialog = DialogHelper.showLoadingDialog(this, "音频处理中，请稍候");
            TtsSettingsFactory.TtsSettings settings = buildSettings();
            this.mLoopTimes = settings.loopTimes;
            this.mPlayToEnd = settings.bgmDecrease;
            this.mDecreaseVolume = settings.bgmMoreSwitch;

            // mBgmStart and mBgmDelay scale the start and end times against the factory values
            // from the snapshot.
            mBgmStart = TtsSettingsFactory.scaledWithBase(mStartTime, settings.loopInterval);
            if (isBgmActive()) {
                // Example: a start of 0.4 and an end of 2 give mTotalOffset 3, because 0.4 counts
                // as 1; with a text offset of 5, mTotalOffsetMs becomes 8.
                mTotalOffsetMs = (int) mTotalOffset + settings.textOffset;//音乐延迟的时间
            } else {
                mTotalOffsetMs = 0;//音乐延迟的时间
            }
            this.mBgmDelay = TtsSettingsFactory.scaledWithBase(mEndTime, settings.bgmLoopTimes);

            // Without BGM there is nothing to decode or fit, so the mix starts at once with the
            // loop count from the snapshot.
            if (!isBgmActive()) {
                startFinalMix();
                return;
            }

            // MP3 BGM has to be turned into 16 kHz mono 16-bit PCM before mixing. An existing .pcm
            // beside the file is reused.
            if (mBgmAvailable && ("mp3".equalsIgnoreCase(mBgmInfo.fileType) || (StringUtil.hasText(mBgmInfo.filePath) && mBgmInfo.filePath.endsWith("mp3")))) {
                String pcm = mBgmInfo.filePath + ".pcm";
                EventReporter.reportEventWithValue(TTsSettingsActivity.this, "log", "pcm==" + pcm);
                ToastUtil.showToast(TTsSettingsActivity.this, "pcm==" + pcm);
                File finalPcm = new File(pcm);
                if (!finalPcm.exists()) {
                    // The command string is used only in the toast and the failure dialog; the
                    // extraction itself gets the input and output paths.
                    String command = " -y -i " + "\"" + mBgmInfo.filePath + "\" -acodec pcm_s16le -f s16le -ac 1 -ar 16000" + " " + "\"" + pcm + "\"";
                    ToastUtil.showToast(TTsSettingsActivity.this, "command==" + command);
                    MediaProcessor.extractPcm(mBgmInfo.filePath,
                            pcm, new MediaProcessor.ProgressListener() {
                                @Override
                                public void onResult(int returnCode, String message) {
                                    // A return code of 0 means the PCM was written. The loop count
                                    // is then worked out as in onRunComplete before the final mix.
                                    if (returnCode == 0) {
                                        try {
                                            String bgm;
                                            int t1 = WavAudioUtils.divideIntBy32((int) new File(mTtsData.choiceMusic).length(), 16, 16000);
                                            if (null != mBgmInfo) {
                                                bgm = !("mp3".equalsIgnoreCase(mBgmInfo.fileType) || (StringUtil.hasText(mBgmInfo.filePath) && mBgmInfo.filePath.endsWith("mp3"))) ? mBgmInfo.filePath : (mBgmInfo.filePath + ".pcm");
                                            } else {
                                                bgm = null;
                                            }
                                            if (mPlayToEnd) {
                                                mLoopTimes = CommonUtils.calculateChunkCount(t1, bgm, null != mBgmInfo ? mBgmInfo.rawResId : null, mBgmStart, mTotalOffsetMs, mBgmDelay);
                                            } else {
                                                mLoopTimes = 1;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            startFinalMix();
                                        } catch (Exception e) {
                                            dismissLoading();
                                            e.printStackTrace();
                                        }
                                    } else {
                                        dismissLoading();
                                        ConfirmDialog dialog = new ConfirmDialog(TTsSettingsActivity.this);
                                        // Shows only the last 200 characters of the tool output. A
                                        // 500-character message shows characters 300 to 500, and a
                                        // shorter one is shown whole.
                                        String msg = "command==" + command + "\nreturnCode==" + returnCode + "\nexecuteOutput==" + message.substring(Math.max(0, message.length() - 200), message.length());
                                        dialog.setMessageText(msg);
                                        dialog.setPositive("确定", 0, 0, null);
                                        dialog.show();

                                        EventReporter.reportEventWithValue(TTsSettingsActivity.this, "log", "test returnCode==" + returnCode + ";;executeOutput==" + message);
                                        ToastUtil.showToast(TTsSettingsActivity.this, "背景音乐解码失败，请选择其他音乐。");
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {
                                }
                            });
                } else {
                    // The PCM already exists, so no extraction is needed; play-to-end still needs
                    // the loop count fitted to the BGM.
                    if (mPlayToEnd) {
                        int t1 = WavAudioUtils.divideIntBy32((int) new File(mTtsData.choiceMusic).length(), 16, 16000);
                        String bgm = null;
                        if (null != mBgmInfo) {
                            bgm = !("mp3".equalsIgnoreCase(mBgmInfo.fileType) || (StringUtil.hasText(mBgmInfo.filePath) && mBgmInfo.filePath.endsWith("mp3"))) ? mBgmInfo.filePath : (mBgmInfo.filePath + ".pcm");
                        }
                        mLoopTimes = CommonUtils.calculateChunkCount(t1, bgm, null != mBgmInfo ? mBgmInfo.rawResId : null, mBgmStart, mTotalOffsetMs, mBgmDelay);

                    }
                    startFinalMix();

                }
            } else {
                // A BGM that is not MP3 is mixed from its own file, so only the play-to-end loop
                // count has to be worked out before mixing.
                if (mBgmAvailable && mPlayToEnd) {
                    int t1 = WavAudioUtils.divideIntBy32((int) new File(mTtsData.choiceMusic).length(), 16, 16000);
                    String bgm = null;
                    if (null != mBgmInfo) {
                        bgm = !("mp3".equalsIgnoreCase(mBgmInfo.fileType) || (StringUtil.hasText(mBgmInfo.filePath) && mBgmInfo.filePath.endsWith("mp3"))) ? mBgmInfo.filePath : (mBgmInfo.filePath + ".pcm");
                    }
                    mLoopTimes = CommonUtils.calculateChunkCount(t1, bgm, null != mBgmInfo ? mBgmInfo.rawResId : null, mBgmStart, mTotalOffsetMs, mBgmDelay);
                }
                startFinalMix();
            }
        } catch (Exception e) {
            // Any failure while setting up clears the loading dialog and the processing guard.
            dismissLoading();
            e.printStackTrace();
        }
    }

    /**
     * Sets the mix output path and starts the mix thread that fits the BGM state, with
     * mMixCallback receiving the result.
     */
    private void startFinalMix() {
        float bgmV = getBgmVolume();
        float textV = getTextVolume();
        // musicData is stamped again only when empty, so a second mix of the same track writes to
        // the same file.
        if (CommonUtils.isEmptyString(mTtsData.musicData)) {
            mTtsData.recordName = AudioTimeUtils.getNowDateTime();
            mTtsData.musicData = AudioTimeUtils.getCompactTimestamp();

        }
        // For example, a voice directory "/d/" and musicData "T" give "/d/Tmix.pcm"; previews and
        // save read this path from checkStatus.
        mTtsData.checkStatus = String.format("%s%smix.pcm", PathConfig.voiceDataDirPath(), mTtsData.musicData);
        final int totalFrames = WavAudioUtils.divideIntBy32((int) new File(mTtsData.choiceMusic).length(), 16, 16000);
        String bgm = null;
        // The BGM path rule is the same as in startMixing: the extracted PCM for MP3, the file
        // itself for any other type.
        if (mBgmAvailable && null != mBgmInfo) {
            bgm = !("mp3".equalsIgnoreCase(mBgmInfo.fileType) || (StringUtil.hasText(mBgmInfo.filePath) && mBgmInfo.filePath.endsWith("mp3"))) ? mBgmInfo.filePath : (mBgmInfo.filePath + ".pcm");
            if (mBgmInfo.name.equals("免费音乐")) {
                if (StringUtil.isEmptyText(mBgmInfo.filePath)) {
                    mBgmInfo.filePath = "/storage/emulated/0/peiyinapp/music/diamond.wav";
                }
            }
        }


        // The speech-only thread is used when BGM is unavailable, its volume is not above 0, or no
        // music name is stored.
        if (!mBgmAvailable || !(bgmV > 0f) || UserSettings.getInstance().getBackgroundMusicName().equals("")) {
            new WorkSaveNoBgmThread(mTtsData.choiceMusic, mLoopTimes, mTotalOffsetMs, mBgmStart, mBgmDelay, mTtsData.checkStatus, this.mMixCallback, totalFrames, textV).startMix(mMixCallback);
        } else {
            // In play-to-end mode the BGM delay passed in is 0, and the flag goes to the thread as
            // its last argument.
            boolean decrease = mPlayToEnd;
            new WorkSaveThread(mTtsData.choiceMusic, bgm, null != mBgmInfo ? mBgmInfo.rawResId : null, mLoopTimes, mTotalOffsetMs, mBgmStart, decrease ? 0 : mBgmDelay, mTtsData.checkStatus, bgmV, textV, mMixCallback, totalFrames, mDecreaseVolume, decrease).startMix(mMixCallback);
        }
    }

    /**
     * Receives the mix result and moves the work to the UI thread. A save-triggered mix opens the
     * save dialog; a preview mix is marked fresh and played.
     */
    AddBgmCallback mMixCallback = new AddBgmCallback() {
        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    // mAutoSave is true only for mixes started by the save button, which records
                    // the BGM name as the singer before the dialog opens.
                    if (mAutoSave) {
                        if (mBgmInfo != null)
                            mTtsData.singer = mBgmInfo.name;
                        showSaveDialog();
                    } else {
                        mPendingRefresh = true;

                        // The duration comes from the mix file's byte length at 16-bit, 16 kHz, so
                        // the START labels match the new file.
                        mTtsData.duration = WavAudioUtils.scaleDown(new File(mTtsData.checkStatus).length(), 16, 16000);

                        playFile(mTtsData.checkStatus);
                    }
                }
            });
        }

        // A failed mix clears the loading state so the user can change settings and try again.
        @Override
        public void onFailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    Toast.makeText(MyApplication.getInstance(), "背景音添加失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Moving the seek bar restarts playback at the new position. mSeekPending is set first, so
     * onFinished knows this stop came from a seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == mPlayDurBar) {
            if (mPlayer != null) {

                // The mix is played when its file exists; otherwise the raw speech file is used,
                // since no preview mix has been written yet.
                mSeekPending = true;
                mPlayer.stop();
                int seekProgress = mPlayDurBar.getProgress();
                String filePath = null;
                // Plays the mix if it exists, else the raw speech file.
                if (StringUtil.hasText(mTtsData.checkStatus)) {
                    if (new File(mTtsData.checkStatus).exists()) {
                        filePath = mTtsData.checkStatus;
                    } else {
                        filePath = mTtsData.choiceMusic;
                    }
                } else {
                    filePath = mTtsData.choiceMusic;
                }
                PcmFileSource source = new PcmFileSource(filePath, 16000, 1, 16);
                source.seekToMs(seekProgress);
                mPlayer.play(source);
            }
        }
    }

    /**
     * Works out timing fields from the start and end extras. With either set, the interval becomes
     * 0 and the delay or extension tied to a positive value becomes 0. Example: start 0.3, end 0
     * gives mTotalOffset 1 and a text delay of 0.
     */
    private void computeTimings() {
        if (mStartTime > 0 || mEndTime > 0) {
            float start = mStartTime;
            float end = mEndTime;
            // Positive values under 1 are rounded up to 1 before being added, so a short start or
            // end still adds one full unit.
            if (start > 0 && start < 1) {
                start = 1;
            }
            if (end > 0 && end < 1) {
                end = 1;
            }
            mTotalOffset = start + end;

            mTextInterval = 0;
            if (start > 0) {
                mTextDelay = 0;
            }
            if (end > 0) {
                mBgmDuration = 0;
            }
        } else {
            mTextDelay = TtsSettingsFactory.getFallbackStep(mStartTime);
            mBgmDuration = TtsSettingsFactory.getAltStep(mEndTime);
            mTextInterval = 5;
        }
        //语音开始阶段,在有BGM情况下才有
        if (mStartTime == 0) {
            if (mBgmAvailable) {
                mTextDelay = TtsSettingsFactory.getFallbackStep(mStartTime);
            } else {
                mTextDelay = 0;
            }
        }
    }

    /**
     * Handles every button on the screen. Each settings button also clears mPendingRefresh and
     * resets playback, so the next play or save mixes again.
     */
    @OnClick({R.id.m_back_iv, R.id.play_btn, R.id.text_loop_time_minus, R.id.text_loop_time_plus, R.id.text_intvl_time_minus, R.id.text_intvl_time_plus, R.id.text_offset_time_minus, R.id.text_offset_time_plus, R.id.bgm_dur_time_minus, R.id.bgm_dur_time_plus, R.id.play_pb_btn, R.id.ttssettings_musicchoose_layout})
    public void onViewClicked(View view) {

        // During an export only back is accepted, so settings cannot change under a save in
        // progress.
        if (mExportHelper.isBusy() && view.getId() != R.id.m_back_iv) {
            return;
        }

        switch (view.getId()) {
            case R.id.m_back_iv:
                mKeepTempFiles = false;
                finish();
                break;
            // The save button. A locked BGM stops it. A fresh preview mix whose file exists is
            // saved directly; otherwise a new mix is built with mAutoSave set, so the callback
            // opens the save dialog.
            case R.id.play_btn:
                if (mIsProcessing) {
                    return;
                }
                this.mSkipPreview = false;

                // A priced BGM opens the unlock dialog and returns false even after a purchase, so
                // the user has to press save again.
                if (!checkUnlock(mBgmInfo)) {
                    return;
                }

                if (mPendingRefresh && StringUtil.hasText(mTtsData.checkStatus)) {
                    File temp = new File(mTtsData.checkStatus);
                    if (temp.exists()) {
                        showSaveDialog();
                        return;
                    }
                }
                mAutoSave = true;
                startMixing();
                break;
            // The play button. With no fresh mix, it builds one for preview; otherwise it stops a
            // playing player or starts the preview.
            case R.id.play_pb_btn:
                if (mIsProcessing) {
                    return;
                }
                if (!mPendingRefresh) {
                    mAutoSave = false;
                    startMixing();
                    return;
                }

                if (mPlayer != null) {

                    PlayerState state = mPlayer.getState();
                    if (state == PlayerState.PLAYING) {
                        mPlayer.stop();
                        mHandler.removeCallbacksAndMessages(null);
                    } else {
                        startPreview();
                    }
                } else {
                    startPreview();
                }
                break;
            // The loop count never drops below 1; reaching 1 hides the interval row, since a
            // single play has no gaps.
            case R.id.text_loop_time_minus:
                if (mLoopTimes > 1) {
                    mLoopTimes--;
                    if (mLoopTimes == 1) {
                        mLoopMinus.setImageResource(R.drawable.minus_nor);
                        mLoopInvlRl.setVisibility(View.GONE);
                        mLoopInvlLine.setVisibility(View.GONE);
                    }
                }
                mLoopTimesTv.setText("" + mLoopTimes);
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            // Increments first, then clamps, so pressing at 10 briefly gives 11 before it is set
            // back to 10.
            case R.id.text_loop_time_plus:
                if (mLoopTimes == 1) {
                    mLoopMinus.setImageResource(R.drawable.minus_nor);
                }
                if (++mLoopTimes > 1) {
                    mLoopMinus.setImageResource(R.drawable.minus_sel);
                    mLoopInvlRl.setVisibility(View.VISIBLE);
                    mLoopInvlLine.setVisibility(View.VISIBLE);
                }
                if (mLoopTimes >= 10) {
                    mLoopTimes = 10;
                }
                mLoopTimesTv.setText("" + mLoopTimes);
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            // The interval has a floor of 0 and no upper limit.
            case R.id.text_intvl_time_minus:
                if (mTextInterval > 0) {
                    mTextInterval--;
                    if (mTextInterval == 0) {
                        mInvtlMinus.setImageResource(R.drawable.minus_nor);
                    }
                }
                mLoopIntvlTv.setText("" + mTextInterval);
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            case R.id.text_intvl_time_plus:
                if (mTextInterval == 0) {
                    mInvtlMinus.setImageResource(R.drawable.minus_sel);
                }
                ++mTextInterval;
                mLoopIntvlTv.setText("" + mTextInterval);
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            case R.id.text_offset_time_minus:
                if (mTextDelay > 0) {
                    mTextDelay--;
                    if (mTextDelay == 0) {
                        mDelayMinus.setImageResource(R.drawable.minus_nor);
                    }
                }
                mTextOffsetTv.setText("" + mTextDelay);
                mPlayTxtTv.setText(getString(R.string.tts_play_delay, mTextDelay));
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            case R.id.text_offset_time_plus:
                if (mTextDelay == 0) {
                    mDelayMinus.setImageResource(R.drawable.minus_sel);
                }
                ++mTextDelay;
                mTextOffsetTv.setText("" + mTextDelay);
                mPlayTxtTv.setText(getString(R.string.tts_play_delay, mTextDelay));
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            // Both extension buttons do nothing in play-to-end mode, where the BGM length decides
            // the loop count.
            case R.id.bgm_dur_time_minus:
                if (mPlayToEnd) {
                    return;
                }
                if (mBgmDuration > 0) {
                    mBgmDuration--;
                    if (mBgmDuration == 0) {
                        mBgmMoreMinus.setImageResource(R.drawable.minus_nor);
                    }
                }
                mBgmMoreTv.setText("" + mBgmDuration);
                mPlayBgTv.setText(getString(R.string.bgm_continue_dur, "" + mBgmDuration));
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            case R.id.bgm_dur_time_plus:
                if (mPlayToEnd) {
                    return;
                }
                if (mBgmDuration == 0) {
                    mBgmMoreMinus.setImageResource(R.drawable.minus_sel);
                }
                ++mBgmDuration;
                mBgmMoreTv.setText("" + mBgmDuration);
                mPlayBgTv.setText(getString(R.string.bgm_continue_dur, "" + mBgmDuration));
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                break;
            // Leaving for the music chooser first stops playback and invalidates the current mix.
            case R.id.ttssettings_musicchoose_layout:
                mPendingRefresh = false;
                updatePlaybackState(PLAY_STATE_RESET);
                startActivity(new Intent(this, SelectMusicActivity.class));
                break;
        }
    }

    /**
     * Returns true for a missing or free track. A priced track shows a three-way dialog and
     * returns false.
     */
    boolean checkUnlock(final DownloadTask task) {
        if (task == null) {
            return true;
        }
        if (task.price != 0) {
            DialogHelper.showThreeButtonDialog(this,
                    "当前背景音乐未解锁，无法保存，解锁后可永久使用。",
                    String.format("解锁(%d金币)", task.price),
                    "选择其他音乐",
                    "取消"
                    , new DialogHelper.ChoiceCallback() {
                        @Override
                        public void onChoiceSelected(int index) {
                            if (0 == index) {
                                CoinHelper coinHelper = CoinHelper.getInstance(TTsSettingsActivity.this);
                                coinHelper.payCoins(null, task.price, "解锁音乐", CoinHelper.TYPE_5, new PayCallback() {
                                    @Override
                                    public void onPaySuccess() {
                                        // A successful payment marks the track free. Store tracks
                                        // are added to the account's music ids and rights are
                                        // refreshed; Local tracks are saved again through
                                        // DownloadManager.
                                        task.price = 0;
                                        if (task.source == DownloadTask.MusicSource.Store) {
                                            AccountSession.getInstance().addMusicId(task.taskId);
                                            RightsManager.getInstance(TTsSettingsActivity.this).refreshRights("", null);
                                        } else if (task.source == DownloadTask.MusicSource.Local) {
                                            DownloadManager.getInstance(TTsSettingsActivity.this).saveTask(task);
                                        }
                                        DownloadManager.getInstance(TTsSettingsActivity.this).refresh();
                                        EventReporter.reportEventWithValue(TTsSettingsActivity.this, "Music_Coin_Consume", task.name);
                                        UserSettings.getInstance().setBackgroundMusicName(task.name);
                                    }

                                    @Override
                                    public void onPayStart() {
                                    }
                                });
                            } else if (1 == index) {
                                // The second choice invalidates the mix and opens the music
                                // chooser with request code 1000.
                                TTsSettingsActivity.this.mPendingRefresh = false;
                                updatePlaybackState(PLAY_STATE_RESET);
                                Intent intent = new Intent(TTsSettingsActivity.this, SelectMusicActivity.class);
                                TTsSettingsActivity.this.startActivityForResult(intent, 1000);

                            }
                        }
                    });
            return false;
        }

        return true;
    }

    /**
     * Receives "refresh" events on the main thread. A "music" tag re-reads the stored selection
     * and rebuilds the BGM state; "no_selete_music" only refreshes the row visibility.
     */
    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        String tag = tagMessage.tag;
        // An empty stored name turns BGM off; otherwise the task is resolved again through
        // loadBgmList. Either way the flag is saved, the rows updated and the mix invalidated.
        if (tag.equals("music")) {
            if (UserSettings.getInstance().getBackgroundMusicName().equals("")) {
                mBgmAvailable = false;
                UserSettings.getInstance().setIsBackgroundMusic(false);
                mBgMusicTitle.setText("");

            } else {
                mBgmAvailable = true;
                loadBgmList();
                mBgMusicTitle.setText(UserSettings.getInstance().getBackgroundMusicName());
            }
            UserSettings.getInstance().setIsBackgroundMusic(mBgmAvailable);
            updateBgmVisibility();
            mPendingRefresh = false;
            updatePlaybackState(PLAY_STATE_RESET);
        } else if (tag.equals("no_selete_music")) {

            // Only the visibility and the field defaults are refreshed here; the stored selection
            // and the current mix are not touched.
            updateBgmVisibility();
        }
    }
}
