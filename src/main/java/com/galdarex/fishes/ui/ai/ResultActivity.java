/*
 * Shows an AI text result in an editable field. The text is either passed in directly or streamed
 * through AiGenerationViewModel from JSON-encoded request parameters. The account ids captured at
 * launch are checked against the current session before any save, copy, rewrite or dubbing action,
 * and the activity closes when they no longer match. Each ViewModel state goes through
 * onResultChanged and refreshUi, which update the text, reasoning, status and button enablement.
 * The flags generating, resultSaved and updatingText decide when back and stop show confirmation
 * dialogs and when a save prompt appears. Text, reasoning and stream flags are kept in the
 * saved-instance bundle across recreation.
 */
package com.galdarex.fishes.ui.ai;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.prefs.CacheStore;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.bl.bizinterface.model.WriteInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.SaveDialog;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

public class ResultActivity extends BaseActivity {
    private String originalText;
    private String resultType;
    private boolean resultSaved;
    private EditText resultEdit;
    private TextView titleText;
    private View progressView;
    private View stopView;
    /**
     * Mirrors the latest state.generating; while true, every result action is blocked and back
     * asks to stop first.
     */
    private boolean generating;
    /**
     * Set only while onResultChanged writes stream text, so the watcher does not treat those
     * writes as user edits.
     */
    private boolean updatingText;
    private SaveDialog saveDialog;
    private AiGenerationViewModel viewModel;
    private String aiOwner;
    private String aiGuest;
    private TextView statusText;
    private TextView reasoningText;
    private TextView errorText;
    /**
     * Error waiting to be shown; kept until handled, so an error that arrives while paused is
     * applied on the next resume.
     */
    private AiTextApi.ApiException lastError;
    /**
     * Captured in onCreate because initView has no bundle parameter.
     */
    private Bundle savedState;
    /**
     * Copied from state.showRetry and used to pick the finished status message.
     */
    private boolean streamComplete;
    /**
     * When true, stream states stop overwriting the edit text, so text restored or edited after
     * the stream ended is kept.
     */
    private boolean streamIdle;
    private boolean resumed;

    /**
     * Non-streaming entry: without stream_params, initView shows the text as a finished result and
     * creates no ViewModel.
     */
    public static void startWithResult(Activity activity, String originalText, String result, String type) {
        activity.startActivity(new Intent(activity, ResultActivity.class)
                .putExtra("txt", originalText)
                .putExtra("result", result)
                .putExtra("type", type));
    }

