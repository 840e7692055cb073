/*
 * Mixes a synthesized speech track from the intent with optional background music and saves the
 * result. initView and initData derive default delays from the "start"/"end" extras and choose the
 * music through loadMusicList. Each control change stores a field, clears audioReady and resets
 * playback through setPlayState(STATE_PENDING). prepareSynthesis turns the settings into silence
 * lengths and runs doSynthesize on a worker thread. That thread joins speech and silence clips,
 * mixes them through mixAndExport and reports to onSynthResult on the UI thread, which either
 * plays the mix or, in previewMode, goes on into startSynthesis, prepareAndSave and
 * showExportDialog; the save comes back as an RxBus "refresh" event.
 */
package com.galdarex.fishes.ui.tts;

import lib.log.core.Logger;

import com.google.gson.Gson;

import lyric.convert.LrcFileUtil;
import app.prefs.AudioTimeUtils;
import app.prefs.CacheStore;

import app.prefs.NameSanitizer;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;


import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.audio.export.SongParams;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.ffmpeg.task.MediaProcessor;
import com.galdarex.fishes.api.request.ChatRequestHelper;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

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

import com.my.widget.VolumeView;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.R;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.bl.tts.DecodeRunnable;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;
import com.galdarex.fishes.ui.exportshare.CloudSaveShare;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.play.MusicPlayerActivity2;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TTS 配音设置页
 */
