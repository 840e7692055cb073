/*
 * Records microphone audio in one or more segments, lets the user preview them and saves them as
 * one work, treating every segment as bound to the account that was active when recording began.
 * Each recording writes a WAV file into a fresh cache folder under "local-recordings", and
 * finished files collect in recordedFiles. Preview plays those files one after another through
 * MediaPlayer. Saving joins the files on a background thread into the voice data folder, then
 * either stores the work and opens the player screen or opens the settings screen. A sequence
 * counter and a session key let late callbacks from earlier recordings, saves or players find that
 * they are stale and do nothing.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;
import app.prefs.ChannelConfig;
import text.util.chars.StringUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.WaveView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.play.MusicPlayerActivity2;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Recorder, player and save thread all report back through callbacks, so each handler checks the
 * shared flags and recordSeq before it touches state.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Delayed and cross-thread work, such as the start timeout and the save result, runs on the
     * main thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Finished segments in recording order; preview plays them in this order and save joins them
     * in this order.
     */
    private final ArrayList<File> recordedFiles = new ArrayList<>();
    /**
     * Held in a field so the same instance can be both posted and removed.
     */
    private final Runnable timeoutRunnable = this::onRecordTimeout;
    private final int RECORD_SAVE_KEY = 1000;
    private ImageView playAnimView, recordButton, yesButton, noButton;
    private TextView playBtn;
    private LinearLayout botLayout, tipLayout;
    private AnimationDrawable recordAnim, ttsPlayAnim;
    private Chronometer chronometer;
    private WaveView waveView;
    /**
     * Non-null from the call to start() until onFinished, including while stopping, so "recorder
     * != null" means a recording is not yet fully closed.
     */
    private AudioRecorder recorder;
    private AlertDialog saveDialog, noteDialog;
    private MediaPlayer mediaPlayer;
    /**
     * Replaced with a new random folder after each discard, so files from an old session never mix
     * with new ones.
     */
    private File recordDir;
    /**
     * Stays null until the first recording of a folder; while null, isSessionUnchanged treats any
     * account as unchanged.
     */
    private String sessionKey;
    /**
     * Increased by each recording start and each save; a callback whose captured value differs
     * from this one belongs to an older operation and is ignored.
     */
    private long recordSeq, totalDurationMs;
    /**
     * Volatile because the save thread reads it through isCancelRequested while the main thread
     * sets it.
     */
    private volatile boolean cancelSave;
    private int playIndex;
    /**
     * stopRequested stays true from a stop request until onFinished, which keeps the record button
     * disabled in the meantime.
     */
    private boolean saving, playing, recording, starting, stopRequested, resumed, destroyed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((TextView) findViewById(R.id.m_title_tv)).setText(R.string.录音机);
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));
        chronometer = findViewById(R.id.chronometer);
        // The chronometer shows minutes and seconds, so the fixed "00:" prefix makes it look like
        // hours:minutes:seconds.
        chronometer.setFormat("00:%s");
        chronometer.setBase(SystemClock.elapsedRealtime());
        waveView = findViewById(R.id.wave_view);
        recordButton = findViewById(R.id.record_btn);
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        tipLayout = findViewById(R.id.m_tip_ll);
        botLayout = findViewById(R.id.bot_layout);
        playAnimView = findViewById(R.id.play_anim);
        playBtn = findViewById(R.id.play_btn);
        recordAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.record_anim);
        ttsPlayAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.tts_play_anim);
        for (int id : new int[]{R.id.m_back_iv, R.id.record_btn, R.id.yes,
                R.id.no, R.id.bot_layout}) {
            findViewById(id).setOnClickListener(this);
        }
        // Gives the screen its first cache folder and clears the session key before any recording.
        resetRecordDir();
        updateControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // If the account changed while the screen was hidden, old segments are dropped, but only
        // when no recording or save would still be using them.
        if (recordDir != null && !isSessionUnchanged() && recorder == null && !saving) {
            discardRecordings();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Leaving the screen cancels a save in progress; the save thread sees the flag and
        // onSaveFinished throws the result away.
        cancelSave = true;
        if (recorder != null) {
            stopRecording();
        }
        stopPlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        resumed = false;
        cancelSave = true;
        mainHandler.removeCallbacks(timeoutRunnable);
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        if (noteDialog != null) {
            noteDialog.dismiss();
        }
        stopPlayback();
        // A running recorder deletes its own file and the folder in onFinished because destroyed
        // is now true; without a recorder the folder is removed here.
        if (recorder != null) {
            recorder.stop();
        } else {
            WavRecordings.deleteRecursively(recordDir);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A back press during a save only asks for cancellation; the user has to press back again
        // once the save has stopped.
        if (saving) {
            cancelSave = true;
            showToast("正在取消保存，请稍后重试");
            return;
        }
        // The first back press only stops the recording, so the new segment can reach
        // recordedFiles before the user chooses to save or leave.
        if (recorder != null) {
            stopRecording();
            showToast("录音停止后可保存或返回");
            return;
        }
        stopPlayback();
        if (recordedFiles.isEmpty()) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("是否保存此条录音")
                .setPositiveButton("是", (dialog, which) -> onSaveConfirm(dialog, which))
                .setNegativeButton("否", (dialog, which) -> onExitConfirm(dialog, which))
                .setNeutralButton("取消", null)
                .show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.m_back_iv) {
            onBackPressed();
            return;
        }
        // Every button except back is ignored while the screen is paused, finishing or destroyed.
        if (!canRecordNow()) {
            return;
        }
        switch (view.getId()) {
            case R.id.record_btn:
                // The record button toggles: a second tap stops the current recording, and the
                // next start adds a further segment to the same folder.
                if (recorder != null) {
                    stopRecording();
                } else if (!saving && checkRecordPrecondition()) {
                    startRecording();
                }
                break;
            case R.id.yes:
                showSaveDialog();
                break;
            case R.id.no:
                if (recorder == null && !saving && !recordedFiles.isEmpty()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.是否要删除此条录音)
                            .setNegativeButton(R.string.否, null)
                            .setPositiveButton(R.string.是, (dialog, which) -> onDiscardConfirm(dialog, which))
                            .show();
                }
                break;
            case R.id.bot_layout:
                if (playing) {
                    stopPlayback();
                } else if (checkRecordPrecondition() && recorder == null && !saving && !recordedFiles.isEmpty()) {
                    playIndex = 0;
                    playing = true;
                    playNext();
                }
                break;
            default:
                break;
        }
    }

    private void onSaveConfirm(DialogInterface dialog, int which) {
        showSaveDialog();
    }

    private void onExitConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void onDiscardConfirm(DialogInterface dialog, int which) {
        discardRecordings();
    }

    /**
     * Without the microphone permission this only opens the permission screen; the user has to tap
     * record again after granting it.
     */
    private void startRecording() {
        if (!PermissionUtil.hasPermission(this, android.Manifest.permission.RECORD_AUDIO)) {
            ArrayList<String> msgList = new ArrayList<>();
            ArrayList<String> permList = new ArrayList<>();
            msgList.add("录音权限用于麦克风记录声音，请同意授予权限!");
            permList.add(android.Manifest.permission.RECORD_AUDIO);
            CommonUtils.startPermissionActivity(this, msgList, permList);
            return;
        }
        // Other playback is stopped first, both local preview and the player service, so it does
        // not sound during the recording.
        stopPlayback();
        RxBus.get().post("refresh", new TagMessage("stop_play"));
        stopService(new Intent(this, PlayerService.class));
        // Creating the folder fails only if it does not exist and mkdirs returns false.
        if (!recordDir.isDirectory() && !recordDir.mkdirs()) {
            showToast("无法创建录音文件，请重试");
            return;
        }
        // The session key is fixed at the first recording of this folder, and later segments are
        // compared against it.
        if (sessionKey == null) {
            sessionKey = buildSessionKey();
        }
        // The callbacks capture this value, so when a newer start or a save raises recordSeq, this
        // recorder's late events are ignored.
        long seq = ++recordSeq;
        File target = new File(recordDir, UUID.randomUUID() + ".wav");
        starting = true;
        stopRequested = false;
        recorder = new AudioRecorder(target, new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {
                // A start that arrives after a stop request, after a newer start or after the
                // account or charge state changed is stopped at once.
                if (seq != recordSeq || !isPlaybackAllowed() || stopRequested) {
                    stopRecording();
                    return;
                }
                starting = false;
                recording = true;
                mainHandler.removeCallbacks(timeoutRunnable);
                tipLayout.setVisibility(View.GONE);
                // Moving the base back by the earlier segments' total keeps the timer counting on;
                // with 5000 ms already recorded it shows 00:00:05 at once.
                chronometer.setBase(SystemClock.elapsedRealtime() - totalDurationMs);
                chronometer.start();
                updateControls();
            }

            @Override
            public void onSample(short sample) {
                // When the screen or account no longer allows recording, a sample from the current
                // recorder stops it instead of drawing the wave.
                if (seq == recordSeq && recording && isPlaybackAllowed()) {
                    waveView.addSample(sample);
                } else if (seq == recordSeq && recorder != null) {
                    stopRecording();
                }
            }

            @Override
            public void onFinished(File file, String error) {
                // A file from an outdated recorder is deleted and nothing else changes.
                if (seq != recordSeq) {
                    file.delete();
                    return;
                }
                mainHandler.removeCallbacks(timeoutRunnable);
                recorder = null;
                starting = false;
                stopRequested = false;
                recording = false;
                chronometer.stop();
                // Only a clean result from the same account, on a live screen, is kept as a
                // segment.
                if (error != null || !isSessionUnchanged() || destroyed) {
                    file.delete();
                } else {
                    recordedFiles.add(file);
                }
                // The total is rebuilt from every kept file, dividing its data length by 32 to get
                // milliseconds; 320000 bytes gives 10000 ms. A file that cannot be read adds
                // nothing.
                totalDurationMs = 0;
                for (File value : recordedFiles) {
                    try {
                        totalDurationMs += WavRecordings.getWavDataLength(value) / 32;
                    } catch (IOException ignored) {
                        // 单个片段读取失败不影响已完成录音。
                    }
                }
                chronometer.setBase(SystemClock.elapsedRealtime() - totalDurationMs);
                updateControls();
                if (error != null && canRecordNow()) {
                    showToast("录音失败，请重试");
                }
                // When the screen was destroyed or the account changed, the whole folder and list
                // are dropped, not just the new file.
                if (destroyed || !isSessionUnchanged()) {
                    WavRecordings.deleteRecursively(recordDir);
                    recordedFiles.clear();
                }
            }
        });
        // If onStart does not arrive within 10000 ms, onRecordTimeout stops the recorder.
        mainHandler.postDelayed(timeoutRunnable, 10000);
        updateControls();
        recorder.start();
    }

    /**
     * Acts only while the start is still pending; after onStart cleared starting, a late timeout
     * does nothing.
     */
    private void onRecordTimeout() {
        if (starting) {
            stopRecording();
            showToast("录音启动超时，请重试");
        }
    }

    /**
     * Stopping is asynchronous: the UI stops at once, and recorder stays set until onFinished
     * clears it.
     */
    private void stopRecording() {
        mainHandler.removeCallbacks(timeoutRunnable);
        chronometer.stop();
        recording = false;
        starting = false;
        if (recorder != null) {
            // Set before stop() so that an onStart arriving later stops the recorder again instead
            // of resuming.
            stopRequested = true;
            recorder.stop();
        }
        updateControls();
    }

    private void showSaveDialog() {
        // Saving needs a closed recording, no save in progress, at least one segment and a passing
        // precondition check.
        if (recorder != null || saving || recordedFiles.isEmpty() || !checkRecordPrecondition()) {
            return;
        }
        stopPlayback();
        // Stops a second save dialog opening over the first.
        if (saveDialog != null && saveDialog.isShowing()) {
            return;
        }
        saveDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        saveDialog.show();
        saveDialog.getWindow().setContentView(R.layout.dialog_record_save_dialog);
        saveDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        saveDialog.findViewById(R.id.dialog_three_thirdBtn)
                .setOnClickListener(this::onSaveDialogCancelClick);
        saveDialog.findViewById(R.id.dialog_three_firstBtn)
                .setOnClickListener(this::onSaveWithoutNoteClick);
        saveDialog.findViewById(R.id.dialog_three_secondBtn)
                .setOnClickListener(this::onSaveAsNoteClick);
    }

    private void onSaveDialogCancelClick(View view) {
        saveDialog.dismiss();
    }

    private void onSaveWithoutNoteClick(View view) {
        saveDialog.dismiss();
        saveRecording(false, createRecordInfo());
    }

    private void onSaveAsNoteClick(View view) {
        saveDialog.dismiss();
        showNoteDialog(createRecordInfo());
    }

    private void showNoteDialog(TrackInfo trackInfo) {
        noteDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        noteDialog.show();
        noteDialog.getWindow().setContentView(R.layout.dialog_note);
        noteDialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText titleId = noteDialog.findViewById(R.id.titleId);
        EditText descId = noteDialog.findViewById(R.id.descId);
        ((TextView) noteDialog.findViewById(R.id.title)).setText(R.string.输入标题);
        // The dialog is filled with the default name and description from createRecordInfo, which
        // the user may edit.
        titleId.setText(trackInfo.delAd);
        descId.setText(trackInfo.mixFileName);
        noteDialog.findViewById(R.id.m_close_iv).setOnClickListener(this::onNoteCloseClick);
        noteDialog.findViewById(R.id.m_sure_tv).setOnClickListener(v -> onNoteSureClick(titleId, trackInfo, descId, v));
    }

    private void onNoteCloseClick(View view) {
        noteDialog.dismiss();
    }

    private void onNoteSureClick(EditText titleId, TrackInfo trackInfo, EditText descId, View view) {
        // The name is cleaned by StringUtil.stripSymbols and trimmed; an empty result is rejected.
        String title = StringUtil.stripSymbols(titleId.getText().toString()).trim();
        if (title.isEmpty()) {
            showToast("请添加名称!");
            return;
        }
        // A name is taken if an existing record uses it or if an .mp3 or .mp4 of that name is
        // already in the works folder.
        for (TrackInfo it : TTSDataManager.getInstance(this).getAllRecordsByTime()) {
            if (title.equals(it.delAd)) {
                showToast("名称已存在，请换个名称");
                return;
            }
        }
        File localFile = new File(PathConfig.worksDirPath(), title + ".mp3");
        File videoFile = new File(PathConfig.worksDirPath(), title + ".mp4");
        if (localFile.exists() || videoFile.exists()) {
            showToast("名称已存在，请换个名称");
            return;
        }
        trackInfo.delAd = title;
        // Single quotes are removed from the description before it is stored.
        trackInfo.mixFileName = descId.getText().toString().replace("'", "");
        trackInfo.anchorCollection = title + ".mp3";
        noteDialog.dismiss();
        saveRecording(true, trackInfo);
    }

    private void saveRecording(boolean openPlayer, TrackInfo trackInfo) {
        // Checked again because the note dialog may have stayed open while the state changed.
        if (saving || recorder != null || recordedFiles.isEmpty() || !checkRecordPrecondition()) {
            return;
        }
        saving = true;
        cancelSave = false;
        // Raising the sequence here also marks any older save result as stale.
        long seq = ++recordSeq;
        String expectedSession = buildSessionKey();
        // The thread joins a snapshot copy, so later changes to recordedFiles do not affect it.
        ArrayList<File> segments = new ArrayList<>(recordedFiles);
        // The joined file is named from the record's musicData, which createRecordInfo makes
        // unique with a time stamp and a UUID.
        File target = new File(PathConfig.voiceDataDirPath(), trackInfo.musicData + "raw.pcm");
        updateControls();
        new Thread(() -> {
            String error = null;
            try {
                // The join checks isCancelRequested so that pausing or pressing back can stop it.
                WavRecordings.concatenate(segments, target, this::isCancelRequested);
                trackInfo.choiceMusic = target.getPath();
                // Length divided by 32.0, the same divisor used for the chronometer total.
                trackInfo.duration = target.length() / 32.0;
            } catch (Exception e) {
                error = e.getMessage();
            }
            String finalError = error;
            mainHandler.post(() -> onSaveFinished(seq, expectedSession, finalError, target, openPlayer, trackInfo));
        }, "recording-save").start();
    }

    /**
     * Passed to the join as its cancel check; it reads the volatile flag.
     */
    private boolean isCancelRequested() {
        return cancelSave;
    }

    private void onSaveFinished(long seq, String expectedSession, String error, File target,
                                boolean openPlayer, TrackInfo trackInfo) {
        // A result is discarded if a newer operation ran, the save was cancelled, the screen or
        // account state no longer allows it, or the account changed during the save.
        if (seq != recordSeq || cancelSave || !isPlaybackAllowed() || !expectedSession.equals(buildSessionKey())) {
            // The joined file is deleted only when the join finished; on error there may be no
            // complete file to remove.
            if (error == null) {
                target.delete();
            }
            saving = false;
            updateControls();
            return;
        }
        saving = false;
        updateControls();
        // The segments stay in recordedFiles, so the user can try saving again.
        if (error != null) {
            showToast("保存失败，录音已保留，请重试");
            return;
        }
        // The note path stores the work in the database first; if that fails the joined file is
        // removed and the segments remain.
        if (openPlayer) {
            try {
                TtsDbWriter.saveTtsData(this, trackInfo);
            } catch (Exception e) {
                target.delete();
                showToast("保存失败，录音已保留，请重试");
                return;
            }
            RxBus.get().post("refresh", new TagMessage(
                    "save_file"
            ));
            try {
                startActivity(new Intent(this, MusicPlayerActivity2.class)
                        .putExtra("tts_data", trackInfo));
            } catch (Exception ignored) {
                showToast("作品已保存，可在我的作品查看");
            }
            finish();
        } else {
            // The other path passes the record to the settings screen and closes this one; if that
            // screen cannot open, the joined file is deleted.
            try {
                startActivityForResult(new Intent(this, TTsSettingsActivity2.class)
                        .putExtra("key_tts_data", trackInfo), RECORD_SAVE_KEY);
                finish();
            } catch (Exception ignored) {
                target.delete();
                showToast("打开失败，录音已保留，请重试");
            }
        }
    }

    private void onPlayPrepared(MediaPlayer player) {
        // A prepared event from a player that has since been replaced, or one that arrives after
        // preview stopped, ends playback instead of starting it.
        if (mediaPlayer != player || !playing || !isPlaybackAllowed()) {
            stopPlayback();
            return;
        }
        player.start();
        updateControls();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call the
     * completion listener.
     */
    private boolean onPlayError(MediaPlayer player, int what, int extra) {
        if (mediaPlayer != player) {
            return true;
        }
        stopPlayback();
        if (canRecordNow()) {
            showToast("试听失败，请重试");
        }
        return true;
    }

    /**
     * Each finished player is released before the next segment gets a new one.
     */
    private void onPlaybackCompleted(MediaPlayer player) {
        if (mediaPlayer != player) {
            return;
        }
        player.release();
        mediaPlayer = null;
        playIndex++;
        playNext();
    }

    /**
     * Ending past the last segment, or when playback is no longer allowed, goes through
     * stopPlayback, which resets the button and animation.
     */
    private void playNext() {
        if (!playing || !isPlaybackAllowed() || playIndex >= recordedFiles.size()) {
            stopPlayback();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(recordedFiles.get(playIndex).getPath());
            mediaPlayer.setOnPreparedListener(this::onPlayPrepared);
            mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);
            mediaPlayer.setOnErrorListener(this::onPlayError);
            // Preparation is asynchronous; playback starts in onPlayPrepared.
            mediaPlayer.prepareAsync();
            updateControls();
        } catch (Exception e) {
            stopPlayback();
            showToast("试听失败，请重试");
        }
    }

    /**
     * Safe to call repeatedly; mediaPlayer is cleared before release so that callbacks from the
     * old player see themselves as stale.
     */
    private void stopPlayback() {
        playing = false;
        MediaPlayer current = mediaPlayer;
        mediaPlayer = null;
        if (current != null) {
            current.release();
        }
        if (ttsPlayAnim != null) {
            ttsPlayAnim.stop();
        }
        // Skips the UI refresh when the views have not yet been bound.
        if (playBtn != null) {
            updateControls();
        }
    }

    /**
     * Does nothing while a recorder or save may still be using the files.
     */
    private void discardRecordings() {
        if (recorder != null || saving) {
            return;
        }
        stopPlayback();
        WavRecordings.deleteRecursively(recordDir);
        recordedFiles.clear();
        totalDurationMs = 0;
        chronometer.setBase(SystemClock.elapsedRealtime());
        resetRecordDir();
        updateControls();
    }

    private void resetRecordDir() {
        // A new random folder under the app cache, with the session key cleared for the next first
        // recording.
        recordDir = new File(new File(getCacheDir(), "local-recordings"), UUID.randomUUID().toString());
        sessionKey = null;
    }

    /**
     * Builds the default record for a save; ChargeCache then fills in its status.
     */
    private TrackInfo createRecordInfo() {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.playCount = 3;
        trackInfo.voiceId = "";
        trackInfo.recordName = AudioTimeUtils.getNowDateTime();
        trackInfo.musicData = AudioTimeUtils.getCompactTimestamp() + "_" + UUID.randomUUID().toString().replace("-", "");
        // The default name is the current date and time with colons and spaces removed.
        trackInfo.delAd = trackInfo.recordName.replace(":", "").replace(" ", "");
        trackInfo.mixFileName = getString(R.string.app_name) + getString(R.string.专业配音服务软件);
        trackInfo.rawPcmFileName = "";
        trackInfo.singer = "";
        trackInfo.checkStatus = "";
        ChargeCache.getInstance().fillStatus(trackInfo);
        return trackInfo;
    }

    /**
     * True only while the screen is resumed and not finishing or destroyed.
     */
    private boolean canRecordNow() {
        return resumed && !destroyed && !isFinishing() && !isDestroyed();
    }

    /**
     * Each failing check performs its own action, such as the VIP prompt, the login screen or the
     * unavailable dialog, before returning false.
     */
    private boolean checkRecordPrecondition() {
        if (!canRecordNow()) {
            return false;
        }
        if (VipGate.requireVip(this)) {
            return false;
        }
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(this);
            return false;
        }
        if (!ChargeCache.getInstance().checkAvailability()) {
            new DeprecatedDialog(this).show();
            return false;
        }
        // A changed account drops the old segments and refuses the action.
        if (!isSessionUnchanged()) {
            discardRecordings();
            showToast("账号已变化，请重新录音");
            return false;
        }
        return true;
    }

    /**
     * Checked again during recording, playback and saving, so a logout or expiry part way through
     * stops the operation.
     */
    private boolean isPlaybackAllowed() {
        return canRecordNow() && isSessionUnchanged() && AccountSession.getInstance().isLoggedIn() &&
                ChargeCache.getInstance().checkAvailability();
    }

    /**
     * Compares the stored key with the current account state; any change to user, guest, session
     * or token counts as a change.
     */
    private boolean isSessionUnchanged() {
        return sessionKey == null || sessionKey.equals(buildSessionKey());
    }

    /**
     * Fields are joined with newlines, so two accounts differing in any one of them give different
     * keys.
     */
    private String buildSessionKey() {
        return AccountSession.userId + "\n" + AccountSession.getInstance().guestId + "\n" +
                AccountSession.sessionId + "\n" +
                ChannelConfig.getString(this, "access_token", "");
    }

    /**
     * Rebuilds every control from the current flags; it is called after each state change instead
     * of changing buttons one by one.
     */
    private void updateControls() {
        boolean idle = recorder == null && !saving;
        boolean hasRecord = !recordedFiles.isEmpty();
        // Disabled while a save runs or a stop awaits onFinished, so the button cannot be used
        // again before the recording closes.
        recordButton.setEnabled(!saving && !stopRequested);
        recordButton.setImageResource(recording ? R.mipmap.record_pause : R.mipmap.record);
        if (recording) {
            // While recording, the animation replaces the icon set just above.
            recordButton.setImageDrawable(recordAnim);
            recordAnim.start();
        } else {
            recordAnim.stop();
        }
        // Save, delete and preview are enabled only when nothing is recording or saving and at
        // least one segment exists.
        yesButton.setEnabled(idle && hasRecord);
        yesButton.setClickable(idle && hasRecord);
        yesButton.setImageResource(idle && hasRecord ? R.mipmap.icon_yes_select : R.mipmap.icon_yes);
        noButton.setEnabled(idle && hasRecord);
        noButton.setClickable(idle && hasRecord);
        noButton.setImageResource(idle && hasRecord ? R.mipmap.icon_no_select : R.mipmap.icon_no);
        botLayout.setEnabled(idle && hasRecord);
        botLayout.setClickable(idle && hasRecord);
        botLayout.setBackgroundResource(idle && hasRecord ? R.drawable.rect_theme_20 : R.drawable.rect_gray_20);
        playBtn.setText(playing ? R.string.click_pause : R.string.click_play);
        if (playing) {
            playAnimView.setImageDrawable(ttsPlayAnim);
            ttsPlayAnim.start();
        } else {
            ttsPlayAnim.stop();
            playAnimView.setImageResource(R.drawable.voice2);
        }
    }
}
