/*
 * Runs a voice-translation screen: the user records speech in a source language, and a recognizer
 * callback returns interim text and then a final source/target pair, which is added to a
 * selectable list. startRecording captures the chosen languages, a sequence number and an
 * account-derived session key into the callback. Results are posted back through uiHandler and
 * dropped if they are stale. A progress tick on the same handler ends recording when the ring
 * fills, and a 5-second timeout resets the screen if the final result never arrives. An edit mode
 * swaps the record bar for delete and copy actions over the selected entries.
 */
package com.galdarex.fishes.ui.tools;

import app.prefs.AudioTimeUtils;
import app.prefs.ChannelConfig;
import app.prefs.ToastUtil;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.baidu.translate.asr.AsrEventListener;
import com.baidu.translate.asr.recognizer.BaseRecognizer;
import com.baidu.translate.asr.recognizer.RecognizeParams;
import com.baidu.translate.asr.recognizer.RecognizerRegistry;
import com.baidu.translate.asr.recognition.Language;
import com.baidu.translate.asr.recognition.RecognitionRecord;
import com.my.widget.CircleProgress;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.TranslateInfo;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.ui.adapter.LanguageAdapter;
import com.galdarex.fishes.ui.adapter.TranslateAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TranslateActivity extends BaseActivity {

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String API_KEY = "YOUR_SECRET_KEY";
    private static final int[] GRADIENT_COLORS = new int[]{
        0,
        0};
    private static final int REQUEST_PERMISSIONS = 2014;
    private static final int MSG_PROGRESS_TICK = 1;
    private static final int MSG_NOTIFY_LIST = 2;
    /**
     * Static, so it is shared by every instance of this screen; it holds the session that last
     * called start, and stop and cancel do nothing on any other session.
     */
    private static Object activeSession;

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    @BindView(R.id.m_from_spinner)
    Spinner fromSpinner;//源语言下拉框

    @BindView(R.id.m_edit_ll)
    LinearLayout mEditLl;//编辑编辑框

    @BindView(R.id.m_right_tv)
    TextView mRightTv;//编辑

    @BindView(R.id.m_del_tv)
    TextView mDelTv;//删除

    @BindView(R.id.m_copy_tv)
    TextView mCopyTv;//复制

    @BindView(R.id.m_to_spinner)
    Spinner toSpinner;//目标语言下拉框

    @BindView(R.id.m_translate_lv)
    ListView mTranslateLv;//翻译内容信息列表

    @BindView(R.id.m_recognition_ll)
    LinearLayout mRecognitionLl;//录音识别符号信息框

    @BindView(R.id.m_recognition_tv)
    TextView mRecognitionTv;//录音信息文字

    @BindView(R.id.progress)
    CircleProgress circleProgress;

    @BindView(R.id.m_record_ll)
    RelativeLayout mRecordLl;

    @BindView(R.id.m_record_iv)
    ImageView mRecordIv;//开始录音

    @BindView(R.id.empty_layout)
    LinearLayout mEmptyLl;//未翻译时显示的空布局

    LanguageAdapter fromAdapter, toAdapter;

    private TranslateAdapter translateAdapter;

    private BaseRecognizer recognitionEngine;

    private RecognizeParams recognitionParams;

    /**
     * Stays null until initSpeechSession runs, which initView does at its end.
     */
    private SpeechSession speechSession;

    private Language fromLanguage = Language.Chinese;

    private Language toLanguage = Language.English;

    private int progress = 0;

    private List<TranslateInfo> translateRecords = new ArrayList<>();

    /**
     * True from startRecording until stopRecording or resetUiState; the progress ticks and interim
     * text only act while it is set.
     */
    private Boolean recording = false;

    private boolean destroyed;

    /**
     * Set after stop has been asked for and before the final result arrives; while it is set,
     * record taps and a second start are ignored.
     */
    private boolean waitingStop;

    /**
     * Generation counter: startRecording and resetRecognition both increment it, so a result
     * posted by an earlier start no longer matches and is dropped in handleRecognitionResult.
     */
    private long requestSeq;

    /**
     * Snapshot of buildSessionKey taken at start; a final result is accepted only if the key still
     * matches.
     */
    private String sessionKey;

    private AsrEventListener recognitionCallback = (state, record) -> {
    };

    /**
     * Held in a field so the same Runnable instance can be removed again by resetUiState.
     */
    private final Runnable stopTimeoutTask = this::onStopTimeout;

    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_PROGRESS_TICK:
                    if (!recording || destroyed) {
                        break;
                    }

                    // Each tick adds 2, capped at 100. The first tick runs at once (progress 2),
                    // then one follows every 1000 ms, so the 50th tick reaches 100 about 49 s
                    // after the start.
                    progress = Math.min(100, progress + 2);
                    circleProgress.setValue(progress);

                    if (progress >= 100) {
                        //进度满后结束录音
                        stopRecording();
                        //完成录音通知后移除消息
                        uiHandler.removeMessages(MSG_PROGRESS_TICK);
                    } else {
                        //当未达到100，就往下走
                        uiHandler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 1000);
                    }
                    break;
                case MSG_NOTIFY_LIST:
                    // Pushes the current list to the adapter; the delete path sends this message
                    // after removing entries.
                    translateAdapter.setTranslations(translateRecords);
                    translateAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    private void checkPermissions() {
        // On API 23 and above, the session is set up only after the runtime permission request
        // with REQUEST_PERMISSIONS; below that it is initialized at once.
        if (Build.VERSION.SDK_INT >= 23) { //Android 6.0
            String[]permissions = {"android.permission.RECORD_AUDIO",
                "android.permission.MANAGE_EXTERNAL_STORAGE"};
            requestPermissions(permissions,REQUEST_PERMISSIONS);
        } else {
            initSpeechSession();
        }
    }

    private void resetRecognition() {
        // Bumped before cancelling, so a result already posted by the cancelled run fails the seq
        // check.
        requestSeq++;
        if (speechSession != null) {
            try {
                speechSession.cancel();
            } catch (Exception ignored) {
            }
        }
        // The UI reset is skipped while the bound views are still null.
        if (circleProgress != null) {
            resetUiState();
        }
    }

    //初始化语音识别配置
    private void initSpeechSession() {
        // Builds the parameters once; start fills in the remaining fields on every run.
        recognitionParams = new RecognizeParams();
        recognitionParams.appId = APP_ID;
        recognitionParams.language = API_KEY;
        speechSession = new SpeechSession() {
            @Override
            public void start(Language sourceLanguage, Language targetLanguage,
                              AsrEventListener listener) {
                // The engine is created lazily on the first start and reused until release sets it
                // back to null.
                if (recognitionEngine == null) {
                    recognitionEngine = RecognizerRegistry.getRecognizer(getApplicationContext(), recognitionParams);
                }
                // Marks this session as the active one; stop and cancel check against it.
                activeSession = this;
                recognitionParams.vadEnabled = true;
                recognitionParams.ttsEnabled = true;
                recognitionParams.mode = 0;
                recognitionParams.soundStart = R.raw.bdspeech_recognition_start;
                // The parameters and the listener are applied again on each start, so a new
                // callback replaces the one from the previous run.
                recognitionEngine.setParams(recognitionParams);
                recognitionEngine.setCallback(listener);
                recognitionEngine.start(sourceLanguage.getCode(), targetLanguage.getCode());
            }

            @Override
            public void stop() {
                if (activeSession != this) {
                    return;
                }
                //开始对录音的内容进行识别
                if (recognitionEngine != null) {
                    recognitionEngine.stop();
                }
            }

            @Override
            public void cancel() {
                if (activeSession != this) {
                    return;
                }
                // Each engine call has its own try so a failure in one still lets the others run,
                // and the finally always clears activeSession.
                try {
                    if (recognitionEngine != null) {
                        try {
                            recognitionEngine.setCallback(null);
                        } catch (Exception ignored) {
                        }
                        try {
                            recognitionEngine.cancel();
                        } catch (Exception ignored) {
                        }
                        try {
                            recognitionEngine.release();
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    activeSession = null;
                }
            }

            @Override
            public void release() {
                try {
                    // Cancels first, then drops the engine, so the next start builds a new one.
                    cancel();
                } finally {
                    recognitionEngine = null;
                }
            }
        };
    }

    //退出编辑模式
    private void exitEditMode() {
        mRightTv.setText(R.string.编辑);
        mDelTv.setText(R.string.删除_0);
        translateAdapter.setChoiceMode(false);
        // Clears every selection flag. This method does not notify the adapter; each caller
        // refreshes the list afterwards.
        for (TranslateInfo item : translateRecords) {
            item.isSelect = false;
        }
        mRecordLl.setVisibility(View.VISIBLE);
        mEditLl.setVisibility(View.GONE);
    }

    @OnClick({R.id.m_back_iv, R.id.m_right_tv, R.id.m_del_tv, R.id.m_record_iv, R.id.m_copy_tv})
    public void OnClick(View v) {
        int id = v.getId();
        // Resets before finishing so no pending result or tick reaches the closing screen.
        if (id == R.id.m_back_iv) {
            resetRecognition();
            finish();
        } else if (id == R.id.m_right_tv) {
            if (translateAdapter.getChoiceMode()) {
                translateAdapter.setChoiceMode(false);
                exitEditMode();//退出编辑模式
            } else {
                translateAdapter.setChoiceMode(true);
                mRightTv.setText(R.string.cancel);
                mRecordLl.setVisibility(View.GONE);
                mEditLl.setVisibility(View.VISIBLE);
            }
            translateAdapter.notifyDataSetChanged();
        } else if (id == R.id.m_record_iv) {
            //如果recording正在录制的话，则通知点击录制停止按钮后，切换成开始录音
            if (recording) {
                stopRecording();
                return;
            }

            if (waitingStop) {
                return;
            }

            if (VipGate.requireVip(this)) {
                return;
            }

			// The message and permission lists are built in step, so each message sits at the same
			// index as the permission it explains.
			if (!(PermissionUtil.hasPermission(this,"android.permission.MANAGE_EXTERNAL_STORAGE"))||
				!(PermissionUtil.hasPermission(this,"android.permission.RECORD_AUDIO"))){
				ArrayList<String> msgList = new ArrayList<>();
				ArrayList<String> permissionList = new ArrayList<>();
				if (!(PermissionUtil.hasPermission(this,"android.permission.MANAGE_EXTERNAL_STORAGE"))){
					msgList.add("存储权限用于保存录音数据，请同意授予权限!");
					permissionList.add("android.permission.MANAGE_EXTERNAL_STORAGE");
				}

				if (!(PermissionUtil.hasPermission(this,"android.permission.RECORD_AUDIO"))){
					msgList.add("录音权限用于麦克风记录声音，请同意授予权限!");
					permissionList.add("android.permission.RECORD_AUDIO");
				}
				CommonUtils.startPermissionActivity(this,msgList,permissionList);
			}
			else{
				if (!AccountSession.getInstance().isLoggedIn()) {
					CommonUtils.goToLogin(this);
					return;
				}

				if (fromLanguage.equals(toLanguage)) {
					ToastUtil.showToast(this, getString(R.string.翻译语种选择异常));
					return;
				}
				if (ChargeCache.getInstance().checkAvailability()) {
					startRecording();
				} else {
					// Within 500 ms of the last tap, no second dialog is opened.
					if (!CommonUtils.isDoubleClick(500)) {
						new DeprecatedDialog(this).show();
					}
				}
			}

        } else if (id == R.id.m_del_tv) {
            //进行条目删除
            for (int i = 0; i < translateRecords.size(); i++) {
                if (translateRecords.get(i).isSelect) {
                    translateRecords.remove(i);
                    // Steps back after a removal because the next entry has shifted into index i;
                    // with [A selected, B selected], removing A at i=0 moves B to 0, and i returns
                    // to 0 to check it.
                    --i;
                }
            }
            //完成删除后，就发送更新消息通知
            uiHandler.sendEmptyMessage(MSG_NOTIFY_LIST);
            exitEditMode();
        } else if (id == R.id.m_copy_tv) {
            if (translateRecords.size() == 0) {
                ToastUtil.showToast(this, "还未开始进行录音翻译哦~");
							  return;
            }
            // Selected pairs are joined with no separator between entries; if none is selected, an
            // empty string is copied.
            String mContent = "";
            for (TranslateInfo item : translateRecords) {
                if (item.isSelect) {
                    mContent += item.fromTxt + "\n" + item.toTxt;
                }
            }
            ClipboardHelper.getInstance().copyToClipboard(this, mContent);
            exitEditMode();//退出编辑模式
            translateAdapter.notifyDataSetChanged();
        }
    }

    @OnItemClick(R.id.m_translate_lv)
    public void OnItemClick(int position) {
        // A tap toggles the selection only in choice mode, but the delete count is recounted and
        // relabelled on every tap.
        if (translateAdapter.getChoiceMode()) {
            //真取反代表已经选中了那个条目，假取反代表已经取消选中
            translateRecords.get(position).isSelect = !translateRecords.get(position).isSelect;
            translateAdapter.notifyDataSetChanged();
        }
        int num = 0;
        for (TranslateInfo item : translateRecords) {
            if (item.isSelect) {
                num++;
            }
        }
        mDelTv.setText(getString(R.string.删除) + "(" + num + "）");
    }

    @Override
    protected void initView() {
        mTitleTv.setText(R.string.语音翻译);
        mRightTv.setText(R.string.编辑);
        mRightTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        CommonUtils.setStatusBarPadding(this, mRootLl);
        //设置源语言
        fromAdapter = new LanguageAdapter(this);
        fromAdapter.setLanguages(Language.getBasicLanguages());
        fromSpinner.setAdapter(fromAdapter);
        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A language change during recording or while waiting for the stop cancels the
                // run, so a result never pairs with languages other than the ones chosen.
                if (recording || waitingStop) {
                    resetRecognition();
                }
                fromLanguage = fromAdapter.getItem(position);
                // Stores the index so the next launch restores the same choice.
                ChannelConfig.put(TranslateActivity.this, "fromIndex", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Defaults to index 0 for the source and, below, index 1 for the target. The field is set
        // straight away rather than waiting for the selection listener to fire.
        int fromIndex = (int) ChannelConfig.get(this, "fromIndex", 0);//解析选中第几条item
        fromSpinner.setSelection(fromIndex);
        fromLanguage = fromAdapter.getItem(fromIndex);

        toAdapter = new LanguageAdapter(this);
        // The target list comes from getExtendedLanguages, which can differ from the basic list
        // used for the source.
        toAdapter.setLanguages(Language.getExtendedLanguages());
        toSpinner.setAdapter(toAdapter);
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (recording || waitingStop) {
                    resetRecognition();
                }
                toLanguage = toAdapter.getItem(position);
                ChannelConfig.put(TranslateActivity.this, "toIndex", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int toIndex = (int) ChannelConfig.get(this, "toIndex", 1);
        toSpinner.setSelection(toIndex);
        toLanguage = toAdapter.getItem(toIndex);

        translateAdapter = new TranslateAdapter(this);
        mTranslateLv.setAdapter(translateAdapter);
        mTranslateLv.setEmptyView(mEmptyLl);
        circleProgress.setGradientColors(GRADIENT_COLORS);
        circleProgress.setValue(0);
        initSpeechSession();
    }

    private void onStopTimeout() {
        // Acts only if the final result has not already cleared waitingStop; otherwise the stop
        // finished in time.
        if (waitingStop) {
            resetRecognition();
        }
    }

    private void resetUiState() {
        recording = false;
        waitingStop = false;
        // Stops both the progress ticks and the pending stop timeout, so neither fires after a
        // reset.
        uiHandler.removeMessages(MSG_PROGRESS_TICK);
        uiHandler.removeCallbacks(stopTimeoutTask);
        circleProgress.setVisibility(View.GONE);
        mRecognitionLl.setVisibility(View.GONE);
        circleProgress.reset();
        progress = 0;
        mRightTv.setClickable(true);
        mRecordIv.setEnabled(true);
        fromSpinner.setEnabled(true);
        toSpinner.setEnabled(true);
    }

    private void postRecognitionResult(long seq, boolean[] done, Language from, Language to,
                                       int state, RecognitionRecord record) {
        // The recognizer may call back on any thread; posting moves the work to the thread that
        // created uiHandler, where the views and shared fields are touched.
        uiHandler.post(() -> handleRecognitionResult(seq, done, state, record, from, to));
    }

    private void handleRecognitionResult(long seq, boolean[] done, int state,
                                         RecognitionRecord record, Language from, Language to) {
        // Drops the result if the screen is gone, a newer run has started (seq mismatch), or this
        // run's final result was already handled.
        if (destroyed || isFinishing() || isDestroyed() || seq != requestSeq || done[0]) {
            return;
        }
        // If the user, guest, session or token has changed since start, the result is discarded
        // and recognition cancelled.
        if (!buildSessionKey().equals(sessionKey)) {
            resetRecognition();
            return;
        }

        //state为1时是识别中的中间结果，为0时识别结束
        if (state == 1 && record != null) {
            // Interim text is shown only while recording; after stop is tapped, recording is false
            // and later interim updates are ignored.
            if (recording) {
                mRecognitionTv.setText(record.getSrcText());
            }
        } else if (state == 0) {
            // Marked done before anything else, so a repeated final callback for the same run is
            // ignored.
            done[0] = true;
            // Clears waitingStop and removes the stop timeout, re-enabling the record button.
            resetUiState();
            try {
                speechSession.stop();
            } catch (Exception ignored) {
            }
            // Only a record whose getErrorCode() is 0 is turned into a list entry; anything else,
            // including a null record, is shown as no speech detected.
            if (record != null && record.getErrorCode() == 0) {
                //录音后得到录音翻译后的，语种切换后的记录信息
                TranslateInfo info = new TranslateInfo();
                // Uses the languages captured at start, not the spinners' current values.
                info.fromLgAbbr = from.getCode();
                info.fromLgName = from.getDisplayName();
                info.toLgAbbr = to.getCode();
                info.toLgName = to.getDisplayName();
                info.creatTime = AudioTimeUtils.getNowDateTime();
                info.fromTxt = record.getSrcText();
                info.toTxt = record.getDstText();
                //将结果加入翻译列表
                translateRecords.add(info);
                translateAdapter.setTranslations(translateRecords);
                translateAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(this, getString(R.string.未检测到语音));
            }
        }
    }

    private void startRecording() {
        // Refuses to start while a run is active or still stopping, or after destroy.
        if (destroyed || recording || waitingStop) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Increments and captures the sequence number, then snapshots the session key, so this
        // run's callbacks can be told apart from any other run's.
        final long seq = ++requestSeq;
        sessionKey = buildSessionKey();
        //设置翻译前语言后翻译的语言
        final Language from = fromLanguage;
        final Language to = toLanguage;
        // One-element array so the lambda and handleRecognitionResult share a mutable done flag
        // for this run only.
        final boolean[] done = new boolean[]{false};
        recognitionCallback = (state, record) -> postRecognitionResult(seq, done, from, to, state, record);
        recording = true;
        // Editing and language changes are locked while recording; resetUiState unlocks them.
        mRightTv.setClickable(false);
        fromSpinner.setEnabled(false);
        toSpinner.setEnabled(false);
        circleProgress.reset();
        progress = 0;
        circleProgress.setVisibility(View.VISIBLE);//显示进度
        mRecognitionTv.setText("");//清空识别文字
        mRecognitionLl.setVisibility(View.VISIBLE);
        // Starts the tick chain; each tick schedules the next until the ring is full or recording
        // ends.
        uiHandler.sendEmptyMessage(MSG_PROGRESS_TICK);//更新进度
        try {
            speechSession.start(from, to, recognitionCallback);
        } catch (Exception e) {
            // A failed start undoes the UI changes made above and invalidates this run's sequence
            // number.
            resetRecognition();
            showToast("翻译启动失败，请重试");
        }
    }

    private String buildSessionKey() {
        // Joins the account identifiers and the stored access token with newlines; a token that is
        // absent counts as an empty string.
        return AccountSession.userId + "\n"
            + AccountSession.getInstance().guestId + "\n"
            + AccountSession.sessionId + "\n"
            + ChannelConfig.get(this, "access_token", "");
    }

    //结束录音操作
    private void stopRecording() {
        if (!recording || destroyed) {
            return;
        }
        // resetUiState clears waitingStop, so the flag and the disabled record button must be set
        // after it, not before.
        resetUiState();
        waitingStop = true;
        mRecordIv.setEnabled(false);
        mRightTv.setClickable(false);
        // If no final result arrives within 5000 ms, onStopTimeout resets everything.
        uiHandler.postDelayed(stopTimeoutTask, 5000);
        try {
            speechSession.stop();
        } catch (Exception e) {
            resetRecognition();
            showToast("翻译结束失败，请重试");
        }
    }

    @Override
    protected void onDestroy() {
        // Set first so that any handler message or posted result that runs during teardown returns
        // early.
        destroyed = true;
        resetRecognition();
        if (speechSession != null) {
            try {
                speechSession.release();
            } catch (Exception ignored) {
            }
        }
        // Clears every remaining tick, posted result and timeout on uiHandler.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        //当页面退去后，就立即停止识别录音后不在继续进行识别
        resetRecognition();
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_translate;
    }

    /**
     * Abstraction over the recognizer that this screen drives: start begins a run with a callback,
     * stop asks for the final result, cancel abandons it, and release also drops the engine.
     */
    public interface SpeechSession {
        void start(Language from, Language to, AsrEventListener callback);

        void stop();

        void cancel();

        void release();
    }
}