public class TTsSettingsActivity2 extends BaseActivity
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        VolumeView.VolumeProgressListener {

    /* ------------------------------------------------------------------
     *  常量
     * ------------------------------------------------------------------ */
    private static final String KEY_TTS_DATA   = "key_tts_data";
    /**
     * Handler message for the playback progress poll; updatePlayProgress reposts it every 200 ms
     * for as long as the player is not released.
     */
    private static final int    MSG_TICK       = 2;
    /**
     * Handler message whose obj is a String shown as a toast, so code running off the UI thread
     * can still show a message.
     */
    private static final int    MSG_ERROR      = 6;
    /**
     * Handler message that makes the two play controls clickable again after a synthesis that
     * could not start.
     */
    private static final int    MSG_ENABLE_CLICKS = 10;
    /**
     * Playback states for setPlayState. STATE_PENDING has the value 2, like MSG_TICK, but the two
     * sets are never compared: states go to setPlayState and message codes go to uiHandler.
     */
    private static final int STATE_PENDING = 2;

    // 播放控制三态
    private static final int STATE_PLAYING = 0;
    /**
     * Paused state: only the play icon changes, and the player keeps its position.
     */
    private static final int STATE_IDLE    = 1;
    /**
     * Extra keys written by launchWithBgm next to KEY_TTS_DATA.
     */
    private static final String BGM_KEY = "key_bgm";

    private static final String ADD_BGM_KEY = "key_addbgm";

    /* ------------------------------------------------------------------
     *  数据
     * ------------------------------------------------------------------ */
    private TrackInfo  ttsData;
    /**
     * Background music chosen by loadMusicList, or null when music is switched off. doSynthesize
     * reads its name, file type and path to find the file to mix, and startSynthesis copies its
     * name and task id into ttsData.
     */
    private DownloadTask   currentMusic;
    private DecodeRunnable decodeRunnable;
    /**
     * The buttons keep it between 1 and 10. When loopEnabled is set, doSynthesize replaces it with
     * an estimate built from the speech and music lengths.
     */
    private int            loopCount = 1;        // 配音循环次数
    private Thread workerThread;
    private Thread synthThread;
    private boolean        synthesizing = false;
    private int            freeLimit = 5000;     // 免费限制
    /**
     * Seconds of silence between speech repeats, set in prepareSynthesis. Silence clips are looked
     * up as delayDirPath + seconds*10 + ".mp3", so 3 seconds reads 30.mp3.
     */
    private int            textInterval = 0;
    /**
     * Seconds of silence before the first speech segment, set in prepareSynthesis from startTime
     * and the textDelay setting.
     */
    private int            startOffset = 0;
    private int            endOffset = 0;
    /**
     * Times read from the intent extras "start" and "end". When either is above 0,
     * computeBgmDurations replaces the factory default delays.
     */
    float startTime = 0;
    float endTime = 0;
    /**
     * Sum of startTime and endTime after each value between 0 and 1 has been raised to 1.
     * prepareSynthesis adds its whole part to textInterval when music is on.
     */
    float combinedRatio = 0;
    /**
     * The UI values textDelay, intervalDur and bgmContinueDur pass through collectLoopSettings and
     * come back as settings.loopInterval, textOffset and bgmLoopTimes, as the round trip in
     * refreshBgmState shows.
     */
    int            textDelay   = 0;   // 配音开始的延时
    int            bgmContinueDur = TtsSettingsFactory.getAltStep(0);   // 背景音乐延续时长
    int            intervalDur = 0;   // 配音循环间隔
    /**
     * Seconds of silence after the last speech segment. prepareSynthesis overwrites it before each
     * run, using endTime and the bgmContinueDur setting.
     */
    private int            afterDelay  = TtsSettingsFactory.getAltStep(0);   // 配音后的静音时长
    private boolean        loopEnabled = false;  // 文本循环至音乐结束
    /**
     * Chooses the music volume expression in doSynthesize. When true, the expression carries two
     * levels, bgmVolume and bgmVolume*0.28; when false, both levels are bgmVolume.
     */
    private boolean        bgmVolumeOn = true;     // 配音时降低背景音乐音量
    private boolean bgmSelected = true;  // 添加背景音乐开关
    /**
     * Set when play_btn starts synthesis, so onSynthResult goes on to startSynthesis instead of
     * playing. Cleared by the preview button and at the start of startSynthesis.
     */
    private boolean previewMode = false;  // 合成完成后是否直接保存
    /**
     * Save and share helper. While isBusy reports true, onClick ignores every control except back;
     * onDestroy cancels it.
     */
    private final CloudSaveShare musicSelector = new CloudSaveShare();
    boolean flagPrimary   = false;
    /**
     * Cleared by the settings handlers. When true, the preview button plays mixHeadPath without
     * synthesizing again.
     */
    boolean        audioReady   = false;  // 混音文件是否已合成
    boolean        synthRunning = false; // 是否正在导出 mp3

    private boolean backPressed;
    private TextView playButton;
    AnimationDrawable playAnim;
    private ImageView playPauseView;
    private AlertDialog progressDialog;
    private TextView playDurText;
    private TextView totalDurText;
    private SeekBar durationBar;
    private TextView titleText;
    private TextView bgmTitleText;
    private TextView volumeHintText;
    VolumeView musicVolumeView;
    VolumeView textVolumeView;
    private TextView loopStatusText;
    LinearLayout rootLayout;
    /**
     * Set while code changes the switches itself, so their listeners return early instead of
     * treating the change as a user action. It is reset in finally blocks so an exception cannot
     * leave it set.
     */
    private boolean ignoreSwitchEvents;
    private TextView loopTimesText;
    private ImageView loopPlusView;
    private ImageView loopMinusView;
    private TextView intervalDurText;
    private ImageView intervalPlusView;
    private ImageView intervalMinusView;
    private TextView bgmDurText;
    private ImageView bgmDurPlusView;
    private ImageView bgmDurMinusView;
    private TextView offsetDurText;
    private TextView offsetTitleText;
    private ImageView offsetPlusView;
    private ImageView offsetMinusView;
    private TextView bgmContinueText;
    private TextView closeMusicText;
    private CheckBox bgmVolCheck;

    LinearLayout musicChooseLayout;
    View musicLine;
    RelativeLayout loopLayout;
    LinearLayout loopContainer;
    SwitchButton loopSwitch;
    RelativeLayout loopNumLayout;
    RelativeLayout loopIntervalLayout;
    LinearLayout secondMusicLayout;
    RelativeLayout voiceLayout;
    View bgMusicLine;
    LinearLayout bgMusicLayout;
    private CheckBox bgmPlayEndCheck;
    private TextView bgmSetTitleText;
    private TextView bgmVolTitleText;
    private View bgmDurLayout;
    /**
     * Music state at the previous refreshBgmState call. A change from off to on resets the delays
     * to the factory defaults.
     */
    private boolean lastBgmEnabled;  // 上次是否是背景音乐
    /**
     * Base name for the saved work. prepareAndSave builds it and prepareOutputName makes it
     * unique.
     */
    String outputName; // 合成文件名
    /* ------------------------------------------------------------------
     *  跳转
     * ------------------------------------------------------------------ */
    public static void launchForResult(Activity ctx, TrackInfo data) {
        // Opens this screen with request code 1000 and the TrackInfo under KEY_TTS_DATA. A failure
        // to start is only printed.
        try {
            Intent intent = new Intent(ctx, TTsSettingsActivity2.class);
            intent.putExtra(KEY_TTS_DATA, data);
            ctx.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /* 界面消息处理 */
    Handler uiHandler = new Handler(new Handler.Callback() {
        // The Handler is bound to the main looper because the activity is built on the UI thread.
        // Worker code and media callbacks send messages here to act on views.
        @Override
        public boolean handleMessage(Message m) {
            switch (m.what) {
                case MSG_TICK:
                    updatePlayProgress();
                    break;

                // Sent only by the no-music path of doSynthesize after its head mix succeeds. It
                // is handled as a successful result with a fixed output string.
                case 2000:
                    onSynthResult(0, "1111");
                    break;

                case MSG_ENABLE_CLICKS:
                    playButton.setClickable(true);
                    playPauseView.setClickable(true);
                    break;

                case MSG_ERROR:
                    String err = (String) m.obj;
                    ToastUtil.showToast(TTsSettingsActivity2.this, err);
                    break;

            }
            // Returning false lets Handler.handleMessage run afterwards. This Handler does not
            // override it, so nothing more happens.
            return false;
        }
    });
    /* ------------------------------------------------------------------
     *  生命周期
     * ------------------------------------------------------------------ */
    @Override protected int getLayoutId() { return R.layout.activity_tts_settings2; }
    /* ---------------- 初始化 ---------------- */
    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy. onRefresh receives the "refresh" events,
        // including the one that saveTtsData posts.
        RxBus.get().register(this);

        // The extras are read before the null check. Without a TrackInfo the screen closes at
        // once.
        ttsData = (TrackInfo) getIntent().getSerializableExtra(KEY_TTS_DATA);
         startTime = getIntent().getFloatExtra("start", 0);
         endTime = getIntent().getFloatExtra("end", 0);
        if (ttsData==null){
            finish();
            return;
        }
        // Initial music flag. initData computes it again after it has checked the music name.
        bgmSelected = UserSettings.getInstance().isBackgroundMusic();
        freeLimit = RemoteConfig.getInstance().getFreeSaveTextSize();
        rootLayout = findViewById(R.id.m_root_ll);
        musicChooseLayout = findViewById(R.id.ttssettings_musicchoose_layout);
        closeMusicText = findViewById(R.id.m_close_music_tv);
        bgmTitleText = findViewById(R.id.ttssettings_bgmusic_title);
        musicLine = findViewById(R.id.m_music_line);
        musicChooseLayout.setOnClickListener(this);
        closeMusicText.setOnClickListener(this);
        loopLayout = findViewById(R.id.m_loop_rl);
        loopContainer = findViewById(R.id.m_loop_ll);
        loopStatusText = findViewById(R.id.m_loop_tv);
        loopSwitch = (SwitchButton) findViewById(R.id.m_loop_cb);
        loopNumLayout = (RelativeLayout) findViewById(R.id.m_loop_num_rl);
        loopTimesText =  findViewById(R.id.textLoop_times);
        loopPlusView = (ImageView) findViewById(R.id.text_loop_time_plus);
        loopMinusView = (ImageView) findViewById(R.id.text_loop_time_minus);
        loopIntervalLayout = (RelativeLayout) findViewById(R.id.m_loop_invl_rl);
        intervalDurText =  findViewById(R.id.text_intvl_dur);
        intervalPlusView = (ImageView) findViewById(R.id.text_intvl_time_plus);
        intervalMinusView = (ImageView) findViewById(R.id.text_intvl_time_minus);
        offsetTitleText =  findViewById(R.id.text_offset_title);
        offsetDurText =  findViewById(R.id.text_offset_dur);
        offsetPlusView = (ImageView) findViewById(R.id.text_offset_time_plus);
        offsetMinusView = (ImageView) findViewById(R.id.text_offset_time_minus);
        bgmContinueText =  findViewById(R.id.bgm_dur_title);
        bgmDurLayout = findViewById(R.id.bgm_dur);
        bgmDurText =  findViewById(R.id.bgm_dur_dur);
        bgmDurPlusView = (ImageView) findViewById(R.id.bgm_dur_time_plus);
        bgmDurMinusView = (ImageView) findViewById(R.id.bgm_dur_time_minus);
        secondMusicLayout = findViewById(R.id.m_second_music_ll);
        voiceLayout = (RelativeLayout) findViewById(R.id.m_voice_rl);
        bgMusicLayout = (LinearLayout) findViewById(R.id.m_bg_music_ll);
        bgMusicLine = findViewById(R.id.m_bg_music_line);
        bgmSetTitleText = findViewById(R.id.bgm_set_title);
        bgmVolTitleText = findViewById(R.id.bgm_vol__set_title);
        bgmTitleText.setText(UserSettings.getInstance().getBackgroundMusicName());
        titleText =  findViewById(R.id.m_title_tv);
        titleText.setText(getString(R.string.添加背景音乐));
        CommonUtils.setStatusBarPadding(this, rootLayout);
        // Loop switch. Turning it on shows the loop panel and clears "text loop to music end"
        // under the guard, so that checkbox's listener does not run. Turning it off resets the
        // loop count, interval, delays and ducking to their defaults.
        loopSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (ignoreSwitchEvents){
                    return;
                }
                if (isChecked){
                    loopContainer.setVisibility(View.VISIBLE);
                    ignoreSwitchEvents = true;
                    try {
                        bgmPlayEndCheck.setChecked(false);  // 关闭文本循环至音乐结束
                    } finally {
                        ignoreSwitchEvents = false;
                    }
                    bgmVolCheck.setChecked(bgmVolumeOn);
                    loopIntervalLayout.setVisibility(View.GONE);
                    loopNumLayout.setVisibility(View.VISIBLE);
                    bgmDurLayout.setVisibility(View.VISIBLE);
                    audioReady = false;
                    loopEnabled = false;
                    loopStatusText.setText(R.string.文本循环已开启);
                }else {
                    loopContainer.setVisibility(View.GONE);
                    loopCount = 1;
                    // The delays are rebuilt from the intent times through TtsSettingsFactory, the
                    // same way initData sets them when no times are given.
                    textDelay = TtsSettingsFactory.getFallbackStep(startTime);
                    intervalDur = 0;
                    bgmContinueDur = TtsSettingsFactory.getAltStep(endTime);
                    audioReady = false;
                    bgmVolumeOn = true;
                    loopEnabled = false;
                    loopStatusText.setText(R.string.文本循环已关闭);
                }
                // The labels are refreshed after the fields change, and the old mix is dropped
                // from the player.
                refreshLoopViews();
                setPlayState(STATE_PENDING);
            }
        });
        bgmPlayEndCheck =findViewById(R.id.bgm_play_end_btn);
        // Looping to the music end hides the loop-count and continuation rows and shows the
        // interval row, because doSynthesize then computes the count itself from the music length.
        bgmPlayEndCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (ignoreSwitchEvents){
                    return;
                }
                loopEnabled = isChecked;
                audioReady = false;
                setPlayState(STATE_PENDING);
                if (!isChecked){
                    loopNumLayout.setVisibility(View.VISIBLE);
                    bgmDurLayout.setVisibility(View.VISIBLE);
                    loopCount = 1;
                    loopTimesText.setText("1");
                    if (loopCount > 1) {
                        loopIntervalLayout.setVisibility(View.VISIBLE);
                    } else {
                        loopIntervalLayout.setVisibility(View.GONE);
                    }
                }else {
                    loopIntervalLayout.setVisibility(View.VISIBLE);
                    loopNumLayout.setVisibility(View.GONE);
                    bgmDurLayout.setVisibility(View.GONE);
                }
                // When intent times are present, computeBgmDurations resets the delays. Otherwise
                // the continuation is read back from its label, which refreshLoopViews last wrote
                // from bgmContinueDur.
                if (startTime > 0 || endTime > 0) {
                    computeBgmDurations();
                } else {
                    textDelay = TtsSettingsFactory.getFallbackStep(startTime);
                    bgmContinueDur = Integer.parseInt(bgmDurText.getText().toString());
                }
                refreshLoopViews();
            }
        });
        ((TextView) findViewById(R.id.btts_volume_title)).setText(R.string.tts_volume);
        bgmVolCheck = findViewById(R.id.bgm_vol_check);
        bgmVolCheck.setChecked(bgmVolumeOn);
        // Ducking toggle. The new value only takes effect at the next synthesis, so the ready mix
        // is discarded.
        bgmVolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                bgmVolumeOn = isChecked;
                audioReady = false;
                setPlayState(STATE_PENDING);
            }
        });
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        volumeHintText =  findViewById(R.id.tts_volume_hint);
        playButton =  findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        playAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.tts_play_anim);
        playPauseView =  findViewById(R.id.play_pb_btn);
        playPauseView.setOnClickListener(this);
        durationBar =  findViewById(R.id.dur_bar);
        durationBar.setOnSeekBarChangeListener(this);
        playDurText =  findViewById(R.id.play_dur);
        totalDurText =  findViewById(R.id.total_dur);
        musicVolumeView =  findViewById(R.id.m_music_view);
        // Both volume bars report to onTypeValueChanged and onDragEnded. The type string decides
        // which setting a change writes.
        musicVolumeView.setType("music");
        musicVolumeView.setEnbleTouch("able");
        musicVolumeView.setProgressListener(this);
        textVolumeView =  findViewById(R.id.m_text_view);
        textVolumeView.setType("text");
        textVolumeView.setEnbleTouch("able");
        textVolumeView.setProgressListener(this);
        loopPlusView.setOnClickListener(this);
        loopMinusView.setOnClickListener(this);
        intervalPlusView.setOnClickListener(this);
        intervalMinusView.setOnClickListener(this);
        offsetPlusView.setOnClickListener(this);
        offsetMinusView.setOnClickListener(this);
        bgmDurPlusView.setOnClickListener(this);
        bgmDurMinusView.setOnClickListener(this);

        // Makes sure the 60-second silence clip exists. Clips are named by seconds*10, so this is
        // 600.mp3, which the no-music path of doSynthesize chains once per minute.
        if (!FileUtil.isValidFile(PathConfig.delayDirPath() + "600.mp3")) {
            CommonUtils.ensurePauseAudio(60);
        }
        // initData may finish the activity; the volumes are still reset to 1 afterwards. Each
        // visit therefore starts at level 1, which doSynthesize maps to a text gain of 10 and a
        // music gain of 0.63.
        initData();
        UserSettings.getInstance().setBackgroundMusicVolume(1);
        UserSettings.getInstance().setTextVolume(1);
    }
    /* ---------------- 数据初始化 ---------------- */
    private void initData() {
        // Removes the mix and the joined speech left by an earlier visit, so a stale file cannot
        // be taken as this run's result.
        FileUtil.deleteFile(PathConfig.mixMp3Path());
        FileUtil.deleteFile(getTempBgmPath());

        if (!FileUtil.isValidFile(PathConfig.delayDirPath() + "600.mp3")) {
            CommonUtils.ensurePauseAudio(60);
        }


        String bgmName = UserSettings.getInstance().getBackgroundMusicName();

        // Fresh name and timestamp. doSynthesize builds the output file names from musicData.
        ttsData.recordName = AudioTimeUtils.getNowDateTime();
        ttsData.musicData = AudioTimeUtils.getCompactTimestamp();
        // Uses time-driven defaults from the intent, or factory defaults with a 5-second interval
        // when no times were given.
        if (startTime > 0 || endTime > 0) {
            computeBgmDurations();
        } else {
            textDelay = TtsSettingsFactory.getFallbackStep(startTime);
            bgmContinueDur = TtsSettingsFactory.getAltStep(endTime);
            intervalDur = 5;
        }
        // No music chosen: the delays the intent did not supply are set to zero, music is stored
        // as off, and the music sections are hidden.
        if (StringUtil.isEmptyText(bgmName)){
            if (startTime == 0) {
                textDelay = 0;
            }
            if (endTime == 0) {
                bgmContinueDur = 0;
            }
            UserSettings.getInstance().setIsBackgroundMusic(false);
            secondMusicLayout.setVisibility(View.GONE);
            bgMusicLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
        } else {
            UserSettings.getInstance().setIsBackgroundMusic(true);
        }
        showDefaultSettings();
        // Read again after the name check above. The computeBgmDurations call earlier in this
        // method still saw the value loaded in initView.
        bgmSelected = UserSettings.getInstance().isBackgroundMusic();
        if (bgmSelected) {
            loadMusicList();
        }
        // With no speech source nothing can be mixed, so the screen shows a toast and closes.
        if (ttsData.choiceMusic == null) {
            ToastUtil.showToast(this, getString(R.string.合成异常));
            finish();
            return;
        }
        showSynthDuration();

    }
    /**
     * 根据传入的开始/结束时间计算配音延时、背景音乐延续时长和循环间隔
     */
    private void computeBgmDurations() {
        // Example: start 0.4 and end 2.5 become start 1 and end 2.5, so combinedRatio is 3.5 and
        // intervalDur, textDelay and bgmContinueDur are all 0. With start 0 and end 3,
        // combinedRatio is 3 and bgmContinueDur is 0. The block below then sets textDelay from the
        // factory when music is selected, or to 0 when it is not.
        if (startTime > 0 || endTime > 0) {
            // 大于0且小于1秒的时间按1秒计算
            float start = startTime > 0 && startTime < 1 ? 1 : startTime;
            float end = endTime > 0 && endTime < 1 ? 1 : endTime;
            combinedRatio = start + end;
            intervalDur = 0;
            if (startTime > 0) {
                textDelay = 0;
            }
            if (endTime > 0) {
                bgmContinueDur = 0;
            }
        } else {
            textDelay = TtsSettingsFactory.getFallbackStep(startTime);
            bgmContinueDur = TtsSettingsFactory.getAltStep(endTime);
            intervalDur = 5;
        }
        // When the start time is zero, the delay follows the music setting rather than the intent.
        if (startTime == 0) {
            if (bgmSelected) {
                textDelay = TtsSettingsFactory.getFallbackStep(startTime);
            } else {
                textDelay = 0;
            }
        }
    }
    /**
     * Sets the loop labels and the titles of the two checkboxes to their fixed texts.
     */
    private void showDefaultSettings() {
        refreshLoopViews();
        bgmSetTitleText.setText(R.string.文本循环至音乐结束);
        bgmVolTitleText.setText(getString(R.string.bgm_vol_decrease));

    }
    /* ---------------- 合成流程 ---------------- */
    /** 开一个后台线程执行 mp3 导出 */
    private void startSynthThread() {
        // The thread is not kept. doSynthesize reports back through uiHandler and the media
        // callbacks.
        new Thread(new Runnable() {
            @Override public void run() { doSynthesize(); }
        }).start();
    }

    /** 合成线程入口 */
    private void doSynthesize() {
        // Music gain is the stored volume times 0.63. It is 0 when no music is chosen, because
        // getMusicVolume then returns 0.
        float bgmVolume = (float) (getMusicVolume() * 0.63);
        float textVolume = getVolumeDb();
        // 文本音量换算
        if (textVolume > 1) {
            // Text volume is remapped in two ranges. 2 becomes 2*1.3+9 = 11.6, 0.5 becomes 5.5,
            // and the default 1 becomes 1*9+1 = 10. A value of 0 stays 0 and is later passed as
            // "0" instead of a dB string.
            textVolume = textVolume * 1.3f + 9;
        } else if (textVolume > 0) {
            textVolume = textVolume * 9 + 1;
        }

        // 准备输出文件名
        if (CommonUtils.isEmptyString(ttsData.musicData)) {
            // Restores the ids when musicData is empty, because the output names below embed it.
            ttsData.recordName = AudioTimeUtils.getNowDateTime();
            ttsData.musicData = AudioTimeUtils.getCompactTimestamp();
        }

        // checkStatus holds the final output path. It is a .pcm file when the speech came as pcm;
        // otherwise it is a dot-prefixed .mp3 when ChargeCache allows it, or a .mykj file.
        // onSynthResult writes the file in the matching form.
        if (ttsData.choiceMusic.endsWith("pcm")) {
            ttsData.checkStatus = String.format("%s%smix.pcm", PathConfig.voiceDataDirPath(), ttsData.musicData);
        }else {
            if (ChargeCache.getInstance().checkAvailability()) {
                ttsData.checkStatus = String.format("%s%smix.mp3", PathConfig.voiceDataDirPath(),   "."+ttsData.musicData);
            }else {
                ttsData.checkStatus = String.format("%s%smix.mykj", PathConfig.voiceDataDirPath(),   ttsData.musicData);
            }
        }
        // Backup of the mix, taken before the head clip is added. It is written in mixAndExport
        // and in the no-music path.
        ttsData.mixOldFileName = String.format("%s%soldmix.mp3", PathConfig.voiceDataDirPath(),  "."+ ttsData.musicData);


        String outputFile ;
        // The head clip must exist before either mix path runs, because both end by mixing
        // aigcHeadPath with the mix.
        ensureAigcHead();
        // 选择背景音乐文件
        if (currentMusic != null) {
            // The stored music path has the form "name;path". When its name matches the chosen
            // music, the stored path is used instead of the task's own filePath.
            String bsPath =  UserSettings.getInstance().getBackgroundMusicPath();
            String[] tmpPath = bsPath.split(";");
            if (tmpPath[0].equals(currentMusic.name)) {
                outputFile = tmpPath[1];
            }else {
                String ext = currentMusic.fileType;
                if ("mp3".equalsIgnoreCase(ext)
                        || (StringUtil.hasText(currentMusic.filePath) && currentMusic.filePath.endsWith("mp3"))) {
                    outputFile = currentMusic.filePath;
                } else {
                    outputFile = currentMusic.filePath;

                }

            }
        } else {
            outputFile = null;
        }
        // When there is no usable music, or the music is the bundled track, diamond.mp3 is used.
        // It is copied from raw resources the first time.
        if (StringUtil.isEmptyText(outputFile) || outputFile.contains("diamond.mp3")||outputFile.contains("diamond.wav")) {
            outputFile = PathConfig.musicDirPath() + "diamond.mp3";
            if (!new File(outputFile).exists()){
                FileUtil.copyRawResource(this, R.raw.diamond,
                        "diamond.mp3",
                        PathConfig.musicDirPath());
            }
        }
        // Files whose path carries a format tag such as "(flac)" are decoded to tmp.pcm and
        // re-encoded onto the same path before use.
        if (outputFile.contains("(flac)") || outputFile.contains("(wav)") || outputFile.contains("(aac)") || outputFile.contains("(wma)") || outputFile.contains("(m4a)") || outputFile.contains("(ogg)")){
            MediaProcessor.extractPcm(outputFile,
                    PathConfig.musicDirPath() + "tmp.pcm",
                    null);
            MediaProcessor.convertPcmToMp3(PathConfig.musicDirPath() + "tmp.pcm",
                    outputFile,
                    null);
        }
        // Other non-mp3 files get a sibling file named path + ".mp3". applyFilter produces it
        // once, and later runs reuse it.
        if (!outputFile.endsWith("mp3")) {
            if (new File(outputFile + ".mp3").exists()) {
                outputFile += ".mp3";
            } else {
                MediaProcessor.applyFilter(outputFile,
                        outputFile + ".mp3",
                        null);
                outputFile += ".mp3";
            }
        }
        // Music length in whole seconds. A value of 0 means the length could not be read, so the
        // run stops and the controls are re-enabled.
        long singMaxDuration =
                AudioPlayer.probeDuration(outputFile)/1000;
        // 音乐格式的确定
        if (singMaxDuration == 0) {
            Message m = new Message();
            m.obj = "音乐损坏或该格式不支持，请重新导入或换首歌";
            m.what = MSG_ERROR;
            uiHandler.sendMessage(m);
            progressDialog.dismiss();
            audioReady = false;
            uiHandler.sendEmptyMessage(MSG_ENABLE_CLICKS);

            return;
        }
        // ---------------------------
        // Step 1: 裸音 pcm → temp.mp3
        // ---------------------------
        if (ttsData.choiceMusic.endsWith("pcm")) {
            // Speech from pcm is encoded to temp.mp3 and then quality-adjusted into
            // contentMp3Path. Other speech sources are written there through CryptoUtil. Later
            // steps read contentMp3Path.
            MediaProcessor.convertPcmToMp3(ttsData.choiceMusic,
                    PathConfig.musicDirPath() + "temp.mp3",
                    null);
            MediaProcessor.adjustQuality(PathConfig.musicDirPath() + "temp.mp3",
                    PathConfig.contentMp3Path(),
                    null);
            FileUtil.deleteFile(PathConfig.musicDirPath() + "temp.mp3");
        }else {
            CryptoUtil.writeBase64ToFile(ttsData.choiceMusic, PathConfig.contentMp3Path());
        }
        // When looping to the music end, the repeat count is estimated from the speech and music
        // lengths plus the three silences. An IOException keeps the previous count.
        if (loopEnabled) {
            try {
                loopCount = CommonUtils.estimateSegmentCount(AudioPlayer.probeDuration(
                        PathConfig.contentMp3Path()),
                        AudioPlayer.probeDuration(outputFile),startOffset,textInterval,afterDelay);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (loopCount < 1) {
            loopCount = 1;
        }
        // Speech length truncated to whole seconds, so 4800 ms gives 4. The silence windows below
        // add up in these units.
        long durationSecs = AudioPlayer.probeDuration(PathConfig.contentMp3Path()) / 1000;
        // 有背景音乐：拼接配音与静音片段，再与背景音乐混音
        if (bgmSelected && !UserSettings.getInstance().getBackgroundMusicName().equals("")) {
            // concatList is a "|"-separated file list that executeWithMode joins. delayFilter
            // collects between(t,a,b) windows with escaped commas that cover the silence clips,
            // and is later closed with two volume levels. Trace for startOffset 2, loopCount 3,
            // textInterval 3, durationSecs 4 and afterDelay 1: the files are 20.mp3, speech,
            // 30.mp3, speech, 30.mp3, speech, 10.mp3, and the windows are 0–2, 7–10, 14–17 and
            // 21–22.
            String delayFilter = "'if(";
            String concatList;
            long segmentStart;
            long accumulatedDelay;
            if (startOffset > 0) {
                segmentStart = startOffset;
                concatList = PathConfig.delayDirPath() + startOffset * 10 + ".mp3";
                delayFilter = "'if(between(t\\,0\\," + segmentStart + "\\)";
                accumulatedDelay = segmentStart;
            } else {
                concatList = "";
                segmentStart = 0;
                accumulatedDelay = 0;
            }
            // Each pass except the last adds the speech and, when textInterval is set, one
            // interval clip and its window. The last pass adds the speech only.
            for (int i = 0; i < loopCount; i++) {
                if (i == loopCount - 1) {
                    if (StringUtil.isEmptyText(concatList)) {
                        concatList = PathConfig.contentMp3Path();
                        accumulatedDelay += durationSecs;
                    }else {
                        accumulatedDelay += durationSecs;
                        concatList += "|" + PathConfig.contentMp3Path();
                    }
                } else {
                    if (textInterval > 0) {
                        concatList = (StringUtil.isEmptyText(concatList)?"":(concatList+"|")) + PathConfig.contentMp3Path() + "|" + PathConfig.delayDirPath() + (textInterval * 10) + ".mp3";
                        long intervalStart;
                        // On even passes the interval window starts one second later than on odd
                        // passes. accumulatedDelay then moves to the end of the window.
                        if (i % 2 == 0) {
                            intervalStart = accumulatedDelay + durationSecs + 1;
                        }else {
                            intervalStart = accumulatedDelay + durationSecs;
                        }
                        accumulatedDelay = textInterval + intervalStart;
                        // A length above 4 means "'if(" already holds a window, so a "+" joins the
                        // next one.
                        if (delayFilter.length() > 4) {
                            delayFilter += "+";
                        }
                        delayFilter += "between(t\\," + intervalStart + "\\," + accumulatedDelay + "\\)";
                        segmentStart = accumulatedDelay;
                    } else {
                        // Without an interval, a 1.mp3 clip leads the list when nothing comes
                        // before it, and the speech repeats back to back.
                        accumulatedDelay += durationSecs;
                        if (StringUtil.isEmptyText(concatList)) {
                            concatList = PathConfig.delayDirPath() + "1.mp3" + "|" + PathConfig.contentMp3Path();
                        }else {
                            concatList += "|" + PathConfig.contentMp3Path();
                        }
                    }
                }
            }
            // 后面的沉默
            if (afterDelay > 0) {
                // Trailing silence gets its own clip, and a window that starts at the end of the
                // last speech.
                concatList += "|" + PathConfig.delayDirPath() + (afterDelay * 10) + ".mp3";
                long afterEnd = afterDelay + accumulatedDelay;
                if (delayFilter.length() > 4) {
                    delayFilter += "+";
                }
                delayFilter += "between(t\\,"+accumulatedDelay+"\\,"+ afterEnd +"\\)";
            }
            // 拼接音频片段
            MediaProcessor.executeWithMode(concatList, getTempBgmPath(),null);
            String volumeFilter;
            long bgmDuration = AudioPlayer.probeDuration(getTempBgmPath() ) / 1000;
            // Example: volume 1 gives bgmVolume 0.63. With ducking the closing part is
            // ",0.63,0.18)'", because 0.63*0.28 = 0.1764 is formatted as 0.18; without ducking it
            // is ",0.63,0.63)'".
            if (bgmVolumeOn) {
                volumeFilter = "\\," + bgmVolume + "\\," + CommonUtils.formatDecimal("#.##", "" + (bgmVolume * 0.28)) + ")'";
            } else {
                volumeFilter = "\\," + bgmVolume + "\\," + bgmVolume + ")'";
            }
            // When there are no silence windows, one window spanning the whole joined speech is
            // used.
            if (delayFilter.length() > 4) {
                delayFilter = delayFilter + volumeFilter;
             }else {
                delayFilter = "'if(between(t\\,0\\," + bgmDuration + "\\)" + volumeFilter;
            }
            // The length is passed as "00:" + seconds, so 95 s gives "00:95". When the speech is
            // longer than the music, the speech length is used. Otherwise it is the music length
            // when looping to the end and the speech length when not.
            if (bgmDuration > singMaxDuration) {
                String duration = "00:" + bgmDuration;
                mixAndExport(outputFile, getTempBgmPath(), duration, delayFilter, textVolume == 0 ? "0" : textVolume + "dB", PathConfig.mixMp3Path());
            } else {
                String duration;
                if (loopEnabled) {
                    duration = "00:" + singMaxDuration ;
                } else {
                    duration = "00:" + bgmDuration;
                }
                mixAndExport(outputFile, getTempBgmPath(), duration, delayFilter, textVolume == 0 ? "0" : textVolume + "dB", PathConfig.mixMp3Path());
            }
        } else {
            // No music: only the leading silence, the speech and the trailing silence are joined.
            String musicConcat = "";
            String concatList = "";
            if (startOffset > 0) {
                concatList = PathConfig.delayDirPath() + (startOffset * 10) + ".mp3";
            }
            // 前面沉默的音频
            if (StringUtil.isEmptyText(concatList)) {
                concatList = PathConfig.contentMp3Path();
            } else {
                concatList += "|" + PathConfig.contentMp3Path();
            }
            if (afterDelay > 0) {
                concatList += "|" + PathConfig.delayDirPath() + (afterDelay * 10) + ".mp3";
            }
            // 背景音乐为空
            MediaProcessor.executeWithMode(concatList, getTempBgmPath(), null);
            // The default text volume 1 maps to exactly 10 above and takes this path. The joined
            // speech is copied as the mix and backed up, then mixed with the head clip; success
            // reaches onSynthResult through message 2000.
            if (textVolume == 10) {
                try {
                    FileUtil.copyFile(new File(getTempBgmPath()), new File(PathConfig.mixMp3Path()));
                    try {
                        FileUtil.copyFile(new File(PathConfig.mixMp3Path()), new File(ttsData.mixOldFileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MediaProcessor.mixAudio(PathConfig.aigcHeadPath(),
                            PathConfig.mixMp3Path(), (textVolume) + "dB",
                            PathConfig.mixHeadPath(),
                            new MediaProcessor.ProgressListener() {
                                @Override
                                public void onProgress(int time) {

                                }

                                @Override
                                public void onResult(int errCode, String cmd) {
                                    if (errCode == 0) {
                                        uiHandler.sendEmptyMessage(2000);
                                    } else {
                                        playButton.setClickable(true);
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        synthRunning = false;
                                        playPauseView.setClickable(true);
                                        EventReporter.reportEventWithValue(TTsSettingsActivity2.this, "sysc_text", "sysc_text: " + ttsData.voiceId);
                                        Message m = new Message();
                                        m.obj = "合成失败";
                                        m.what = MSG_ERROR;
                                        uiHandler.sendMessage(m);
                                    }
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                long combineAmix = AudioPlayer.probeDuration(PathConfig.combineMp3Path()) / 1000;
                String volumeFilter = "\\," + bgmVolume + "\\," + bgmVolume + ")'";
                String delayFilter = "'if(between(t\\,0\\," + combineAmix + "\\)" + volumeFilter;
                String bgmDuration = app.prefs.StringUtil.formatDuration((int) combineAmix * 1000);

                // 每段静音音频 60 秒
                int musicLoopCount = (int) (combineAmix / 60);
                // Other text volumes are applied by mixing the speech over silence. One 600.mp3 is
                // used per full minute of speech: 130 s gives two copies joined into bgmusic.mp3,
                // and under 60 s a single copy is used directly.
                if (musicLoopCount > 0) {
                    for (int i = 0; i < musicLoopCount; i++) {
                        if (StringUtil.isEmptyText(musicConcat)) {
                            musicConcat = PathConfig.signDirPath() + ".delay/600.mp3";
                        } else {
                            musicConcat += "|" + PathConfig.signDirPath() + ".delay/600.mp3";
                        }
                    }
                    MediaProcessor.executeWithMode( musicConcat, PathConfig.musicDirPath() + "bgmusic.mp3", null);
                    mixAndExport( PathConfig.musicDirPath() + "bgmusic.mp3", PathConfig.combineMp3Path(), bgmDuration, delayFilter, textVolume == 0 ? "0" : textVolume + "dB", PathConfig.mixMp3Path());
                }else {
                    mixAndExport(PathConfig.signDirPath() + ".delay/600.mp3", PathConfig.combineMp3Path(), bgmDuration, delayFilter, textVolume == 0 ? "0" : textVolume + "dB", PathConfig.mixMp3Path());
                }
            }
        }
    }
    /**
     * Blank ids become empty strings before saving. Of the two callbacks handed to
     * musicSelector.save, one writes the record to the database and the other posts the
     * "save_file" event.
     */
    private void showExportDialog() {
        if (StringUtil.isEmptyText(ttsData.uploadId)) {
            ttsData.uploadId = "";
        }
        if (StringUtil.isEmptyText(ttsData.realId)) {
            ttsData.realId = "";
        }
        musicSelector.save(this, ttsData, () -> {
            persistMusicData();
        }, () -> {
            saveTtsData();
        });
    }

    /**
     * Like launchForResult, but also carries a music task and an add-music flag.
     */
    public static void launchWithBgm(Activity ctx, TrackInfo data, DownloadTask bgm,boolean addBgm) {
        try {
            Intent intent = new Intent(ctx, TTsSettingsActivity2.class);
            intent.putExtra(KEY_TTS_DATA, data);
            intent.putExtra(BGM_KEY, bgm);
            intent.putExtra(ADD_BGM_KEY, addBgm);
            ctx.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns the effective loop count (1 if BGM disabled).
     */
    private int getEffectiveLoopCount() {
        // Loops count only when music is on and has a name; otherwise the speech plays once. The
        // result feeds the lyric writer and the subtitle request.
        return bgmSelected && !StringUtil.isEmptyText(UserSettings.getInstance().getBackgroundMusicName())
                ? loopCount : 1;
    }

    /**
     * Checks whether a background music is selected.
     */
    private boolean hasBgmMusic() {
        return bgmSelected && !StringUtil.isEmptyText(UserSettings.getInstance().getBackgroundMusicName());
    }

    /**
     * Returns the path of the concatenated speech file.
     */
    private String getTempBgmPath() {
        // The joined speech written by executeWithMode and the file mixed afterwards both resolve
        // to combineMp3Path.
        return PathConfig.combineMp3Path();
    }

    /**
     * Ensures the name is unique among existing works and sets up
     * filenames and duration info.
     */
    private void prepareOutputName(boolean addBgm) {
        // Strips symbols first, then builds delAd without line breaks or spaces.
        outputName = StringUtil.stripSymbols(outputName);
        ttsData.delAd = outputName.replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "");
        ArrayList<TrackInfo> historyFiles = TTSDataManager.getInstance(this).getRecordsByAuthor(AccountSession.getInstance().userId);
        int dupIndex = 0;
        String originalName = outputName;
        // The loop scans the author's records for outputName + ".mp3". On a match it appends the
        // next index to the original name and starts the scan again. Example: with "a.mp3" and
        // "a_1.mp3" stored, "a" becomes "a_1" and then "a_2".
        for (int i = 0; i < historyFiles.size(); i++) {
            if (i < 0) {
                i = 0;
            }
            String existing = historyFiles.get(i).anchorCollection;
            if (existing != null && existing.equals(outputName + ".mp3")) {
                dupIndex += 1;
                outputName = String.format("%s_%s", originalName, dupIndex);
                // Set to -1 so that the loop increment restarts the scan at index 0 with the new
                // name.
                i = -1;
            }
        }
        // Records with playCount 3 and no voiceId get no subtitles. Other records have their file
        // moved into the works folder, their lyric paths set and their subtitles written.
        if (ttsData.playCount == 3 && StringUtil.isEmptyText(ttsData.voiceId)) {
            if (StringUtil.isEmptyText(ttsData.musicData)) {
                ttsData.musicData = AudioTimeUtils.getCompactTimestamp();
            }
            ttsData.anchorCollection = String.format("%s_%s.mp3",  ttsData.delAd, ttsData.musicData);
            if (addBgm) {
                ttsData.duration = AudioPlayer.probeDuration(PathConfig.mixMp3Path());
            }
            ttsData.lrcPath = "";
            ttsData.description = "";
        } else {
            if (ttsData.getAnchorLabel() != null) {
                File workDir = new File(PathConfig.externalAppDirPath());
                if (!workDir.exists()) {
                    workDir.mkdirs();
                }
                FileUtil.moveFile(ttsData.getAnchorLabel(), PathConfig.worksDirPath() + outputName + ".mp3");
            }
            if (StringUtil.isEmptyText(ttsData.musicData)) {
                ttsData.musicData = AudioTimeUtils.getCompactTimestamp();
            }
            ttsData.anchorCollection = String.format("%s.mp3",   ttsData.delAd + "_" + ttsData.musicData);
            if (ttsData.lrcPath != null) {
                new File(ttsData.lrcPath).delete();
            }
            if (addBgm) {
                ttsData.duration = AudioPlayer.probeDuration(PathConfig.mixMp3Path());
            }
            ttsData.lrcPath = PathConfig.voiceDataDirPath() + ttsData.musicData + "lrc.lrc";
            ttsData.description = PathConfig.voiceDataDirPath() + ttsData.musicData + "oldlrc.lrc";
            // voicePerson is the character count of voiceId with the "|&|" separators removed, so
            // "ab|&|cd" gives 4.
            ttsData.voicePerson = ttsData.voiceId != null
                    ? ttsData.voiceId.replace("|&|", "").length()
                    : 0;
            prepareSubtitles();
            // The server subtitle is requested only for a single voice, when the intent carries no
            // dialogue subtitles, the srt setting is "1" and an audioUrl is stored.
            String audioUrl = (String) CacheStore.get(this, "audioUrl", "");
            //合并多人对话时不使用service的url下载lrc
            if (!ttsData.rawPcmFileName.contains(";")
                    && !getIntent().hasExtra("dialogue_subtitle_texts")
                    && "1".equals(UserSettings.getInstance().getIsSrt())
                    && !StringUtil.isEmptyText(audioUrl)) {
                downloadSubtitle(audioUrl);
            }
        }
    }
    private void prepareAndSave() {
        // For playCount 3 without a voiceId, the name comes from delAd, falling back to a
        // timestamped name. Otherwise it is the first 10 characters of voiceId, so "Hello world
        // again" gives "Hello worl".
        if (ttsData.playCount == 3 && StringUtil.isEmptyText(ttsData.voiceId)) {
            String name = ttsData.delAd != null ? ttsData.delAd : "";
            outputName = StringUtil.stripSymbols(NameSanitizer.sanitize(name)).replaceAll("\\s", "");
            if (StringUtil.isEmptyText(outputName)) {
                outputName = "录音" + AudioTimeUtils.getCompactTimestamp();
            }
        } else {
            outputName = ttsData.voiceId.substring(0, Math.min(ttsData.voiceId.length(), 10));
        }
        // An empty name stops the save with a toast.
        if (StringUtil.isEmptyText(outputName)) {
            ToastUtil.showToast(this, "请添加名称!");
        } else {
            outputName = NameSanitizer.sanitize(outputName);
            ttsData.delAd = outputName;
            prepareOutputName(true);
            showExportDialog();
        }
    }
    /**
     * 保存前收集当前设置写入配音数据
     */
    private void startSynthesis() {
        // isDoubleClick(800) filters rapid repeated clicks. The settings and the player state are
        // copied into ttsData, and then prepareAndSave names the record and saves it.
        if (!CommonUtils.isDoubleClick(800)) {
            if (synthesizing) {
                return;
            }
            previewMode = false;
            playButton.setClickable(true);
            // The settings go into ttsData fields with different names: textOffset into
            // afterTextTime, loopInterval into textVolumeRatio, bgmLoopTimes into textInterval and
            // loopTimes into orderIndex. The two flags are stored as 1 or 0.
            TtsSettingsFactory.TtsSettings settings = collectLoopSettings();
            if (hasBgmMusic() && currentMusic != null) {
                ttsData.singer = currentMusic.name;
            } else {
                ttsData.singer = "";
            }
            ttsData.realId = "";
            if (!hasBgmMusic()) {
                ttsData.anchorStyle = "0";
                ttsData.musicStartTime = "0";
            }
            ttsData.uploadStatus = 0;
            ttsData.beforeTextTime = 0;
            if (StringUtil.isEmptyText(ttsData.rawPcmFileName)) {
                ttsData.rawPcmFileName = UserSettings.getInstance().getVoicePersonName();
            }
            ttsData.lrcFileName = UserSettings.getInstance().getVoiceEmotion();
            ttsData.afterTextTime = settings.textOffset;
            ttsData.textVolumeRatio = settings.loopInterval;
            ttsData.textInterval = settings.bgmLoopTimes;
            ttsData.orderIndex = settings.loopTimes;
            ttsData.anchorDegree = settings.bgmDecrease ? 1 : 0;
            ttsData.textLength = settings.bgmMoreSwitch ? 1 : 0;
            ttsData.musicName = "" + getVolumeDb();
            ttsData.questionText = "" + settings.musicVolume;
            ttsData.voiceName = "" + settings.musicVolume;
            ttsData.authorId = AccountSession.getInstance().userId;
            ttsData.recordName = CommonUtils.formatTimestamp("" + System.currentTimeMillis() / 1000L, "yyyy-MM-dd HH:mm:ss");
            // Records that are not VIP store the first element of the price for the first voice
            // before ";". VIP records store 0.
            ttsData.totalTime = !ttsData.isVip
                    ? AnchorManager.instance().getAnchorPriceById(ttsData.rawPcmFileName.split(";")[0], ttsData.voicePerson)[0]
                    : 0;
            // musicUrl points at the output file that onSynthResult wrote.
            ttsData.musicUrl = ttsData.checkStatus;
            if (currentMusic != null && bgmSelected) {
                ttsData.singer = currentMusic.name;
                ttsData.realId = currentMusic.taskId;
            }
            ttsData.iconUrl = UserSettings.getInstance().getVoiceSpeed();
            ttsData.speechPitch = UserSettings.getInstance().getIntonation();
            // Current player length in whole seconds.
            ttsData.audioLength = "" + AudioPlayer.getDuration() / 1000;
            prepareAndSave();
        }
    }
    /**
     * 合成后备份混音文件，再与 AIGC 片头合并。
     */
    private void mixAndExport(String contentPath, String outputPath, String duration,
                              String filterValue, String volume, String tempPath) {
        // The first stage writes the mix of music and speech to tempPath. Its callback backs that
        // file up to mixOldFileName and mixes the head clip into mixHeadPath. The result of that
        // second mix decides between success, which is posted to the UI thread, and failure.
        MediaProcessor.overlayImage(contentPath, outputPath, duration, filterValue, volume, tempPath,
                new MediaProcessor.ProgressListener() {
                    @Override
                    public void onProgress(int time) {}

                    @Override
                    public void onResult(int errCode, String cmd) {
                        try {
                            FileUtil.copyFile(new File(PathConfig.mixMp3Path()),
                                    new File(ttsData.mixOldFileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MediaProcessor.mixAudio(PathConfig.aigcHeadPath(),
                                PathConfig.mixMp3Path(), volume,
                                PathConfig.mixHeadPath(),
                                new MediaProcessor.ProgressListener() {
                                    @Override
                                    public void onProgress(int time) {}

                                    @Override
                                    public void onResult(int errCode, String cmd) {
                                        if (errCode == 0) {
                                            // Like the 2000 path, this success call is posted
                                            // to the UI thread.
                                            uiHandler.post(() -> onSynthResult(0, cmd));
                                        } else {
                                            // On failure the controls are restored, the dialog is
                                            // dismissed and two events are reported before the
                                            // toast.
                                            playButton.setClickable(true);
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            synthRunning = false;
                                            playPauseView.setClickable(true);
                                            EventReporter.reportEventWithValue(TTsSettingsActivity2.this, "sysc_text",
                                                    "sysc_text: " + ttsData.voiceId);
                                            EventReporter.reportEventWithValue(TTsSettingsActivity2.this, "sysc_fail",
                                                    "sysc_fail: returnCode==" + errCode);
                                            Message m = new Message();
                                            m.obj = "合成失败";
                                            m.what = MSG_ERROR;
                                            uiHandler.sendMessage(m);
                                        }
                                    }
                                });
                    }
                });
    }
    /** 保存数据到本地数据库 */
    private void persistMusicData() {
        // ChargeCache fills status fields on ttsData, and then the record is stored.
        ChargeCache.getInstance().fillStatus(ttsData);
        TTSDataManager.getInstance(this).saveRecord(ttsData);
    }
    private void saveTtsData() {
        // Posts the record on the "refresh" tag as "save_file". onRefresh receives it on the main
        // thread and opens the player.
        ChargeCache.getInstance().fillStatus(ttsData);
        Logger.log("addTTSData");
        Logger.log(new Gson().toJson(ttsData));
        TagMessage msg = new TagMessage("save_file");
        msg.setCallback(ttsData);
        RxBus.get().post("refresh", msg);
        EventReporter.reportEventWithValue(this, "Click_Save","-----保存222-------");
    }
    /**
     * 根据当前设置计算前置静音、循环间隔和后置静音，然后启动合成线程。
     */
    private void prepareSynthesis() {
        // The settings are applied back to the fields, and then the three silence lengths are
        // derived. Example for textInterval: combinedRatio 3.5 and textOffset 2 give 3 + 2 = 5
        // with music, and 0 without.
        TtsSettingsFactory.TtsSettings settings = collectLoopSettings();
        loopCount = settings.loopTimes;
        loopEnabled = settings.bgmDecrease;
        bgmVolumeOn = settings.bgmMoreSwitch;
        startOffset = TtsSettingsFactory.scaledWithBase(startTime, settings.loopInterval);
        textInterval = hasBgmMusic() ? (int) combinedRatio + settings.textOffset : 0;
        afterDelay = TtsSettingsFactory.scaledWithBase(endTime,settings.bgmLoopTimes);
        // The dialog is dismissed by onSynthResult or by the failure paths.
        progressDialog = DialogHelper.showLoadingDialog(this, getString(R.string.音频处理中));
        FileUtil.deleteFile(PathConfig.mixMp3Path());
        // Each silence clip is prepared on this thread before the worker looks it up by name.
        CommonUtils.ensurePauseAudio(startOffset);
        CommonUtils.ensurePauseAudio(textInterval);
        CommonUtils.ensurePauseAudio(afterDelay);
        try {
            // && binds tighter than ||, so an empty music name is enough on its own. In that case
            // checkStatus is cleared and, outside preview mode, the mix is marked ready before the
            // worker has even started.
            if (currentMusic == null && loopCount == 1 && startOffset <= 0 && afterDelay <= 0 && !loopEnabled && getMusicVolume() == 0
                    || UserSettings.getInstance().getBackgroundMusicName().equals("")) {
                ttsData.checkStatus = null;
                if (!previewMode) {
                    audioReady = true;
                }
            }
            startSynthThread();  // 开始合成
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 从当前 UI 状态收集参数，委托给 {@link TtsSettingsFactory}。 */
    private TtsSettingsFactory.TtsSettings collectLoopSettings() {
        // The values are passed by position; refreshBgmState shows which settings field each one
        // comes back as.
        return TtsSettingsFactory.createSettings(
                hasBgmMusic(), loopCount, textDelay,
                intervalDur, bgmContinueDur, loopEnabled,
                bgmVolumeOn, getMusicVolume());
    }
    /**
     * 读取 intent 中的对话字幕数据写入 LRC 文件；
     * 没有有效数据时使用配音文本和配音时长生成。
     */
    private void prepareSubtitles() {
        // The dialogue texts and durations from the intent are used as given only when both exist,
        // have the same size and are not empty.
        List<String> texts = getIntent().getStringArrayListExtra("dialogue_subtitle_texts");
        long[] durations = getIntent().getLongArrayExtra("dialogue_subtitle_durations");
        long contentDurMs = AudioPlayer.probeDuration(
                PathConfig.contentMp3Path());

        if (texts == null || durations == null
                || texts.size() != durations.length || texts.isEmpty()) {
            String voiceIdText = ttsData.voiceId;
            texts = Collections.singletonList(
                    voiceIdText != null ? voiceIdText.replace("|&|", ",") : "");
            // An unknown speech length is estimated from the total. 30000 ms with offset 2,
            // after-silence 1, 3 loops and interval 3 gives (30000-2000-1000-6000)/3 = 7000 ms.
            if (contentDurMs <= 0) {
                contentDurMs = Math.max(0L, Math.round(
                        (ttsData.duration
                                - startOffset * 1000
                                - afterDelay * 1000
                                - (Math.max(1, loopCount) - 1) * textInterval * 1000)
                        / Math.max(1, loopCount)));
            }
            durations = new long[]{contentDurMs};
        }

        // The lyrics are written to the description path first, then shifted by calcDurationDiff
        // into lrcPath.
        LrcFileUtil.writeLrcFile(ttsData.description, texts, durations,
                contentDurMs, getEffectiveLoopCount(),
                getBeforeTextTime(), textInterval,
                (long) ttsData.duration, 0L);
        LrcFileUtil.shiftLrcFile(ttsData.description, ttsData.lrcPath,
                calcDurationDiff());
    }
    /**
     * Copies the head clip from raw resources into the music folder when aigcHeadPath does not
     * exist yet.
     */
    private void ensureAigcHead() {
        String head = PathConfig.aigcHeadPath();
        if (!new File(head).exists()) {
            FileUtil.copyRawResource(this, R.raw.aigc_head,
                    "aigc_head.mp3", PathConfig.musicDirPath());
        }
    }
    /* ---------------- 点击处理 ---------------- */
    @Override
    public void onClick(View v) {
        // While a save is in progress, only the back button works.
        if (musicSelector.isBusy()&&v.getId() != R.id.m_back_iv){
            return;
        }
        switch (v.getId()) {
            // Closing the music clears the selection and, through refreshBgmState, returns the
            // loop settings to their no-music form.
            case R.id.m_close_music_tv:
                bgmSelected = false;
                UserSettings.getInstance().setIsBackgroundMusic(false);
                loopEnabled = false;
                audioReady = false;
                closeMusicText.setVisibility(View.GONE);
                bgmTitleText.setText(R.string.选择背景音乐);
                currentMusic = null;
                refreshBgmState();
                setPlayState(STATE_PENDING);
                break;
            // The chosen music comes back as the "music" refresh event that onRefresh handles.
            case R.id.ttssettings_musicchoose_layout:

                audioReady = false;
                setPlayState(STATE_PENDING);
                startActivity(new Intent(this, SelectMusicActivity.class));
                break;
            // The interval has no upper limit.
            case R.id.text_intvl_time_plus:
                if (intervalDur == 0) {
                    intervalMinusView.setImageResource(R.drawable.minus_sel);
                }

                intervalDur++;
                intervalDurText.setText("" + intervalDur);
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            case R.id.text_intvl_time_minus:
                if (intervalDur > 0) {
                    intervalDur--;
                    if (intervalDur == 0) {
                        intervalMinusView.setImageResource(R.drawable.minus_sel);
                    }
                }
                intervalDurText.setText("" + intervalDur);
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            // Stepping past 10 increments the count to 11, which is clamped back to 10, so the
            // label stays at 10.
            case R.id.text_loop_time_plus:
                if (loopCount == 1) {
                    loopMinusView.setImageResource(R.drawable.minus_nor);
                }
                loopCount++;
                if (loopCount > 1) {
                    loopMinusView.setImageResource(R.drawable.minus_sel);
                    loopIntervalLayout .setVisibility(View.VISIBLE);
                }
                if (loopCount >= 10) {
                    loopCount = 10;
                }
                loopTimesText.setText("" + loopCount);
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            case R.id.text_loop_time_minus:
                if (loopCount > 1) {
                    loopCount--;
                    if (loopCount == 1) {
                        loopMinusView.setImageResource(R.drawable.minus_nor);
                        loopIntervalLayout.setVisibility(View.GONE);
                    }
                }
                loopTimesText.setText("" + loopCount);
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            case R.id.text_offset_time_plus:
                if (textDelay == 0) {
                    offsetMinusView.setImageResource(R.drawable.minus_sel);
                }
                textDelay++;
                offsetDurText.setText("" + textDelay);
                offsetTitleText.setText(getString(R.string.tts_play_delay, Integer.valueOf(textDelay)));
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            case R.id.text_offset_time_minus:
                if (textDelay > 0) {
                    textDelay--;
                    if (textDelay == 0) {
                        offsetMinusView.setImageResource(R.drawable.minus_sel);
                    }
                }
                offsetTitleText.setText(getString(R.string.tts_play_delay, Integer.valueOf(textDelay)));
                offsetDurText.setText("" + textDelay);
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            case R.id.bgm_dur_time_plus:
                // The continuation buttons do nothing while looping to the music end, where that
                // row is hidden.
                if (loopEnabled) {
                    return;
                }
                if (bgmContinueDur == 0) {
                    bgmDurMinusView.setImageResource(R.drawable.minus_sel);
                }
                bgmContinueDur++;
                bgmDurText.setText("" + bgmContinueDur);
                bgmContinueText.setText(getString(R.string.bgm_continue_dur, ""+bgmContinueDur));
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            case R.id.bgm_dur_time_minus:
                if (loopEnabled) {
                    return;
                }
                if (bgmContinueDur > 0) {
                    bgmContinueDur--;
                    if (bgmContinueDur == 0) {
                        bgmDurMinusView.setImageResource(R.drawable.minus_sel);
                    }
                }
                bgmDurText.setText("" + bgmContinueDur);
                bgmContinueText.setText(getString(R.string.bgm_continue_dur, ""+bgmContinueDur));
                audioReady = false;
                setPlayState(STATE_PENDING);
                break;
            case R.id.m_back_iv:
                backPressed = false;
                finish();
                break;
            // Without a ready mix this synthesizes with previewMode off, so onSynthResult plays
            // the result. With a ready mix it plays mixHeadPath.
            case R.id.play_pb_btn: {
                if (!audioReady) {
                    playPauseView.setClickable(false);
                    previewMode = false;
                    prepareSynthesis();
                } else {
                    if (bgmSelected && !UserSettings.getInstance().getBackgroundMusicName().equals("")) {
                        playAudio(PathConfig.mixHeadPath());
                    } else {
                        playAudio(PathConfig.mixHeadPath());
                    }
                }
                break;
            }
            // Save button: needs a login and unlocked music. A ready mix whose checkStatus file
            // exists is saved at once; otherwise synthesis runs in previewMode and then continues
            // into startSynthesis.
            case R.id.play_btn:
                if (musicSelector.isBusy()) {
                    return;
                }
                if (AccountSession.getInstance().isLoggedIn()) {
                    synthesizing = false;
                    playButton.setClickable(false);
                    // 判断音乐是否解锁 未解锁的音乐提示选择其他音乐或解锁
                    if (checkMusicUnlocked(currentMusic)) {
                        if (audioReady && StringUtil.hasText(ttsData.checkStatus) && new File(ttsData.checkStatus).exists()) {
                            startSynthesis();
                        } else {
                            // 合成
                            previewMode = true;
                            prepareSynthesis();
                        }
                    }
                } else {
                    CommonUtils.goToLogin(this);
                }
                break;
        }
    }
    /* ---------------- 播放控制 ---------------- */
    private void playAudio(String filePath) {
        // Toggles by player state: a released player starts playback and the 200 ms tick, a paused
        // one resumes, and a playing one pauses. When playback completes, the player is released
        // and the display is reset.
        if (AudioPlayer.isReleased()) {
            AudioPlayer.play(filePath,
                    mp -> {
                        AudioPlayer.start();
                        Message msg = uiHandler.obtainMessage(MSG_TICK);
                        uiHandler.sendMessageDelayed(msg, 200L);
                        durationBar.setMax(AudioPlayer.getDuration());
                        totalDurText.setText(app.prefs.StringUtil.formatDuration(AudioPlayer.getDuration()));
                        playPauseView.setImageResource(R.mipmap.icon_pause);
                    },
                    mp -> {
                        AudioPlayer.release();
                        setPlayState(STATE_PENDING);
                    });
        } else if (AudioPlayer.isPaused()) {
            AudioPlayer.resume();
            playPauseView.setImageResource(R.mipmap.icon_pause);
        } else {
            AudioPlayer.pause();
            setPlayState(STATE_IDLE);
        }
    }
    private void updatePlayProgress() {
        // The tick stops by itself once the player is released.
        if (!AudioPlayer.isReleased()) {
            playDurText.setText(formatTime(AudioPlayer.getCurrentPosition() / 1000));
            totalDurText.setText(app.prefs.StringUtil.formatDuration(AudioPlayer.getDuration()));
            durationBar.setProgress(AudioPlayer.getCurrentPosition());
            Message msg = uiHandler.obtainMessage(MSG_TICK);
            uiHandler.sendMessageDelayed(msg, 200L);
        }
    }
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the bar position after the user lets go of it.
        if (seekBar == durationBar && !AudioPlayer.isReleased()) {
            AudioPlayer.pause();
            AudioPlayer.seekTo(durationBar.getProgress());
            playPauseView.setImageResource(R.mipmap.icon_pause);
        }
    }

    /**
     * 处理合成结果
     * */
    private void onSynthResult(int returnCode, String commandOutput) {
        // Runs on the UI thread and is reached through message 2000 or a post from mixAndExport.
        // On success it writes mixHeadPath into checkStatus. For pcm sources the mix is faded and
        // extracted to pcm; otherwise it is copied or encoded by CryptoUtil depending on
        // ChargeCache, matching the extension chosen in doSynthesize.
        playButton.setClickable(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        synthRunning = false;
        playPauseView.setClickable(true);
        // 合成成功
        if (returnCode == 0) {
            if (ttsData.choiceMusic.endsWith("pcm")) {
                MediaProcessor.fadeDown(
                        PathConfig.mixHeadPath(),
                        PathConfig.musicDirPath() + ".mix2.mp3",
                        null
                );
                MediaProcessor.extractPcm(
                        PathConfig.musicDirPath() + ".mix2.mp3",
                        ttsData.checkStatus,
                        null
                );
            }else {
                if (ChargeCache.getInstance().checkAvailability()) {
                    try {
                        FileUtil.copyFile(new File(PathConfig.mixHeadPath()),new File(ttsData.checkStatus));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    CryptoUtil.encodeFileToBase64(PathConfig.mixHeadPath(), ttsData.checkStatus);
                }
            }
            // Preview mode goes straight on to saving; otherwise the mix is marked ready and
            // played.
            if (previewMode) {
                if (currentMusic != null) {
                    ttsData.singer = currentMusic.name;
                }
                startSynthesis();
            } else {
                audioReady = true;
                setPlayState(STATE_PLAYING);
                playAudio(PathConfig.mixHeadPath());
            }
        } else {
            EventReporter.reportEventWithValue(TTsSettingsActivity2.this, "sysc_text", "sysc_text: " + ttsData.voiceId);
            EventReporter.reportEventWithValue(TTsSettingsActivity2.this, "sysc_fail", "sysc_fail: returnCode==" + returnCode + ";;;commandOutput==" + commandOutput);
            showErrorMessage("合成失败");

        }
    }
    /**
     * The pending state also releases the player, so an old mix cannot keep playing after a
     * change. The bar returns to 0 in every state.
     */
    final void setPlayState(int state) {
        switch (state) {
            case STATE_PLAYING: {
                int total = Math.toIntExact(AudioPlayer.getDuration());
                playDurText.setText(formatTime(0));
                totalDurText.setText(app.prefs.StringUtil.formatDuration(total));
                durationBar.setProgress(0);
                durationBar.setMax(total);
                playPauseView.setImageResource(R.mipmap.icon_pause);
                break;
            }
            case STATE_IDLE:
                playPauseView.setImageResource(R.mipmap.icon_play);
                break;
            case STATE_PENDING:
                AudioPlayer.release();
                playDurText.setText("00:00");
                showSynthDuration();
                durationBar.setProgress(0);
                playPauseView.setImageResource(R.mipmap.icon_play);
                break;
        }
        durationBar.setProgress(0);
    }
    private void refreshBgmState() {
        // 添加背景音乐未选择
        boolean bgmEnabled = hasBgmMusic();
        // Going from off to on sets the delays and ducking back to the factory defaults derived
        // from the intent times.
        if (bgmEnabled && !lastBgmEnabled){
            textDelay = TtsSettingsFactory.getFallbackStep(startTime);
            bgmContinueDur = TtsSettingsFactory.getAltStep(endTime);
            bgmVolumeOn = true;
        }
        // When music is off, the values pass once through the factory for the no-music case, and
        // both loop switches are cleared under the guard.
        if (!bgmEnabled) {
            TtsSettingsFactory.TtsSettings ttsSettings = collectLoopSettings();
            loopCount = ttsSettings.loopTimes;
            textDelay = ttsSettings.loopInterval;
            intervalDur = ttsSettings.textOffset;
            bgmContinueDur = ttsSettings.bgmLoopTimes;
            loopEnabled = ttsSettings.bgmDecrease;
            bgmVolumeOn = ttsSettings.bgmMoreSwitch;
            currentMusic = null;
            ignoreSwitchEvents = true;
                try {
                    loopSwitch.setChecked(false);
                    bgmPlayEndCheck.setChecked(false);
                } finally {
                    ignoreSwitchEvents = false;
                }
            loopContainer.setVisibility(View.GONE);
            loopStatusText.setText(R.string.文本循环已关闭);
        }
        bgmVolCheck.setChecked(bgmVolumeOn);
        int flag = bgmEnabled ? View.VISIBLE : View.GONE;
        closeMusicText.setVisibility(flag);
        secondMusicLayout.setVisibility(flag);
        bgMusicLayout.setVisibility(flag);
        bgMusicLine.setVisibility(flag);
        findViewById(R.id.m_music_settings_separator).setVisibility(flag);
        voiceLayout.setVisibility(flag);
        // The music bar accepts touch only while music is on.
        musicVolumeView.setEnbleTouch(bgmEnabled ? "able" : "enable");
        lastBgmEnabled = bgmEnabled;
        refreshLoopViews();
    }
    private void refreshLoopViews() {
        // Writes the fields to their labels. The minus icon shows as selected only above one loop.
        loopTimesText.setText(String.valueOf(loopCount));
        loopMinusView.setImageResource(loopCount > 1 ? R.drawable.minus_sel : R.drawable.minus_nor);
        intervalDurText.setText("" + intervalDur);
        offsetDurText.setText("" + textDelay);
        bgmDurText.setText("" + bgmContinueDur);
        offsetTitleText.setText(getString(R.string.tts_play_delay, Integer.valueOf(textDelay)));
        bgmContinueText.setText(getString(R.string.bgm_continue_dur, "" + bgmContinueDur));
    }
    private void showSynthDuration() {
        // Shows the length of the raw synthesized file, not of any mix.
        long totalMs = AudioPlayer.probeDuration(
                PathConfig.tmpDirRootPath() + ".synthesizer.mp3");
        playDurText.setText(formatTime(0));
        totalDurText.setText(app.prefs.StringUtil.formatDuration(totalMs));
    }
    /* ---------------- 其他回调 ---------------- */
    @Override
    public void onTypeValueChanged(String type, int progress) {
        // The hint text covers three ranges: up to 10, below 200, and 200 or more. The stored
        // volume is progress/10. Example: progress 15 shows 150 and stores 1.5, which doSynthesize
        // turns into a text gain of 1.5*1.3+9 = 10.95.
        volumeHintText.setVisibility(View.VISIBLE);
        if (type.equals("music")) {
            if (progress <= 10) {
                volumeHintText.setText(String.format(getString(R.string.music_volume_size), (progress * 10)));
            } else if (progress < 200) {
                volumeHintText.setText(Html.fromHtml(getString(R.string.音乐音量) + (progress * 10) + getString(R.string.音量太大会导致音质下降)));
            } else {
                volumeHintText.setText(Html.fromHtml(getString(R.string.音乐音量2000)));
            }
            UserSettings.getInstance().setBackgroundMusicVolume(progress / 10f);
        } else {
            if (progress <= 10) {
                volumeHintText.setText(String.format(getString(R.string.text_volume_size), (progress * 10)));
            } else if (progress < 200) {
                volumeHintText.setText(Html.fromHtml(getString(R.string.文本音量) + (progress * 10) + getString(R.string.音量太大会导致音质下降)));
            } else {
                volumeHintText.setText(Html.fromHtml(getString(R.string.文本音量2000)));
            }
            UserSettings.getInstance().setTextVolume(progress / 10f);
        }
    }
    /**
     * 设置已选择音乐
     */
    protected void loadMusicList() {
        // Finds currentMusic by name, case-insensitive. It checks the built-in track and pending
        // downloads first, then finished downloads, and otherwise falls back to the built-in track
        // and renames the setting. Every branch sets currentMusic, so the file check at the end
        // always has a task.
        ttsData.anchorStyle = "0";
        ttsData.musicStartTime = "0";
        ArrayList<DownloadTask> pendingTasks = DownloadManager.getInstance(MyApplication.getInstance()).getPendingTasks();
        ArrayList<DownloadTask> downloadedTasks = DownloadManager.getInstance(MyApplication.getInstance()).getFinishedTasks();
        // 免费音乐写死在前面
        DownloadTask diamond = new DownloadTask();
        diamond.name = "免费音乐";
        diamond.price = 0;
        diamond.source = DownloadTask.MusicSource.Raw;
        diamond.rawResId = R.raw.diamond;
        diamond.filePath = PathConfig.musicDirPath() + "diamond.mp3";

        ArrayList<DownloadTask> currentList = new ArrayList<>();
        currentList.add(0, diamond);
        currentList.addAll(pendingTasks);
        int size = currentList.size();
        String bsName = UserSettings.getInstance().getBackgroundMusicName();
        // 按名称查找已选择的音乐
        if (StringUtil.hasText(bsName)) {
                boolean isFind = false;
                for (int i = 0; i < size; i++) {
                    DownloadTask tmpMusic = currentList.get(i);
                    if (tmpMusic.name.equalsIgnoreCase(bsName)) {
                        currentMusic = tmpMusic;
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    for (int j = 0; j < downloadedTasks.size(); j++) {
                        DownloadTask tmpMusic = downloadedTasks.get(j);
                        if (tmpMusic.name.equalsIgnoreCase(bsName)) {
                            currentMusic = tmpMusic;
                            isFind = true;
                            break;
                        }
                    }
                }
                if (!isFind) {
                    currentMusic = diamond;
                    UserSettings.getInstance().setBackgroundMusicName(getString(R.string.免费音乐));
                    bgmTitleText.setText(R.string.免费音乐);
                }
            } else {

                currentMusic = diamond;
                UserSettings.getInstance().setBackgroundMusicName(getString(R.string.免费音乐));
                bgmTitleText.setText(R.string.免费音乐);
            }

        if (currentMusic!=null) {
            String musicPath = UserSettings.getInstance().getBackgroundMusicPath();
            if (!StringUtil.isEmptyText(musicPath)) {
                String[] strs = musicPath.split(";");
                // The stored "name;path" applies only to the same track. It also supplies the
                // start and length values written to ttsData.
                if (currentMusic.name.equals(strs[0])) {
                    ttsData.anchorStyle = SongParams.orDefaultZero(UserSettings.getInstance().getMusicStart());
                    ttsData.musicStartTime = SongParams.orDefaultZero(UserSettings.getInstance().getMusicLength());
                    if (currentMusic.filePath!=null) {
                        currentMusic.filePath = strs[1];
                        String pcmPath = PathConfig.tmpMp3Path() + ".pcm";
                        File pcmFile = new File(pcmPath);
                        String mp3Path = PathConfig.tmpMp3Path();
                        File mp3File = new File(mp3Path);
                        // Removes a stale tmp pcm. An existing tmp mp3 is decoded into a fresh
                        // pcm; otherwise the path is rebuilt from the music folder according to
                        // the source.
                        if (pcmFile.exists()) {
                            pcmFile.delete();
                        }
                        if (mp3File.exists()) {
                            MediaProcessor.extractPcm(mp3Path, mp3Path + ".pcm",null);
                        } else {
                            switch (currentMusic.source) {
                                case Store:
                                    if(currentMusic.fileType.endsWith("mp3")){
                                        currentMusic.filePath = PathConfig.musicDirPath() + currentMusic.name + ".mp3";
                                    }else {
                                        currentMusic.filePath = PathConfig.musicDirPath() + currentMusic.name;
                                    }
                                    break;
                                case Local:
                                    currentMusic.filePath = PathConfig.musicDirPath() + currentMusic.name + ".mp3";
                                    break;
                                default:
                                    break;
                            }

                        }
                    }else {
                        currentMusic.filePath = strs[1];
                    }
                }
            }
        }

        // When the recorded path points to a missing file, the built-in track is used instead.
        if (!StringUtil.isEmptyText( currentMusic.filePath) && !new File(currentMusic.filePath).exists()) {
            currentMusic = diamond;
            UserSettings.getInstance().setBackgroundMusicName(getString(R.string.免费音乐));
            bgmTitleText.setText(R.string.免费音乐);
        }
    }

    boolean checkMusicUnlocked(DownloadTask downloadTask) {
        // A priced task opens a three-way dialog handled by ChoiceListener and blocks the save. A
        // null or free task passes.
        if (downloadTask != null && downloadTask.price != 0){
            DialogHelper.showThreeButtonDialog(this,
                    getString(R.string.当前背景音乐未解锁),
                    String.format(getString(R.string.解锁), downloadTask.price),
                    getString(R.string.选择其他音乐),
                    getString(R.string.cancel), new ChoiceListener(this, downloadTask));
            return false;
        }
        return true;
    }

    @Override
    public void onDragEnded() {
        // The volume is final only when dragging ends, so the mix is dropped here rather than on
        // every step.
        volumeHintText.setVisibility(View.GONE);
        audioReady = false;
        setPlayState(STATE_PENDING);
    }

    private String formatProgress(int current, int total) {
        return formatTime(current) + "/" + formatTime(total);
    }
    /**
     * 把秒数格式化为时长文本，不足一小时时去掉小时部分。
     */
    private String formatTime(int seconds) {
        // Example: 75 s gives hour "00", minute "01" and second "15". Under an hour, substring(3)
        // drops the first three characters, so the du_format resource must start with the
        // two-digit hour and one separator. 3725 s keeps "01", "02" and "05".
        int sec = seconds % 60;
        int totalMinutes = seconds / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes - hours * 60;
        String secText = sec < 10 ? "0" + sec : String.valueOf(sec);
        String minText = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String hourText = hours < 10 ? "0" + hours : String.valueOf(hours);
        String text = String.format(MyApplication.getInstance().getString(R.string.du_format), hourText, minText, secText);
        return seconds < 3600 ? text.substring(3) : text;
    }
    /**
     * 配音前的静音时长；循环且没有前置静音和间隔时返回 0.1。
     */
    private float getBeforeTextTime() {
        // Used by the lyric writer and sent as beforeTextTime in the subtitle request.
        return getEffectiveLoopCount() > 1 && startOffset == 0 && textInterval == 0 ? 0.1f : startOffset;
    }
    @Override
    protected void onDestroy() {
        // Cancels the save helper first. After teardown the bus is unregistered, playback stops,
        // the dialog closes, and pending ticks are removed so that no message reaches views that
        // are gone.
        musicSelector.cancel();
        super.onDestroy();
        RxBus.get().unregister(this);
        //停止播放
        AudioPlayer.release();
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }
        uiHandler.removeCallbacksAndMessages(null);

    }
    public float getVolumeDb() {
        // Text volume as stored by onTypeValueChanged; doSynthesize remaps it into a gain.
        return UserSettings.getInstance().getTextVolume();
    }

    public float getMusicVolume() {
        // Returns 0 without music, which makes bgmVolume 0 in doSynthesize.
        if (!hasBgmMusic()) {
            return 0;
        }
        return UserSettings.getInstance().getBackgroundMusicVolume();
    }
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tag) {
        // Tags: "music" reloads the chosen track, "no_selete_music" only refreshes the music
        // state, and "save_file" opens the player with the saved record, which also replaces
        // ttsData.
        String tag1 = tag.tag;
            if (tag1.equals("music")) {
                if (UserSettings.getInstance().getBackgroundMusicName().equals("")) {
                    bgmSelected = false;
                    UserSettings.getInstance().setIsBackgroundMusic(false);
                    bgmTitleText.setText(R.string.选择音乐);
                } else {
                    bgmSelected = true;
                    closeMusicText.setVisibility(View.VISIBLE);
                    bgmTitleText.setText(UserSettings.getInstance().getBackgroundMusicName());
                    loadMusicList();
                }
                audioReady = false;
                setPlayState(STATE_PENDING);
                UserSettings.getInstance().setIsBackgroundMusic(bgmSelected);
                refreshBgmState();
            } else if (tag1.equals("no_selete_music")) {
                refreshBgmState();
            } else if (tag1.equals("save_file")) {
                if (tag.getCallback() == null) {
                    return;
                }
                AudioPlayer.pause();
                setPlayState(STATE_IDLE);
                // 跳转播放页面
                MusicPlayerActivity2.start2(this, ttsData = tag.getCallback());
            }


    }
    @Override
    protected void onResume() {
        // Checked again on every return: music counts as on only when both the flag and a name are
        // present.
        super.onResume();
        bgmSelected = UserSettings.getInstance().isBackgroundMusic() && !StringUtil.isEmptyText(UserSettings.getInstance().getBackgroundMusicName());
        refreshBgmState();
    }
    /**
     * 片头混音文件与混音文件的时长差（毫秒），不小于 0。
     */
    private long calcDurationDiff() {
        // Example: a head mix of 33500 ms against a mix of 30000 ms gives 3500. A negative gap
        // gives 0.
        long mp3ElapsedTime = AudioPlayer.probeDuration(PathConfig.mixHeadPath())
                - AudioPlayer.probeDuration(PathConfig.mixMp3Path());
        return Math.max(0, mp3ElapsedTime);
    }
    /**
     * 请求服务端生成字幕文件
     * @param audioUrl 音频地址
     */
    private void downloadSubtitle(String audioUrl) {
        // Sends the subtitle request with the same loop, before, after and interval values that
        // the local lyric uses. SynInfoCallback receives the download path, both lyric paths and
        // the head offset.
        String outLrcPath = ttsData.description;
        String lrcStandardPath = ttsData.lrcPath;
        long silentDurationMs = calcDurationDiff();
        String downloadFileName = ttsData.musicData + "subtitle.download";
        String downloadFilePath = PathConfig.voiceDataDirPath() + downloadFileName;

        ParamInfo paramInfo = new ParamInfo();
        paramInfo.text = ttsData.voiceId;
        paramInfo.loopTime = "" + getEffectiveLoopCount();
        paramInfo.beforeTextTime = "" + getBeforeTextTime();
        paramInfo.afterTextTime = "" + afterDelay;
        paramInfo.textInterval = "" + textInterval;
        paramInfo.audioUrl = audioUrl;
        paramInfo.isSrt = "1";
        ChatRequestHelper.requestWithCharge(TTsSettingsActivity2.this, "1013", new Gson().toJson(paramInfo), 0, new SynInfoCallback(TTsSettingsActivity2.this, downloadFileName, downloadFilePath, outLrcPath, lrcStandardPath, silentDurationMs));
    }
}
