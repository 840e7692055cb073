/*
 * Lets the user mark a start and an end point in the passed-in text, previews only the marked
 * range as speech, and on confirm hands the text back with the markers stripped. A play click
 * validates the markers and copies the range into trackInfo. prepareTrack then strips leading and
 * trailing pause tokens, and startSynthesis runs a moderation check on a background thread before
 * starting the shared SynthesizerManage. The synthesizer's callbacks and the main-thread handler
 * then play the numbered mp3 segments in order, sharing currentIndex, lastSegmentIndex,
 * playStarted and the singleton's progress flags. resetPlaybackState must run whenever the
 * selected range changes, so stale segment files are never replayed.
 */
package com.galdarex.fishes.ui.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.prefs.CacheStore;

import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.green.model.v20180509.TextScanRequest;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.HttpClientType;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.BaseSynthesizer;
import com.galdarex.fishes.bl.tts.SynthesizerManage;
import com.galdarex.fishes.api.account.PayCodeUtils;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.CommonTipDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.LoadingDialog;
import com.galdarex.fishes.dialog.PromptDialog;
import com.galdarex.fishes.dialog.TextLimitDialog;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * Registers itself as the synthesizer listener in startSynthesis and unregisters in onDestroy only
 * if it is still the registered listener.
 */
public class SingleSyncActivity extends BaseActivity implements BaseSynthesizer.SynthesizerManageListener {
    @BindView(R.id.m_play_tv)
    TextView mPlayTv;
    @BindView(R.id.m_start_tv)
    TextView mStartTv;
    @BindView(R.id.m_end_tv)
    TextView mEndTv;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    /**
     * Read from the intent extra "data"; each play click overwrites its voiceId and voicePerson
     * with the selected range, and prepareTrack sets rawPcmFileName.
     */
    TrackInfo trackInfo;

    /**
     * Current editor text including any markers; the text watcher, toggleMarker and the play click
     * each refresh it from the EditText.
     */
    String inputText;
    /**
     * Range between the markers at the last play click; when a new click yields different text,
     * resetPlaybackState discards the cached segments first.
     */
    String selectedText;
    SpannableStringBuilder highlightedText;
    /**
     * Must be rebuilt from inputText before refreshInputText runs, because the spans use indices
     * found in inputText but are applied to a copy of this builder.
     */
    StringBuilder inputBuilder;
    boolean hasStartMarker;
    boolean hasEndMarker;

    /**
     * Sum of the pause tokens stripped from the front of the range by parseMarkers; it sets the
     * delay before playback restarts from segment 0.
     */
    float leadingSeconds;
    float trailingSeconds;
    LoadingDialog loadingDialog;

    ActionDialog.Builder<ActionDialog.Builder<?>> tipDialog;

    /**
     * Index of the segment file being played or waited for; it is reset to 0 before each synthesis
     * and on restart.
     */
    private int currentIndex = 0;
    /**
     * Highest segment index reported finished by onSynthesizeFlameEnd; playSegment only advances
     * while currentIndex is below it.
     */
    private int lastSegmentIndex = 0;
    /**
     * True from the synthesizer's first playing callback until playback finishes or is stopped; it
     * decides whether a play click starts or stops the preview.
     */
    private boolean playStarted = false;
    /**
     * Last text that moderation blocked; any later text containing it is refused without a network
     * call.
     */
    private String matchedWord;

    int startMarkerIndex;
    int endMarkerIndex;
    /**
     * Each marker is 7 characters long, which the highlight spans in refreshInputText depend on.
     */
    private String startMarker = "[*开始点*]";
    private String endMarker = "[*结束点*]";

    /**
     * The handler's switch uses the literals 102 and 105, which equal MSG_PLAY_STARTED and
     * MSG_PLAY_FINISHED.
     */
    public static final int MSG_PLAY_STARTED = 102;
    public static final int MSG_PLAY_FINISHED = 105;
    public static final int MSG_RESTART = 104;
    public static final int MSG_SHOW_LOADING = 106;

