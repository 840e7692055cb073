/*
 * Records speech through a RecordTranslateManager and shows the recognized text, a character count
 * and an elapsed-time chronometer. A record-button click passes the checks in onViewClicked.
 * toggleRecording then disables the button, sets waitingForStart or stopping and posts a timeout
 * Runnable on handler. The recognizer callbacks clear those flags, run the chronometer and end in
 * resetRecordingUi, where the timeouts also end up. mSuspensionTime carries recorded time across
 * stop and start, and mPreText keeps earlier text in front of new results. Going back, pausing or
 * opening the language dialog resets the session, and exit offers to copy any text.
 */
package com.galdarex.fishes.ui.tools;

import android.Manifest;

import app.prefs.ChannelConfig;
import text.util.chars.StringUtil;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.my.widget.GradientView;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.audio.callback.PathCallback;
import com.galdarex.fishes.audio.callback.StringResultListener;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.dialog.LanguageDialog;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.RecordTranslateManager;
import com.tencent.aai.model.AudioRecognizeRequest;

import java.util.ArrayList;

public class RttActivity extends BaseActivity implements Chronometer.OnChronometerTickListener, PathCallback {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_tip_tv)
    TextView mTipTv;
    @BindView(R.id.m_speak_tv)
    TextView mSpeakTv;
    @BindView(R.id.m_num_tv)
    GradientView mNumTv;
    @BindView(R.id.m_time_tv)
    Chronometer mTimeTv;
    @BindView(R.id.m_language_tv)
    TextView mLanguageTv;
    @BindView(R.id.m_record_iv)
    ImageView mRecordIv;

    /**
     * Sum of all finished recording segments in milliseconds; onStartRecord subtracts it from the
     * chronometer base so the shown time continues instead of restarting at zero.
     */
    private long mSuspensionTime = 0;           // 暂停前已录制的累计时长
    private long mStartRecordingTime = 0;       // 开始录音时的系统时间
    boolean mRecording = false;                 // 是否开始了录制
    /**
     * Text shown before the current session started; onResult displays it followed by the latest
     * result, so each result replaces only this session's part.
     */
    private String mPreText = "";

    private enum RecordState {
        start,
        resume,
        pause
    }

    private RecordState mState;
    String strT;
    String s;

    private RecordTranslateManager mRecognizer;
    private boolean destroyed;                 // Activity 是否已销毁
    private boolean waitingForStart;            // 点击开始后，等待 onStartRecord
    private boolean stopping;                   // 点击结束后，等待 onStopRecord

    /**
     * Runs from stopTimeoutTask and acts only when stopping is still set, meaning neither
     * onComplete nor onError has already reset the screen.
     */
    private void finishPendingStop() {
        if (stopping) {
            mRecognizer.resetSession();
            resetRecordingUi();
        }
    }


    // 复位录音状态，并把按钮切回录制态
    private void resetRecordingUi() {
        // pauseTimer must run while mRecording is still true so the running segment is added to
        // mSuspensionTime before the flag is cleared.
        pauseTimer();
        waitingForStart = false;
        stopping = false;
        // Both timeouts are cancelled so one left from this session cannot later reset a newer
        // one.
        handler.removeCallbacks(startTimeoutTask);
        handler.removeCallbacks(stopTimeoutTask);
        mRecordIv.setEnabled(true);
        mRecordIv.setImageResource(R.mipmap.icon_record_play);
    }


    /**
     * Ignores clicks while the activity is ending or while a start or stop callback is still
     * awaited, so the recognizer never gets two start or two stop calls in a row from here.
     */
    private void toggleRecording() {
        if (!isActive() || waitingForStart || stopping) return;
        if (mRecording) {
            // 先暂停计时 + 禁止按钮，防止重复点击
            pauseTimer();
            stopping = true;
            mRecordIv.setEnabled(false);
            mRecognizer.stopRecording();
            // Same 5000 ms as STOP_TIMEOUT_MS; if neither onComplete nor onError arrives in time,
            // finishPendingStop forces the reset.
            handler.postDelayed(stopTimeoutTask, 5000);
        } else {
            // 记录已有文字作为前缀
            mPreText = mSpeakTv.getText().toString();
            waitingForStart = true;
            mRecordIv.setEnabled(false);
            // Posted before startRecording so that, if starting throws, resetRecordingUi in the
            // catch branch removes it again.
            handler.postDelayed(startTimeoutTask, 10000);
            try {
                mRecognizer.startRecording();
            } catch (Exception e) {
                // 启动异常时自己复位 UI，让按钮重新可用
                mRecognizer.resetSession();
                resetRecordingUi();
                showMessage("录音启动失败，请重试");
            }
        }
    }


    // 10秒内未收到 onStartRecord -> 重置；5秒内未收到 onStopRecord -> 强制重置。
    private static final int STOP_TIMEOUT_MS = 5000;
    /**
     * Held as fields because handler.removeCallbacks matches by instance; a fresh method reference
     * at each call would never be removed.
     */
    private final Runnable startTimeoutTask = this::onStartTimeout;
    private final Runnable stopTimeoutTask = this::finishPendingStop;


    /**
     * Adds the running segment only when mRecording is set, so a second call does not count time
     * twice; e.g. started at 100000 and paused at 107500 adds 7500 ms.
     */
    private void pauseTimer() {
        if (mRecording){
            mSuspensionTime = mSuspensionTime + (SystemClock.elapsedRealtime() - mStartRecordingTime);
        }
        mRecording = false;
        mTimeTv.stop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rtt;
    }


    private int sessionLimit = RemoteConfig.getInstance().getFreeRecordTime();
    boolean active = true;
    /**
     * Resets the session first so no later callback changes the text, then finishes at once when
     * the text is empty or asks whether to copy it.
     */
    private void handleExit() {
        stopRecognition();
        if (StringUtil.isEmptyText(mSpeakTv.getText().toString())){
            //text为空，退出
            finish();
        }else {
            //text不为空，询问是否复制
            showCopyDialog();
        }

    }

    // 10 秒内未收到 onStartRecord：重置让用户重试。
    private void onStartTimeout() {
        // Checked because onStartRecord may have cleared the flag just before this runnable ran.
        if (waitingForStart) {
            mRecognizer.resetSession();
            resetRecordingUi();
            showMessage("录音启动超时，请重试");
        }
    }

    private void showCopyDialog() {
        // Both buttons finish the activity; the positive one copies the whole shown text first.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText(getString(R.string.温馨提示));
        dialog.setMessageText(getString(R.string.是否复制录音转换的文本));
        dialog.setNegative(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setPositive(getString(R.string.yes), 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardHelper.getInstance().copyToClipboard(RttActivity.this, mSpeakTv.getText().toString());
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void initView() {
        mTitleTv.setText(R.string.录音转文字);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        mState = RecordState.start;
        mTimeTv.setOnChronometerTickListener(this);
        // Base set to now so the chronometer reads zero before the first recording.
        mTimeTv.setBase(SystemClock.elapsedRealtime());
        mSpeakTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNumTv.setVisibility(View.VISIBLE);
                // Counts every character of the shown text, including the mPreText prefix.
                mNumTv.setText("字数："+mSpeakTv.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mRecognizer = new RecordTranslateManager();
        // Each callback first checks isActive, so results arriving after finish or destroy touch
        // no views.
        mRecognizer.setCallback(new RecordTranslateManager.RecognitionCallback() {
            @Override
            public void onStartRecord(AudioRecognizeRequest request) {
                // Acts only while a click is pending; a late start after onStartTimeout has reset
                // the screen is ignored.
                if (!isActive() || !waitingForStart) return;
                handler.removeCallbacks(startTimeoutTask);
                waitingForStart = false;
                mRecording = true;
                mRecordIv.setEnabled(true);
                mStartRecordingTime = SystemClock.elapsedRealtime();
                // Backdating the base by mSuspensionTime resumes the count; with 12000 ms already
                // recorded the display starts at 12 seconds.
                mTimeTv.setBase(mStartRecordingTime - mSuspensionTime);

                // Chronometer puts its minutes-and-seconds text in place of %s, so the display
                // gains a fixed leading field.
                mTimeTv.setFormat("00:%s");
                mTimeTv.start();
                mRecordIv.setImageResource(R.mipmap.icon_record_pause);

            }

            @Override
            public void onStopRecord(AudioRecognizeRequest request) {
                // Also reached when the recognizer stops on its own; stopping then blocks
                // toggleRecording until onComplete, onError or the re-armed timeout resets the
                // screen.
                if (!isActive()) return;
                pauseTimer();
                stopping = true;
                handler.removeCallbacks(stopTimeoutTask);
                // Removed first so only one stop timeout is pending at a time.
                handler.postDelayed(stopTimeoutTask, STOP_TIMEOUT_MS);
            }

            @Override
            public void onResult(String text) {
                if (!isActive()) return;
                mTipTv.setVisibility(View.GONE);
                mSpeakTv.setVisibility(View.VISIBLE);
                mSpeakTv.setText(mPreText + text);
            }

            @Override
            public void onError(String message) {
                if (!isActive()) return;
                // Resets flags and button but not mSuspensionTime, so the time recorded so far is
                // kept.
                resetRecordingUi();
                showMessage(message);
            }

            @Override
            public void onComplete() {
                if (!isActive()) return;
                resetRecordingUi();
            }
        });
    }


    @Override
    public void onError(String s) {
        // PathCallback text is passed as message code 1000 so handler updates the views on its own
        // looper thread.
        Message message = new Message();
        message.what = 1000;
        message.obj = s;
        handler.sendMessage(message);
    }

    @Override
    public void onWarning(String s) {

    }


    /**
     * Collects PathCallback strings only; showing it replaces whatever recognizer results mSpeakTv
     * held.
     */
    StringBuilder transcript = new StringBuilder();
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Drops messages once the activity is finishing or destroyed; false is returned in
            // every case.
            if (destroyed || isFinishing() || isDestroyed()) return false;
            if (msg.what == 1000) {
                String text = (String) msg.obj;
                transcript.append(text);
                // Each piece gets a sentence-ending mark after it.
                transcript.append("。");
                mTipTv.setVisibility(View.GONE);
                mSpeakTv.setVisibility(View.VISIBLE);
                mSpeakTv.setText(transcript.toString());
            }
            return false;
        }
    });
    /**
     * Record clicks while recording go straight to toggleRecording to stop; a start must pass, in
     * order, the pending-callback check, VipGate, login, charge availability and both permissions.
     */
    @OnClick({R.id.m_language_ll, R.id.m_back_iv, R.id.m_copy_tv, R.id.m_record_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_record_iv:
                if (mRecording) {
                    toggleRecording();
                    return;
                }
                if (waitingForStart || stopping) return;
                if (VipGate.requireVip(this)) return;
                if (!AccountSession.getInstance().isLoggedIn()) {
                    AskDialog askDialog = new AskDialog(this, getString(R.string.温馨提示), getString(R.string.您尚未登录), getString(R.string.登录), getString(R.string.cancel));
                    askDialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            askDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(RttActivity.this);
                        }
                    });
                    askDialog.show();
                    return;
                }
                if (!ChargeCache.getInstance().checkAvailability()) {
                    // A second click within 500 ms shows no second dialog.
                    if (CommonUtils.isDoubleClick(500)) {
                        return;
                    }
                    DeprecatedDialog deprecatedDialog = new DeprecatedDialog(this);
                    deprecatedDialog.show();
                    return;
                }
                if (!PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                        || !PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    // tips and permissions are filled in step, so each rationale sits at the same
                    // index as its permission.
                    ArrayList<String> tips = new ArrayList<>();
                    ArrayList<String> permissions = new ArrayList<>();
                    if (!PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        tips.add("存储权限用于保存录音数据，请同意授予权限!");
                        permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                    }
                    if (!PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                        tips.add("录音权限用于麦克风记录声音，请同意授予权限!");
                        permissions.add(Manifest.permission.RECORD_AUDIO);
                    }
                    CommonUtils.startPermissionActivity(this, tips, permissions);
                    return;
                }
                toggleRecording();
                break;
            case R.id.m_back_iv:
                handleExit();
                break;

            case R.id.m_language_ll:
                // open dialog
                stopRecognition();
                LanguageDialog dialog = new LanguageDialog(this);
                dialog.setListener(new StringResultListener() {
                    @Override
                    public void onStringResult(String s) {
                        mLanguageTv.setText(s);
                    }
                });
                dialog.show();

                break;

            case R.id.m_copy_tv:
                //copy text
                if (!StringUtil.isEmptyText(mSpeakTv.getText().toString())) {
                    ClipboardHelper.getInstance().copyToClipboard(this, mSpeakTv.getText().toString());
                }else{
                    showMessage("请开始录音");
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    protected void onDestroy() {
        // Set first so isActive and handler reject anything that arrives while the recognizer is
        // being released.
        destroyed = true;
        if (mRecognizer != null) {
            mRecognizer.release();
        }
        if (mTimeTv != null) {
            mTimeTv.stop();
        }
        // Passing null removes every pending timeout and every queued 1000 message.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends any recording session.
        stopRecognition();
        super.onPause();
    }

    private boolean isActive() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    private void stopRecognition() {
        if (mRecognizer != null) mRecognizer.resetSession();
        // The UI reset is skipped after onDestroy and when the views are not bound yet.
        if (!destroyed && mTimeTv != null) resetRecordingUi();
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 1 concerns storage: granted initializes app data, refused saves the
        // refuse_sdcard flag; request 2 saves refuse_record only when audio is refused.
        if (requestCode == 1) {
            if (CommonUtils.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                CommonUtils.initAppData(RttActivity.this);
            } else {
                ChannelConfig.saveFlag(RttActivity.this, "refuse_sdcard", true);
            }
        } else if (requestCode == 2) {
            if (!CommonUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                //标记拒绝了录音权限
                ChannelConfig.saveFlag(RttActivity.this, "refuse_record", true);
            }
        }
    }
}