    /**
     * Params travel as a JSON string, and the current user and guest ids are fixed here for the
     * account checks made later.
     */
    public static void startStreaming(Activity activity, String originalText, Map<String, Object> params, String type) {
        Intent intent = new Intent(activity, ResultActivity.class)
                .putExtra("txt", originalText)
                .putExtra("type", type)
                .putExtra("stream_params", new Gson().toJson(params));
        intent.putExtra("ai_owner", com.galdarex.fishes.api.session.AccountSession.getInstance().userId)
                .putExtra("ai_guest", com.galdarex.fishes.api.session.AccountSession.getInstance().guestId);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));

        originalText = getIntent().getStringExtra("txt");
        if (originalText == null) {
            originalText = "";
        }
        resultType = getIntent().getStringExtra("type");
        aiOwner = getIntent().getStringExtra("ai_owner");
        aiGuest = getIntent().getStringExtra("ai_guest");
        // Results opened through startWithResult carry no owner, so the current session ids are
        // used and the check passes until the account changes.
        if (aiOwner == null) {
            aiOwner = com.galdarex.fishes.api.session.AccountSession.getInstance().userId;
            aiGuest = com.galdarex.fishes.api.session.AccountSession.getInstance().guestId;
        }

        resultEdit = findViewById(R.id.m_result_tv);
        reasoningText = findViewById(R.id.ai_reasoning_text);
        titleText = findViewById(R.id.m_title_tv);
        statusText = findViewById(R.id.ai_stream_status);
        errorText = findViewById(R.id.ai_error);
        progressView = findViewById(R.id.ai_progress);
        stopView = findViewById(R.id.ai_stop);
        TextView saveText = findViewById(R.id.m_right_tv);
        saveText.setText("保存");
        resultSaved = getIntent().getBooleanExtra("KEY", false);
        String result = getIntent().getStringExtra("result");
        if (result == null) {
            result = "";
        }
        // A restored bundle overrides the intent extras; streamIdle is the inverse of the saved
        // stream_running flag.
        if (savedState != null) {
            result = savedState.getString("result_text", result);
            resultSaved = savedState.getBoolean("result_saved", resultSaved);
            streamComplete = savedState.getBoolean("stream_complete", false);
            streamIdle = !savedState.getBoolean("stream_running", false);
        }
        resultEdit.setText(result);
        // Added after the initial setText, so loading the first text does not clear resultSaved;
        // any later user edit does.
        resultEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updatingText) {
                    resultSaved = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);
        findViewById(R.id.m_right_tv).setOnClickListener(this::onSaveClick);
        stopView.setOnClickListener(this::onStopClick);
        findViewById(R.id.ai_reasoning_toggle).setOnClickListener(this::onReasoningToggle);
        findViewById(R.id.m_copy_tv).setOnClickListener(this::onCopyClick);
        findViewById(R.id.m_create_ll).setOnClickListener(this::onRewriteClick);
        findViewById(R.id.m_peiyin_ll).setOnClickListener(this::onPeiyinClick);

        TextView source = findViewById(R.id.ai_original);//改写时显示原文对比
        // The original text is shown for comparison only when the type is "wyc".
        source.setVisibility("wyc".equals(resultType) ? android.view.View.VISIBLE : android.view.View.GONE);
        source.setText("原文\n" + originalText);

        String streamParams = getIntent().getStringExtra("stream_params");
        // Static result: marked complete and rendered without starting any stream.
        if (streamParams == null) {
            streamComplete = true;
            refreshUi();
            return;
        }

        // The ViewModel outlives configuration changes, so an in-flight stream keeps running and
        // reattaches through this observer.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory())
                .get(AiGenerationViewModel.class);
        viewModel.getState().observe(this, this::onResultChanged);
        // A recreated activity whose ViewModel has not started gets its saved text and reasoning
        // back instead of sending the request again.
        if (savedState != null && !viewModel.isStarted()) {
            viewModel.restoreResult(result, savedState.getString("reasoning_text", ""), streamComplete);
            return;
        }
        // Gson reads numbers in a Map<String, Object> as Double, so 3 becomes 3.0. JSON "null"
        // yields null, which is turned into an exception so that it hits the same toast-and-finish
        // path as malformed JSON.
        try {
            Map<String, Object> params = new Gson().fromJson(streamParams,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            if (params == null) {
                throw new IllegalArgumentException();
            }
            viewModel.start(getApplicationContext(), "wyc".equals(resultType), params);
        } catch (RuntimeException e) {
            showToast("生成参数无效，请返回重试");
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_result;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSaveClick(View view) {
        if (!canProceed()) {
            return;
        }
        saveResult();
    }

    private void onCopyClick(View view) {//点击复制按钮，复制文字到粘贴板
        if (!canProceed()) {
            return;
        }
        ClipboardHelper.getInstance().copyToClipboard(this, resultEdit.getText().toString());
    }

    private void onRewriteClick(View v) {//二次创作
        if (!canProceed()) {
            return;
        }
        CacheStore.put(this, "wyc_cache", resultEdit.getText().toString());
        RxBus.get().post("refresh", new TagMessage("ai_wyc"));
        startActivity(new Intent(this, AICreateActivity.class)
                .putExtra("index", 1)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    private void onPeiyinClick(View v) {//跳转到配音界面
        if (!canProceed()) {
            return;
        }
        CacheStore.put(this, "cache", resultEdit.getText().toString());
        TagMessage tag = new TagMessage("home_index");
        tag.total = 0;
        RxBus.get().post("refresh", tag);
        RxBus.get().post("refresh", new TagMessage("txtInput"));
        startActivity(new Intent(this, HomeActivity.class)
                .putExtra("index", 0)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * The account check runs first and closes the screen on mismatch. Otherwise an action proceeds
     * only when no stream is running and the text is non-empty; an empty field returns false
     * silently.
     */
    private boolean canProceed() {
        if (!isAccountValid()) {
            showToast("账号已变化，请返回重新打开");
            finish();
            return false;
        }
        return !generating && resultEdit.length() > 0;
    }

    private boolean isAccountValid() {
        AccountSession store = AccountSession.getInstance();
        // Compares the ids fixed at launch with the session's current ids.
        return VipInfo.verifySignature(aiOwner, aiGuest, store.userId, store.guestId);
    }

    /**
     * Rechecked here because the back dialog also calls this without going through onSaveClick.
     */
    private void saveResult() {
        if (!canProceed()) {
            return;
        }
        if (resultSaved) {
            showToast("作品已保存");
            return;
        }
        // Without the storage permission this only starts the permission flow, so the user has to
        // tap save again afterwards.
        if (!PermissionUtil.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ArrayList<String> content = new ArrayList<>();
            content.add("存储权限用于保存创作作品，请同意授予权限");
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            CommonUtils.startPermissionActivity(this, content, permissions);
            return;
        }
        WriteInfo info = new WriteInfo();
        info.question = originalText;
        info.answer = resultEdit.getText().toString();
        // Rewrites are saved as type 2 and other results as type 1.
        info.type = "wyc".equals(resultType) ? 2 : 1;
        saveDialog = new SaveDialog(this);
        saveDialog.setWriteInfo(info);
        // Every callback marks the result saved, whatever code it passes.
        saveDialog.setCallback(result -> markSaved(result));
        saveDialog.show();
    }

    private void markSaved(int result) {
        resultSaved = true;
    }

    private void onStopClick(View view) {
        confirmStopGeneration();
    }

    /**
     * A running stream must be confirmed stopped first. Leaving without a prompt happens when the
     * text is already saved, empty, or belongs to a changed account.
     */
    @Override
    public void onBackPressed() {
        if (generating) {
            confirmStopGeneration();
            return;
        }
        if (resultSaved || resultEdit.length() == 0 || !isAccountValid()) {
            finish();
            return;
        }
        CommonUtils.showTipDialog(this, "是否保存创作结果？", "直接返回", "保存", this::onBackDialogResult);
    }

    private void confirmStopGeneration() {
        if (!generating) {
            return;
        }
        CommonUtils.showTipDialog(this, "文案正在生成，是否停止并返回？",
                "继续生成", "停止并返回", this::onStopConfirmResult);
    }

    /**
     * Only result 1 cancels the stream and closes; any other value leaves generation running.
     */
    private void onStopConfirmResult(int result) {
        if (result == 1) {
            viewModel.cancel();
            finish();
        }
    }

    /**
     * Choosing save may open the permission flow and keep the activity open. Any result other than
     * 1 leaves without saving.
     */
    private void onBackDialogResult(int result) {
        if (result == 1) {
            saveResult();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so it is already set if initView runs during the base
        // onCreate.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Posted so the error runs on the UI thread after resume finishes; this shows errors that
        // arrived while paused.
        resultEdit.post(this::applyStreamError);
    }

    @Override
    protected void onDestroy() {
        // Closes an open save dialog so it does not outlive the activity window.
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("result_text", resultEdit.getText().toString());
        outState.putString("reasoning_text", reasoningText.getText().toString());
        outState.putBoolean("result_saved", resultSaved);
        outState.putBoolean("stream_complete", streamComplete);
        super.onSaveInstanceState(outState);
        // Written after the super call but still in the same bundle; initView reads it back as
        // streamIdle.
        outState.putBoolean("stream_running", generating);
    }

    private void onResultChanged(AiGenerationViewModel.StreamState state) {
        // Ignores states that arrive after the screen started closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        generating = state.generating;
        updatingText = true;
        // For example, after restoring with stream_running false, streamIdle is true, so a
        // non-generating state leaves the restored text alone. The equality check skips a setText
        // that would reset the cursor.
        if (!streamIdle || generating) {
            String current = resultEdit.getText().toString();
            if (!current.equals(state.primaryText)) {
                resultEdit.setText(state.primaryText);
            }
        }
        streamIdle = !state.generating;
        streamComplete = state.showRetry;
        updatingText = false;
        reasoningText.setText(state.secondaryText);
        findViewById(R.id.ai_reasoning_toggle).setVisibility(
                state.secondaryText.isEmpty() ? View.GONE : View.VISIBLE);
        // While generating, canConfirm selects the thinking message. After the stream, showRetry
        // separates "generation complete" from "generation ended".
        statusText.setText(generating
                ? (state.canConfirm ? "正在思考，请稍候…" : "正在生成文案…")
                : (streamComplete ? "生成完成" : "生成已结束"));
        refreshUi();
        // The error is shown inline right away, but dialogs and navigation wait for
        // applyStreamError.
        AiTextApi.ApiException error = viewModel.takePendingError();//错误处理与 UI 展示
        if (error != null) {
            lastError = error;
            errorText.setText(AiModelErrorPresenter.formatMessage(error));
            errorText.setVisibility(View.VISIBLE);
            applyStreamError();
        }
    }

    private void applyStreamError() {
        // Waits for resume, so dialogs are never shown to a paused screen.
        if (!resumed || lastError == null) {
            return;
        }
        AiTextApi.ApiException error = lastError;
        // An account-change error closes the screen instead of going to the presenter.
        if ("ACCOUNT_CHANGED".equals(error.code)) {
            lastError = null;
            showToast(error.getMessage());
            finish();
            return;
        }
        errorText.setText(AiModelErrorPresenter.formatMessage(error));
        // lastError is cleared only when the presenter reports the error handled; otherwise it is
        // tried again on the next resume.
        if (AiModelErrorPresenter.handleResult(this, error)) {
            lastError = null;
        }
    }

    private void onReasoningToggle(View view) {
        // Flips the reasoning visibility and matches the toggle label to the new state.
        boolean nowVisible = reasoningText.getVisibility() != View.VISIBLE;
        reasoningText.setVisibility(nowVisible ? View.VISIBLE : View.GONE);
        ((TextView) view).setText(nowVisible ? "收起思考过程 ▴" : "查看思考过程 ▾");
    }

    private void refreshUi() {
        titleText.setText(generating ? ("wyc".equals(resultType) ? "正在改写" : "正在创作") : "创作结果");
        progressView.setVisibility(generating ? android.view.View.VISIBLE : android.view.View.GONE);
        stopView.setVisibility(generating ? android.view.View.VISIBLE : android.view.View.GONE);
        // The text cannot be edited while streaming, so user input cannot collide with incoming
        // text.
        resultEdit.setFocusable(!generating);
        resultEdit.setFocusableInTouchMode(!generating);
        resultEdit.setCursorVisible(!generating);

        // Uses the same rules as canProceed plus the account check, so buttons look disabled
        // (alpha 0.45) whenever an action would be refused.
        boolean ready = !generating && resultEdit.length() > 0 && isAccountValid();//保存、复制、二创、配音
        for (int id : new int[]{R.id.m_right_tv, R.id.m_copy_tv, R.id.m_create_ll, R.id.m_peiyin_ll}) {
            View v = findViewById(id);
            v.setEnabled(ready);
            v.setAlpha(ready ? 1f : 0.45f);
        }
    }
}