    /**
     * Created during field initialisation on the main thread, so every case runs there; returning
     * false only lets the Handler's own handleMessage run afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                    playStarted = true;
                    // The cast applies to leadingSeconds before the multiply, so 1.5 leading
                    // seconds gives a 1000 ms delay before MSG_RESTART.
                    handler.sendEmptyMessageDelayed(MSG_RESTART, (long)leadingSeconds * 1000);
                    if (loadingDialog != null) {
                        loadingDialog.hideDialog();
                    }
                    mPlayTv.setText(R.string.停止播放);
                    break;
                case 105: {
                    // obj must be a Boolean; both senders in playSegment set it to true.
                    boolean playFlag = (boolean) msg.obj;
                    playStarted = false;
                    if (playFlag) {
                        mPlayTv.setText(R.string.试听效果);
                    }
                    break;
                }
                case MSG_SHOW_LOADING: {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(SingleSyncActivity.this);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        // A back press while loading clears the cached segments, and returning
                        // false lets the dialog still handle the back press itself.
                        loadingDialog.setBackPressedLister(new LoadingDialog.BackPressedListener() {
                            @Override
                            public boolean shouldIntercept() {
                                resetPlaybackState();
                                return false;
                            }
                        });
                    }
                    loadingDialog.showDialog();
                    break;
                }
                case MSG_RESTART:
                    // Playback always restarts from segment 0, even though onSynthesizeFlameEnd
                    // may already have advanced currentIndex.
                    currentIndex = 0;
                    playSegment(buildSegmentPath(currentIndex));
                    break;
            }
            return false;
        }
    });

    /**
     * Appends the index straight onto the temp root path, so index 3 gives the temp root followed
     * by ".3.mp3".
     */
    private String buildSegmentPath(int index) {
        return PathConfig.tmpDirRootPath() + "." + index + ".mp3";
    }

