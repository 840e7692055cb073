/*
 * Shows an account deletion page in a WebView and runs a two-step deletion once the user confirms.
 * The first step is a logout request made with the stored session credentials. The second is an
 * unregister call that, on success, clears local account data, posts a user-info refresh event and
 * closes the screen. Both steps share the submitting flag, readyToExecute, requestId and the bound
 * account string, and each reply is checked against them. resetSubmitState increments requestId so
 * any reply still in flight is ignored. A 30-second timeout covers only the first step.
 */
package com.galdarex.fishes.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.my.widget.ProgressWheel;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.UnregisterManager;
import com.galdarex.fishes.api.request.AccountLogoutClient;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.ui.main.BaseActivity;

public class UnregisterActivity extends BaseActivity implements View.OnClickListener{

    private ConfirmDialog confirmDialog;
    /**
     * Runs on the main looper, so the posted replies and the timeout run on the UI thread in the
     * same order as resetSubmitState.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 前置请求成功后置为 true，之后可直接执行注销。
    private boolean readyToExecute;
    // 每次提交或重置时递增，用来丢弃过期请求的回调。
    private long requestId;
    // 页面是否已经销毁，防止网络回调晚到时继续操作 View 或弹 Toast。
    private boolean destroyed;
    // 当前是否已有一笔注销请求在处理中，不能再发出第二笔。
    private boolean submitting;
    // 当前页面绑定的账号标识，用来阻止跨账号误提交。
    private String lastAccount;
    private View loadingView;
    /**
     * Used only after a successful unregister, to run logout and local data clean-up for this
     * screen.
     */
    private AccountLogoutHelper.LogoutCallback localDataManager = AccountLogoutHelper.createCallback();
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the timeout that was
     * posted.
     */
    private final Runnable timeoutTask = () -> onTimeout();
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unregister;
    }

    @Override
    protected void initView() {
        // Records the account string at start-up. Later submits and resumes compare against it to
        // catch an account switch.
        lastAccount = DiagnosticInfo.getDiagnosticText(this);
        findViewById(R.id.next).setVisibility(View.GONE);
        findViewById(R.id.help).setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("注销账号");
        HeaderInsetsHelper.applyHeaderInsets(findViewById(R.id.head));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        loadingView = findViewById(R.id.loading_layout);
        ProgressWheel progressWheel = findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(DimensionUtils.dp2px(1.5f));

        webView = (WebView)findViewById(R.id.webView1);
        //设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (!destroyed) {
                    // Progress 100 means the page is loaded, so the overlay is hidden; any lower
                    // value shows it again.
                    loadingView.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main page hides the overlay. Failed images or scripts
                // leave the progress callback in charge.
                if (request.isForMainFrame() && !destroyed) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true for any scheme other than http or https, so such links are consumed
                // and not loaded. Web links stay inside this WebView.
                return !(url.startsWith("https://") || url.startsWith("http://"));
            }
        });

        // The base address comes from the system property fishes.backend, with a fixed default,
        // and the page path is appended to it.
        webView.loadUrl(System.getProperty("fishes.backend", "https://www.sample-app.example") + "/newapp/app_unregister.html");

    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while a deletion is running, so the user sees its result. Otherwise
        // the web history is walked back before the screen closes.
        if (submitting) {
            Toast.makeText(this, "正在注销，请等待处理结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 跳转到本界面
     */
    public static void start(Activity context){
        Intent intent = new Intent(context, UnregisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back){
            onBackPressed();
            return;
        }

        if (v.getId() != R.id.confirm) {
            return;
        }
        // Ignores the tap while a deletion is running, after destruction, or while a dialog is
        // already open, so two dialogs cannot stack.
        if (submitting || !isActive() || (confirmDialog != null && confirmDialog.isShowing())) {
            return;
        }

        // Captures the account when the dialog opens. The positive button checks that it still
        // matches before anything is sent.
        final String s = DiagnosticInfo.getDiagnosticText(this);

        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(getString(R.string.温馨提示));
        confirmDialog.setMessageText("是否要注销您的账号");
        confirmDialog.setNegative("取消", v1 -> onDialogCancel(v1));
        confirmDialog.setPositive("注销", R.drawable.bg_tip_left, R.color.white, v1 -> onUnregisterConfirmed(s, v1));
        confirmDialog.show();

    }

    private void onUnregisterConfirmed(String account, View v) {
        confirmDialog.dismiss();
        if (!account.equals(DiagnosticInfo.getDiagnosticText(this))) {
            Toast.makeText(this, "账号已变化，请重新确认", Toast.LENGTH_SHORT).show();
            return;
        }
        startUnregister();
    }

    private void onDialogCancel(View v) {
        confirmDialog.dismiss();
    }

    private void startUnregister() {
        if (!isActive() || submitting) {
            return;
        }
        if (!AccountSession.getInstance().isLoggedIn()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // If the account changed since the last binding, the screen drops any pending state and
        // forgets the first-step result. It rebinds to the new account and returns without
        // submitting, so the user must confirm again.
        if (!lastAccount.equals(DiagnosticInfo.getDiagnosticText(this))) {
            resetSubmitState();
            readyToExecute = false;
            lastAccount = DiagnosticInfo.getDiagnosticText(this);
            return;
        }

        submitting = true;
        findViewById(R.id.confirm).setClickable(false);
        showLoadingDialog("正在注销，请稍候");
        // If the loading dialog is dismissed while submitting, showSubmittedHint shows it again.
        // resetSubmitState clears submitting before dismissing it, so a normal reset does not
        // bring it back.
        loadingDialog.setDismissCallback(() -> showSubmittedHint());
        // A first-step success from an earlier attempt is kept. A retry after a failed second step
        // skips straight to unregister.
        if (readyToExecute) {
            executeUnregister();
            return;
        }
        // A fresh id is captured by both callbacks. Any reset before a reply arrives makes the
        // captured id stale.
        final long requestId = ++this.requestId;
        final String account = lastAccount;

        AccountSession session = AccountSession.getInstance();
        String type = session.authType;
        String id = session.authName;
        String wx_id = session.authPassword;
        String unionid = session.authUnionid;

        // 30000 ms, which is 30 seconds. handleSuccess cancels it, so it can only end the first
        // step.
        handler.postDelayed(timeoutTask, 30000);
        new AccountLogoutClient(this).logout(new AccountLogoutClient.AuthCallback() {
            @Override
            public void onFailed(String errorMsg) {
                // Replies are posted to the main thread before checking, so they cannot race with
                // resetSubmitState or the timeout.
                handler.post(() -> handleFailure(requestId, account, errorMsg));
            }

            @Override
            public void onSuccess(String data) {
                handler.post(() -> handleSuccess(requestId, account));
            }
        }, type, id, wx_id, unionid);
    }

    /**
     * 执行注销
     */
    public void executeUnregister(){
        if (!isActive() || !submitting || !readyToExecute) {
            return;
        }
        // Reuses the id set by startUnregister without incrementing it, so this step counts as
        // part of the same submission.
        final long requestId = this.requestId;
        final String account = lastAccount;
        UnregisterManager.getInstance(this).unregister(new UnregisterManager.ResultCallback() {
            @Override
            public void onSuccess() {
                if (!isRequestValid(requestId, account)) {
                    return;
                }
                // A runtime exception during local clean-up ends the submission with a retry hint.
                // readyToExecute stays true, so the retry goes directly to unregister.
                try {
                    localDataManager.onLogout(UnregisterActivity.this);
                    localDataManager.clearLocalData(UnregisterActivity.this);
                    AccountLogoutHelper.clearUserData(UnregisterActivity.this);
                    resetSubmitState();
                    // Posts a refresh event tagged userinfo so that subscribers can reload user
                    // information.
                    com.hwangjr.rxbus.RxBus.get().post("refresh", new TagMessage("userinfo"));
                    Toast.makeText(UnregisterActivity.this, "注销成功！", Toast.LENGTH_LONG).show();
                    finish();
                } catch (RuntimeException e) {
                    failSubmit("本地清理未完成，请重试");
                }
            }

            @Override
            public void onFailed(String message) {
                if (isRequestValid(requestId, account)) {
                    failSubmit(message);
                }
            }

        });
    }


    /** 判断当前请求结果是否仍然属于“当前页面 + 当前账号 + 当前提交”这条线。 */
    private boolean isRequestValid(long requestId, String account) {
        // A reply counts only if the screen is alive, a submission is running, no reset has
        // happened since it was sent, and the current account is still the one it was sent for.
        // For example, if a request goes out as id 3 and the timeout resets the id to 4, a late
        // success for id 3 fails this check.
        return isActive()
                && submitting
                && requestId == this.requestId
                && account.equals(DiagnosticInfo.getDiagnosticText(this));
    }

    /** 提交中由 loading 回调触发，重新显示 loading 并提示用户请求已提交。 */
    private void showSubmittedHint() {
        if (!submitting || !isActive()) {
            return;
        }
        showLoadingDialog("正在注销，请稍候");
        Toast.makeText(this, "请求已提交，请等待处理结果", Toast.LENGTH_SHORT).show();
    }

    /** 注销请求超时后直接放开按钮，允许用户稍后重新确认。 */
    private void onTimeout() {
        // The check skips a timeout that fires after the submission has already ended.
        if (submitting) {
            failSubmit("请求超时，请检查网络后重试");
        }
    }

    /** 判断页面当前运行状态，避免销毁后的线程继续碰 UI。 */
    private boolean isActive() {
        // The destroyed flag is set at the start of onDestroy, before the framework's own
        // destroyed state, so it covers clean-up that runs inside onDestroy.
        return !destroyed
                && !isFinishing()
                && !isDestroyed();
    }

    /** 清空本轮提交状态，无论成功、失败、超时都统一从这里收口。 */
    private void resetSubmitState() {
        // Incrementing the id here invalidates every reply still in flight for the ended
        // submission.
        requestId++;
        submitting = false;
        handler.removeCallbacks(timeoutTask);
        dismissLoadingDialog();
        // Skips the view lookup once onDestroy has begun.
        if (!destroyed) {
            findViewById(R.id.confirm).setClickable(true);
        }
    }

    /** 统一失败出口，确保按钮和提示状态能一起恢复。 */
    private void failSubmit(String tips) {
        resetSubmitState();
        if (isActive()) {
            Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
        }
    }

    /** 处理前置请求成功的结果。 */
    private void handleSuccess(long requestId, String account) {
        // A reply that is invalid only because of the account or the activity state still ends the
        // submission when its id is current. A reply with an older id is ignored without touching
        // state.
        if (!isRequestValid(requestId, account)) {
            if (requestId == this.requestId) {
                resetSubmitState();
            }
            return;
        }
        // Cancels the timeout, so the unregister step runs without a time limit.
        handler.removeCallbacks(timeoutTask);
        readyToExecute = true;
        executeUnregister();
    }

    /** 处理前置请求失败的结果。 */
    private void handleFailure(long requestId, String account, String errorMsg) {
        if (!isRequestValid(requestId, account)) {
            if (requestId == this.requestId) {
                resetSubmitState();
            }
            return;
        }
        // An empty or null server message is replaced by a generic failure hint.
        failSubmit(errorMsg == null || errorMsg.isEmpty() ? "注销失败，请重试" : errorMsg);
    }

    @Override
    protected void onPause() {
        if(webView!=null){
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen under another account cancels any running submission and
        // discards the first-step result, as in startUnregister. The screen then rebinds to the
        // new account.
        if (lastAccount != null && !lastAccount.equals(DiagnosticInfo.getDiagnosticText(this))) {
            resetSubmitState();
            readyToExecute = false;
            lastAccount = DiagnosticInfo.getDiagnosticText(this);
        }
        if(webView!=null){
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, so resetSubmitState skips the view lookup and late callbacks see an inactive
        // screen.
        destroyed = true;
        resetSubmitState();
        // Drops any replies that were posted but not yet run, along with the timeout.
        handler.removeCallbacksAndMessages(null);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (webView != null) {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            // Swaps in a plain WebViewClient before destroying the WebView, so no callback can
            // reach this activity during teardown.
            webView.setWebViewClient(new WebViewClient());
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