    /**
     * Plays the given segment and, on completion, chains to the next one; the recursion stops when
     * the next file is not yet valid, and onSynthesizeFlameEnd calls back in once more audio
     * exists.
     */
    private void playSegment(String filePath) {
        if (FileUtil.getFileSize(this, filePath) == 0) {
            // An empty file is skipped only when the next file is valid and synthesis has reported
            // a later segment.
            if (FileUtil.isValidFile(buildSegmentPath(currentIndex + 1))
                    && lastSegmentIndex > currentIndex) {
                currentIndex++;
                playSegment(buildSegmentPath(currentIndex));
            } else if (SynthesizerManage.instance(this).mTotalBufferProgress == 100
                    && lastSegmentIndex == currentIndex) {
                Message msg = new Message();
                msg.obj = true;
                msg.what = MSG_PLAY_FINISHED;
                handler.sendMessage(msg);
            }
        } else {
            // The player starts only once prepared, so start is never called on an unprepared
            // MediaPlayer.
            AudioPlayer.play(filePath, new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            }, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (FileUtil.isValidFile(buildSegmentPath(currentIndex + 1))
                            && lastSegmentIndex > currentIndex) {
                        // Asks the synthesizer for more audio after segments 1, 4, 7 and so on;
                        // for segment 0, (0 - 1) % 3 is -1 in Java, so no request is made.
                        if ((currentIndex - 1) % 3 == 0) {
                            SynthesizerManage.instance(SingleSyncActivity.this).continueSycn();
                        }
                        currentIndex++;
                        playSegment(buildSegmentPath(currentIndex));
                    } else if (SynthesizerManage.instance(SingleSyncActivity.this).mTotalBufferProgress == 100
                            && lastSegmentIndex == currentIndex) {
                        Message msg = new Message();
                        msg.obj = true;
                        msg.what = MSG_PLAY_FINISHED;
                        handler.sendMessage(msg);
                    } else if ((currentIndex - 1) % 3 == 0) {
                        SynthesizerManage.instance(SingleSyncActivity.this).continueSycn();
                    }
                }
            });
        }
    }

    private void onTipOkClick(ActionDialog l, View view) {
        tipDialog.dismiss();
    }

    /**
     * Recolours both markers in the editor; it must run after inputBuilder mirrors inputText, and
     * setText here fires the text watcher again.
     */
    private void refreshInputText() {
        int startIndex = inputText.indexOf(startMarker);
        int endIndex = inputText.indexOf(endMarker);

        if (startIndex == -1 && endIndex == -1) {
            mInputEt.setText(inputBuilder);
        } else {
            highlightedText = new SpannableStringBuilder(inputBuilder);

            if (startIndex > -1) {
                ForegroundColorSpan startSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
                // The span covers exactly the 7 characters of the marker found at startIndex.
                highlightedText.setSpan(startSpan, startIndex, startIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (endIndex > -1) {
                ForegroundColorSpan endSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
                highlightedText.setSpan(endSpan, endIndex, endIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mInputEt.setText(highlightedText);
        }
    }

    /**
     * Moderation runs on a worker thread because checkTextAllowed may make a blocking network
     * call; synthesis itself is started back on the UI thread.
     */
    private void startSynthesis() {
        hideKeyboard(SingleSyncActivity.this);

        // The range is captured before the thread starts, so a later click that changes
        // selectedText does not change what is checked.
        final String textToCheck = selectedText;
        new Thread(() -> {
            try {
                if (checkTextAllowed(textToCheck) == 0) {
                    runOnUiThread(() -> {
                        // The activity may have closed while the check ran, so nothing is started
                        // for a finished activity.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        handler.sendEmptyMessage(MSG_SHOW_LOADING);
                        // When the last synthesis did not complete, the segment file after the
                        // last reported one may be partial, so it is deleted before restarting.
                        if (!SynthesizerManage.instance(SingleSyncActivity.this).isComplete) {
                            FileUtil.deleteFile(buildSegmentPath(lastSegmentIndex + 1));
                        }
                        SynthesizerManage.instance(this).isContinue = true;
                        SynthesizerManage.instance(this).setSynthesizerManageListener(SingleSyncActivity.this);
                        SynthesizerManage.instance(this).start(trackInfo);
                    });
                } else {
                    // A blocked text only shows a notice; the loading dialog is never shown and
                    // synthesis never starts.
                    SingleSyncActivity.this.runOnUiThread((new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showTipDialog(
                                    SingleSyncActivity.this,
                                    new CommonTipDialog.DialogCallback() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onConfirm() {

                                        }
                                    },
                                    getString(R.string.sensitivity_remind));
                        }
                    }));
                }
            } catch (Exception e) {
                // Any failure in the check or the start is only printed, leaving the preview idle
                // with no message to the user.
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_sync;
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first so no restart or finish message touches the views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        BaseSynthesizer synth = SynthesizerManage.current();
        // The synthesizer is shared, so it is cancelled only when this activity is still its
        // listener.
        if (synth != null && synth.hasSynthesizerManageListener(this)) {
            synth.cancel();
            synth.clearSynthesizerManageListener(this);
            resetPlaybackState();
            AudioPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        // A missing "input" extra becomes an empty string, so the marker checks below never see
        // null.
        inputText = getIntent().getStringExtra("input");
        if (inputText == null) {
            inputText = "";
        }
        trackInfo = (TrackInfo) getIntent().getSerializableExtra("data");

        setStatusBarTransparent(findViewById(R.id.m_root_ll));

        mTitleTv.setText(R.string.逐句试听);
        if (inputText.contains(startMarker)) {
            hasStartMarker = true;
        }
        if (inputText.contains(endMarker)) {
            hasEndMarker = true;
        }
        mStartTv.setText(hasStartMarker ? R.string.移除开始点 : R.string.插入开始点);
        mEndTv.setText(hasEndMarker ? R.string.移除结束点 : R.string.插入结束点);
        inputBuilder = new StringBuilder(inputText);
        mInputEt.setText(inputBuilder);


        // The count includes marker characters, and the text watcher keeps it updated on every
        // edit.
        mSizeTv.setText(getString(R.string.字数_) + mInputEt.getText().toString().length());
        // Keeps inputText, the marker flags, the button labels and the count in step with every
        // edit, including the setText calls made by refreshInputText.
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                inputText = mInputEt.getText().toString();
                hasStartMarker = inputText.contains(startMarker);
                hasEndMarker = inputText.contains(endMarker);
                mStartTv.setText(hasStartMarker ? R.string.移除开始点 : R.string.插入开始点);
                mEndTv.setText(hasEndMarker ? R.string.移除结束点 : R.string.插入结束点);
                mSizeTv.setText(getString(R.string.字数_) + inputText.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Clears segment files and flags left over from an earlier preview before any playback.
        resetPlaybackState();
    }

    @OnClick({R.id.m_start_tv, R.id.m_end_tv, R.id.m_back_iv, R.id.m_sure_tv, R.id.m_play_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_start_tv:
                toggleMarker(true);
                break;
            case R.id.m_end_tv:
                toggleMarker(false);
                break;
            case R.id.m_sure_tv:
                // All marker copies are stripped before the text is stored under "cache" and the
                // "refresh" event tells listeners to reload it.
                inputText = inputText.replace(startMarker, "");
                inputText = inputText.replace(endMarker, "");
                CacheStore.put(this, "cache", inputText);
                RxBus.get().post("refresh", new TagMessage("muiltInput"));
                finish();
                break;
            //逐句试听
            case R.id.m_play_tv:
                // A click that triggers guest login or sends the user to the login screen stops
                // here without previewing.
                if (GuestLoginManager.getInstance().autoGuestLogin(this)) {
                    break;
                }
                if (!AccountSession.getInstance().isLoggedIn()) {
                    CommonUtils.goToLogin(this);
                    break;
                }

                // Marker positions are taken fresh from the editor, since the text may have been
                // edited since the last toggle.
                inputText = mInputEt.getText().toString();
                startMarkerIndex = inputText.indexOf(startMarker);
                endMarkerIndex = inputText.indexOf(endMarker);
                hasStartMarker = startMarkerIndex >= 0;
                hasEndMarker = endMarkerIndex >= 0;
                if (!hasStartMarker) {
                    ToastUtil.showToast(this, getString(R.string.请插入开始点));
                    break;
                } else if (!hasEndMarker) {
                    ToastUtil.showToast(this, getString(R.string.请插入结束点));
                    break;
                } else if (!MarkerRange.hasMarkedRange(inputText)) {
                    ToastUtil.showToast(this, getString(R.string.preview_selection_invalid));
                    break;
                }

                // substring needs endMarkerIndex at or after the end of the start marker, or it
                // throws.
                String text = inputText.substring(startMarkerIndex + startMarker.length(), endMarkerIndex);
                if (!AccountSession.getInstance().isLoggedIn()) {
                    CommonUtils.goToLogin(this);
                    break;
                }
                // A different range makes the cached segments useless, so they are cleared before
                // selectedText is replaced.
                if (!text.equals(selectedText)) {
                    resetPlaybackState();
                }
                selectedText = text;

                // Without storage permission the permission screen is opened and this click does
                // nothing more.
                if (!PermissionUtil.hasPermission(SingleSyncActivity.this,
                        "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    ArrayList<String> reasons = new ArrayList<>();
                    reasons.add("存储权限用于缓存音频文件，请同意授予权限!");
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add("android.permission.MANAGE_EXTERNAL_STORAGE");
                    CommonUtils.startPermissionActivity(this, reasons, permissions);
                } else {
                    // A second click within 500 ms is ignored so synthesis is not started twice.
                    if (CommonUtils.isDoubleClick(500)) {
                        break;
                    }
                    // Any other playback in the app is stopped before the preview starts.
                    CacheStore.remove(MyApplication.getInstance(), "loop_index");
                    RxBus.get().post("refresh", new TagMessage("stop_play"));
                    stopService(new Intent(this, PlayerService.class));
                    // The same button starts the preview when idle and stops it while playing.
                    if (!playStarted) {
                        // An SVip voice with availability sends the untrimmed range; without
                        // availability the TextLimitDialog is shown first.
                        if (UserSettings.getInstance().isSVipVoicePerson()) {
                            if (ChargeCache.getInstance().checkAvailability()) {
                                trackInfo.voiceId = selectedText;
                                trackInfo.voicePerson = trackInfo.voiceId.length();
                                prepareTrack();
                            } else {
                                TextLimitDialog dialog = new TextLimitDialog(this);
                                dialog.setText(selectedText);
                                dialog.setListener(new DoneCallback() {
                                    @Override
                                    public void onDone() {
                                        // With a limit of 100 and a trimmed range of 150
                                        // characters, only the first 100 are synthesized and
                                        // voicePerson becomes 100.
                                        int txtLimit = RemoteConfig.getInstance().getSvipTextLimit();
                                        String text = selectedText.trim();
                                        if (text.length() > txtLimit) {
                                            text = text.substring(0, txtLimit);
                                            trackInfo.voiceId = text;
                                        } else {
                                            trackInfo.voiceId = text;
                                        }
                                        trackInfo.voicePerson = trackInfo.voiceId.length();
                                        prepareTrack();
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // voiceId is trimmed but voicePerson counts the untrimmed range, so
                            // surrounding spaces are included in the count.
                            trackInfo.voiceId = selectedText.trim();
                            trackInfo.voicePerson = selectedText.length();
                            prepareTrack();
                        }
                    } else {
                        // Stopping cancels any pending start, finish or restart message, so
                        // playback does not resume on its own after the click.
                        handler.removeMessages(MSG_PLAY_STARTED);
                        handler.removeMessages(MSG_PLAY_FINISHED);
                        handler.removeMessages(MSG_RESTART);
                        playStarted = false;
                        SynthesizerManage.instance(SingleSyncActivity.this).cancel();
                        AudioPlayer.release();
                        mPlayTv.setText(R.string.试听效果);
                    }
                }
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    /**
     * 每句第一遍播放时是进行合成，生成pcm文件，然后依次播放
     */
    private void prepareTrack() {
        // parseMarkers must run before startSynthesis because it rewrites trackInfo.voiceId, and
        // currentIndex is reset so playback starts at the first segment.
        trackInfo.rawPcmFileName = UserSettings.getInstance().getVoicePersonName();
        currentIndex = 0;
        parseMarkers();
        startSynthesis();
    }

    /**
     * Removes the chosen marker if present, otherwise inserts it at the cursor, then refreshes the
     * flags, the labels and the highlighting.
     */
    private void toggleMarker(boolean isStart) {
        inputText = mInputEt.getText().toString();
        String currentMarker;
        String opposingMarker;
        if (isStart) {
            currentMarker = startMarker;
            opposingMarker = endMarker;
        } else {
            currentMarker = endMarker;
            opposingMarker = startMarker;
        }

        // replace removes every copy of the marker, so a pasted duplicate also disappears.
        if (inputText.contains(currentMarker)) {
            inputText = inputText.replace(currentMarker, "");
        } else {
            // getSelectionStart is -1 when there is no selection, so the marker then goes at the
            // end of the text.
            int cursorPosition = mInputEt.getSelectionStart();
            if (cursorPosition < 0 || cursorPosition > inputText.length()) {
                cursorPosition = inputText.length();
            }

            String proposedText = new StringBuilder(inputText)
                    .insert(cursorPosition, currentMarker)
                    .toString();

            // Validation applies only when the other marker already exists; a lone first marker
            // can go anywhere.
            if (inputText.contains(opposingMarker)
                    && !MarkerRange.hasMarkedRange(proposedText)) {
                ToastUtil.showToast(
                        this,
                        getString(R.string.preview_selection_invalid)
                );
                return;
            }

            inputText = proposedText;
        }
        hasStartMarker = inputText.contains(startMarker);
        hasEndMarker = inputText.contains(endMarker);
        mStartTv.setText(hasStartMarker ? R.string.移除开始点 : R.string.插入开始点);
        mEndTv.setText(hasEndMarker ? R.string.移除结束点 : R.string.插入结束点);
        // Rebuilt here so refreshInputText applies spans to text that matches the indices it
        // finds.
        inputBuilder = new StringBuilder(inputText);
        refreshInputText();
    }

    /**
     * Returns the synthesizer and playback bookkeeping to an idle state and deletes every cached
     * segment and the raw PCM file; it runs on start, on a new range, on a back press while
     * loading, and on failures.
     */
    private void resetPlaybackState() {
        SynthesizerManage.instance(this).mTotalBufferProgress = 0;
        SynthesizerManage.instance(this).isWorking = false;
        lastSegmentIndex = 0;
        // Allows the remaining-characters dialog to appear once more for the next synthesis.
        remainingDialogShown = false;
        FileUtil.clearDirectory(PathConfig.tmpDirRootPath());
        FileUtil.deleteFile(SynthesizerManage.instance(this).getRawPcmFilePath());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; a refusal is remembered under "refuse_sdcard".
        switch (requestCode) {
            case 1:
                if(CommonUtils.hasPermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    CommonUtils.initAppData(this);
                } else {
                    CacheStore.put(this, "refuse_sdcard", true);
                }
                break;
        }
    }

    /**
     * Set once the dialog checks get past the login and availability tests, even if a later check
     * then declines, so each synthesis considers the dialog at most once.
     */
    boolean remainingDialogShown = false;

    /**
     * Returns true when the dialog is shown or already showing; onSynthesizeEnd then returns
     * early. Parsing of non-numeric config or settings throws, which the caller's catch absorbs.
     */
    private boolean showRemainingCharsDialog() {
        // The checks run in this order, so an already shown dialog counts as shown even after
        // remainingDialogShown was set.
        if (remainingDialogShown) {
            return false;
        } else if (tipDialog != null && tipDialog.isShowing()) {
            return true;
        } else if (!AccountSession.getInstance().isLoggedIn()) {
            return false;
        } else if (!ChargeCache.getInstance().checkAvailability()) {
            return false;
        } else {
            remainingDialogShown = true;
        }

        // The first value is a percentage threshold and the second the minimum range length for
        // which the dialog is considered.
        String[] showResourcePacks = RemoteConfig.getInstance().getShowConsumeResourcePacks();
        int waiRatio = Integer.parseInt(showResourcePacks[0]);
        int waiCount = Integer.parseInt(showResourcePacks[1]);
        int totalConsumeUsage = selectedText.length();
        if (UserSettings.getInstance().isSVipVoicePerson() && !ChargeCache.getInstance().checkAvailability()) {
            totalConsumeUsage = 50;
        }
        if (totalConsumeUsage < waiCount) {
            return false;
        }

        String resourcePackUsage = UserSettings.getInstance().getFreeTextSize();
        int limitUsage = Integer.parseInt(resourcePackUsage);

        if (limitUsage <= 0) {
            return false;
        }

        String consumedUsage = UserSettings.getInstance().getFreeTextNum();
        int usage = Integer.parseInt(consumedUsage);
        // With a ratio of 80 and a limit of 10000, the dialog appears only once usage reaches
        // 8000.
        if (usage < (waiRatio * limitUsage / 100)) {
            return false;
        }

        tipDialog = new ActionDialog.Builder<>(this);
        tipDialog.setLayout(R.layout.dialog_tts_remaining_characters)
                .setGravity(Gravity.CENTER)
                .setAnimStyle(R.style.ScaleAnimStyle)
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setClickListener(R.id.ok_tv, (l, view) -> onTipOkClick(l, view));

        TextView consumptionTv = (TextView) tipDialog.findViewById(R.id.consumption_tv);
        TextView surplusTv = (TextView) tipDialog.findViewById(R.id.surplus_tv);
        consumptionTv.setText(String.format(getString(R.string.本次合成消耗字符), totalConsumeUsage));
        // Usage beyond the limit is shown as 0 remaining rather than a negative number.
        int surplus = limitUsage - usage;
        if (surplus < 0) {
            surplus = 0;
        }
        surplusTv.setText(String.format(getString(R.string.剩余合成字符), surplus));
        tipDialog.show();

        return true;
    }


    @Override
    public void onSynthesizeBufferProgress(int progress) {

    }

    @Override
    public void onSynthesizeFlameEnd(int index, String des) {
        // Called as each segment finishes synthesizing; before playback has started it tries the
        // file for the next index, and playSegment skips or waits while that file is empty.
        lastSegmentIndex = index;
        if (!playStarted && currentIndex <= index) {
            currentIndex++;
            playSegment(buildSegmentPath(currentIndex));
        }
    }

    @Override
    public void onSynthesizeFile(TrackInfo trackInfo, int bufferSize) throws IOException {

    }

    @Override
    public void onSynthesizeRange(int start, int end) {

    }

    @Override
    public void onSynthesizePlayProgress(int progress) {

    }

    @Override
    public void onSynthesizePause() {

    }

    @Override
    public void onSynthesizePlaying() {
        // The first playing callback marks playback started and posts MSG_PLAY_STARTED, whose
        // delayed MSG_RESTART then plays from segment 0 after leadingSeconds.
        currentIndex = 0;
        if (!playStarted && !isFinishing()) {
            playStarted = true;
            handler.sendEmptyMessage(MSG_PLAY_STARTED);
        }
    }

    @Override
    public void onSynthesizeEnd(int code, String message) {
        // Also checked inside the runnable, because the activity can finish between posting and
        // running.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                try {
                    // Insufficient points tears down everything: pending messages, the dialog, the
                    // player, the synthesizer and the cached files, before showing the failure
                    // prompt.
                    if (PayCodeUtils.isPointsInsufficientCode(code, message)) {
                        handler.removeMessages(MSG_SHOW_LOADING);
                        handler.removeMessages(MSG_PLAY_STARTED);
                        handler.removeMessages(MSG_PLAY_FINISHED);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        AudioPlayer.release();
                        playStarted = false;
                        mPlayTv.setText(R.string.试听效果);
                        SynthesizerManage.instance(SingleSyncActivity.this).cancel();
                        resetPlaybackState();
                        PromptDialog.showFailure(SingleSyncActivity.this);
                    } else if (code == 0) {
                        // Progress 100 lets playSegment post MSG_PLAY_FINISHED once the last
                        // segment has played.
                        SynthesizerManage.instance(SingleSyncActivity.this).isMulti = false;
                        SynthesizerManage.instance(SingleSyncActivity.this).mTotalBufferProgress = 100;
                        SynthesizerManage.instance(SingleSyncActivity.this).savePcmFileAndDeleteSrcFile();
                        if (showRemainingCharsDialog()) return;
                    } else if (code != 0) {
                        // Any other non-zero code shows the message; only the OK button cancels
                        // the synthesizer and clears the cached files.
                        playStarted = false;
                        if (loadingDialog != null) {
                            loadingDialog.hideDialog();
                        }
                        handler.removeMessages(MSG_SHOW_LOADING);
                        new AlertDialog.Builder(SingleSyncActivity.this)
                                .setTitle(null)
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SingleSyncActivity.this.onSynthesizePause();
                                        SynthesizerManage.instance(SingleSyncActivity.this).cancel();
                                        resetPlaybackState();
                                    }
                                }).show();
                    } else {
                        showRemainingCharsDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    public void onSynthesizeFailed(String message) {
        // Unlike onSynthesizeEnd, this only stops pending messages and hides the dialog;
        // playStarted and the button label stay as they are.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        handler.removeMessages(MSG_SHOW_LOADING);
        handler.removeMessages(MSG_PLAY_STARTED);
        handler.removeMessages(MSG_PLAY_FINISHED);
        if (loadingDialog != null) {
            loadingDialog.hideDialog();
        }
    }

    @Override
    public void onSynthesizeCombine(int state) {
    }

    /**
     * Strips pause tokens from both ends of trackInfo.voiceId and totals their seconds. With
     * durations [1, 0.5, 2] and voiceId "[1s][0.5s]hi[2s]", the front loop strips "[1s]" and
     * "[0.5s]" (1.5 s), then the back loop strips "[2s]" (2 s), leaving "hi".
     */
    private void parseMarkers() {
        List<String> durations = new ArrayList<>();
        Matcher matcher = app.prefs.StringUtil.matchBracketSeconds(trackInfo.voiceId);
        while (matcher.find()) {
            durations.add(matcher.group(1));
        }

        String trimmedText = trackInfo.voiceId;
        leadingSeconds = 0f;
        trailingSeconds = 0f;

        // The front loop walks the durations in text order and stops at the first one that is not
        // the current prefix, so pauses in the middle are kept.
        for (int i = 0; i < durations.size(); i++) {
            String marker = "[" + durations.get(i) + "s]";
            if (trimmedText.startsWith(marker)) {
                trimmedText = trimmedText.substring(marker.length());
                leadingSeconds = (leadingSeconds + Float.parseFloat(durations.get(i)));
            } else {
                break;
            }
        }

        // The back loop walks the durations from the last one and stops at the first one that is
        // not the current suffix.
        for (int i = durations.size() - 1; i > -1; i--) {
            String marker = "[" + durations.get(i) + "s]";
            if (trimmedText.endsWith(marker)) {
                // A token is "[" plus the duration plus "s]", so 3 extra characters are cut with
                // it; "[2s]" removes 4.
                trimmedText = trimmedText.substring(
                        0,
                        trimmedText.length() - (durations.get(i).length() + 3));
                trailingSeconds = (trailingSeconds + Float.parseFloat(durations.get(i)));
            } else {
                break;
            }
        }
        trackInfo.voiceId = trimmedText;
    }


    /**
     * Returns 0 when the text may be synthesized and 1 when it is blocked. Short texts, voices
     * whose flag bit is clear, unknown voices, failed calls and any exception all give 0.
     */
    private int checkTextAllowed(String text) throws Exception {


        int txtCheckSize = RemoteConfig.getInstance().getTextCheckSize();
        if (text.length() < txtCheckSize) {
            return 0;
        }

        // A text containing the last blocked text is refused at once without another network call.
        if (!StringUtil.isEmptyText(matchedWord)
                && text.contains(matchedWord)) {
            return 1;
        }

        int txtCheckFlag = RemoteConfig.getInstance().getTextCheckFlag();

        String voicePersonId = UserSettings.getInstance().getVoicePersonId();
        // Each voice prefix has its own bit in the config flag, from bit 0 for "bd_" to bit 6 for
        // "als_"; a clear bit skips moderation.
        if (voicePersonId.contains("bd_")) {
            if ((txtCheckFlag & 1) == 0) return 0;
        } else if (voicePersonId.contains("xzs_")) {
            if ((txtCheckFlag & (1 << 2)) == 0) return 0;
        } else if (voicePersonId.contains("al_")) {
            if ((txtCheckFlag & (1 << 3)) == 0) return 0;
        } else if (voicePersonId.contains("als_")) {
            if ((txtCheckFlag & (1 << 6)) == 0) return 0;
        } else if (voicePersonId.contains("tx_")) {
            if ((txtCheckFlag & (1 << 1)) == 0) return 0;
        } else if (voicePersonId.contains("soft_")) {
            if ((txtCheckFlag & (1 << 4)) == 0) return 0;
        } else if (voicePersonId.contains("sbc_")) {
            if ((txtCheckFlag & (1 << 5)) == 0) return 0;
        } else {
            return 0;
        }

        // Only a random half of an over-long text is sent for checking
        String checkText = text;
        // For an 11-character text, midIndex is 5, so either the first 5 or the last 6 characters
        // are checked.
        if (text.length() > txtCheckSize) {
            Random random = new Random();
            int randNum = random.nextInt(2);
            int end = text.length();
            int midIndex =end / 2;
            if (randNum == 0) {
                checkText = text.substring(0, midIndex);
            } else {
                checkText = text.substring(midIndex, end);
            }
        }

        // At most 5000 characters are sent per check.
        if (checkText.length() > 5000) {
            checkText = checkText.substring(0, 5000);
        }

        // 地域ID，固定值。
        String regionId = "cn-shanghai";
        // 请替换成您在阿里云AccessKey控制台中获取的AccessKey ID。
        String accessKeyId = "YOUR_ACCESS_KEY_ID";
        // 请替换成您从阿里云AccessKey控制台中获取的AccessKey Secret。
        String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

        // The client targets the Green text scan endpoint for this region, using the host from the
        // system property when it is set.
        DefaultProfile profile = DefaultProfile.getProfile(regionId, accessKeyId, accessKeySecret);
        // The system property fishes.backend, when set, is the moderation host (as in ApiConfig).
        DefaultProfile.addEndpoint(regionId, regionId, "Green", System.getProperty("fishes.backend", "green." + regionId + ".aliyuncs.com").replaceFirst("^https?://", ""));
        // Android's own org.apache.http classes clash with the SDK's default Apache client (NoSuchFieldError
        // in its SSL factory); the SDK's HttpURLConnection client is used.
        profile.getHttpClientConfig().setClientType(HttpClientType.Compatible);
        IAcsClient client = new DefaultAcsClient(profile);

        TextScanRequest textScanRequest = new TextScanRequest();
        textScanRequest.setAcceptFormat(FormatType.JSON); // 指定api返回格式
        textScanRequest.setHttpContentType(FormatType.JSON);
        textScanRequest.setMethod(MethodType.POST); // 指定请求方法
        textScanRequest.setEncoding("UTF-8");
        textScanRequest.setRegionId(regionId);

        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        Map<String, Object> task1 = new LinkedHashMap<String, Object>();
        // A fresh UUID identifies this single task in the request.
        task1.put("dataId", UUID.randomUUID().toString());
        // Pause tokens, all brackets and line breaks are removed so only the spoken words are
        // checked.
        task1.put("content", checkText.replaceAll("\\[0.5s]", "")
                .replaceAll("\\[1s]", "")
                .replaceAll("\\[", "")
                .replaceAll("]", "")
                .replaceAll("\n", "")
                .replaceAll("\r", "")
                .trim());

        tasks.add(task1);
        JSONObject data = new JSONObject();

        /**
         * 检测场景，文本垃圾检测传递：antispam
         **/
        data.put("scenes", Arrays.asList("antispam"));
        // One task is sent with the antispam scene.
        data.put("tasks", tasks);

        String jsonStr = data.toJSONString();
        textScanRequest.setHttpContent(jsonStr.getBytes("UTF-8"), "UTF-8", FormatType.JSON);

        // 请务必设置超时时间
        textScanRequest.setConnectTimeout(3000);
        textScanRequest.setReadTimeout(6000);

        try {
            // A non-success HTTP response or a non-200 code is treated the same as allowed.
            HttpResponse httpResponse = client.doAction(textScanRequest);

            if(httpResponse.isSuccess()){
                JSONObject scrResponse = JSON.parseObject(new String(httpResponse.getHttpContent(), "UTF-8"));
                if (200 == scrResponse.getInteger("code")) {
                    JSONArray taskResults = scrResponse.getJSONArray("data");
                    for (Object taskResult : taskResults) {
                        if(200 == ((JSONObject)taskResult).getInteger("code")){
                            JSONArray sceneResults = ((JSONObject)taskResult).getJSONArray("results");
                            for (Object sceneResult : sceneResults) {
                                String suggestion = ((JSONObject)sceneResult).getString("suggestion");
                                String label = ((JSONObject)sceneResult).getString("label");
                                // An empty textCheck config disables blocking entirely, even for a
                                // block suggestion.
                                String textCheck = RemoteConfig.getInstance().getTextCheck();
                                if (StringUtil.isEmptyText(textCheck)) {
                                    return 0;
                                }
                                String[] textCheckArr = textCheck.split("\\|");

                                // A block suggestion counts only when its label contains one of
                                // the "|"-separated words from textCheck; the first block result
                                // decides, whether it matches or not.
                                if ("block".equals(suggestion)) {
                                    for (String s : textCheckArr) {
                                        if (label.contains(s)) {
                                            // The whole text, not only the checked half, is
                                            // cached, so later texts containing it are refused
                                            // locally.
                                            matchedWord = text;
                                            return 1;
                                        }
                                    }
                                    return 0;
                                }
                            }
                        }
                    }
                } else{
                    return 0;
                }
            } else{
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // Reached when no scene result returned a block suggestion.
        return 0;
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
