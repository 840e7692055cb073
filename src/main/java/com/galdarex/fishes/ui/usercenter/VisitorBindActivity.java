/*
 * Lets a user signed in as a guest bind a real account by SMS code, by WeChat authorisation or by
 * one-tap carrier phone login, then closes on success. Each path first passes checkAgreement, then
 * claims the shared bindState so only one attempt runs at a time. SMS and one-tap both end in
 * ThirdPartyLogin.loginWithSms, while WeChat ends in loginWithWeixin. Results come back through
 * the LoginCallback methods onFailed and onSuccess, which post to the main thread before they
 * release bindState and update the UI. All handler work, including the SMS countdown and the
 * WeChat timeout, runs on mainHandler, so onDestroy can drop it in one call.
 */
package com.galdarex.fishes.ui.usercenter;

import com.google.gson.Gson;



import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.galdarex.fishes.api.request.ParsedApiRequest;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.login.ThirdPartyLogin;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class VisitorBindActivity extends BaseActivity implements ThirdPartyLogin.LoginCallback {
    /**
     * Delay before onWechatTimeout tells the user that WeChat authorisation is still pending; it
     * does not end the attempt.
     */
    private static final long CODE_TIMEOUT_MS = 30000;
    private EditText codeInput;
    private CheckBox agreementCheck;
    private TextView getCodeView;
    private EditText phoneInput;
    private PhoneNumberAuthHelper authHelper;
    /**
     * Only the WeChat timeout is stored here, so clearPendingState can cancel it once the attempt
     * resolves or a new one starts.
     */
    private Runnable timeoutTask;
    /**
     * True from the moment a code request is sent until it answers, so repeated taps cannot send a
     * second request.
     */
    private boolean isSendingCode;
    /**
     * Set from the "isBind" extra; when true the back button is hidden and the system back key is
     * ignored.
     */
    private boolean isBindMode;
    /**
     * Seconds left before another code can be requested; a value above zero also blocks
     * sendSmsCode.
     */
    private int countdownSeconds;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BindState bindState = new BindState();
    private String lastPhone = "";
    private String verifyToken = "";
    /**
     * Each tick shows the remaining seconds and reposts itself one second later. From 60 it shows
     * 60 down to 1, then on the tick at 0 it clears the text, re-enables the button and stops,
     * about 60 seconds in all.
     */
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (!isActive()) return;
            getCodeView.setText(countdownSeconds > 0 ? countdownSeconds + "" : "");
            getCodeView.setEnabled(countdownSeconds == 0);
            if (countdownSeconds > 0) {
                countdownSeconds--;
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private void clearPendingState() {
        if (timeoutTask != null) mainHandler.removeCallbacks(timeoutTask);
        timeoutTask = null;
    }

    /**
     * Starts WeChat authorisation under a fresh sequence number. Every SDK callback is posted to
     * the main thread and acts only if its number is still the current one, so a late answer from
     * an abandoned attempt changes nothing.
     */
    private void startWechatBind() {
        if (!checkAgreement()) return;
        // Each WeChat attempt gets its own sequence number so late callbacks of older attempts are ignored
        final long token = bindState.issueNext();
        // A -1 result stops here, before any timer is armed or the SDK is called.
        if (token == -1L) return;
        clearPendingState();
        // The timeout captures this attempt's number, so a timer that fires after a newer attempt
        // has started is ignored by the isCurrent check.
        timeoutTask = () -> onWechatTimeout(token);
        mainHandler.postDelayed(timeoutTask, CODE_TIMEOUT_MS);
        try {
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {}

                @Override
                public void onComplete(final SHARE_MEDIA platform, int action, final Map<String, String> data) {
                    // The map is copied on the callback thread, so the posted handler works on its
                    // own snapshot of the entries.
                    final Map<String, String> safeData = data == null ? null : new HashMap<>(data);
                    mainHandler.post(() -> onWechatComplete(token, safeData));
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    mainHandler.post(() -> onWechatError(token));
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    mainHandler.post(() -> onWechatCancel(token));
                }

                private void onWechatComplete(long token, Map<String, String> data) {
                    // acquireIfCurrent must succeed before anything else happens, so only the
                    // current attempt's completion goes on to the server login.
                    if (!isActive() || !bindState.acquireIfCurrent(token)) return;
                    clearPendingState();
                    if (data == null) {
                        onFailed("");
                        return;
                    }
                    ParamInfo paramInfo = new ParamInfo();
                    paramInfo.authtype = "";
                    // The unionid becomes the auth id, and the openid fills both the password and
                    // the name fields.
                    paramInfo.authunionid = data.get("unionid");
                    paramInfo.authpassword = data.get("openid");
                    paramInfo.authname = data.get("openid");
                    paramInfo.name = data.get("name");
                    paramInfo.photo = data.get("iconurl");
                    paramInfo.sex = "".equals(data.get("gender")) ? "0" : "1";
                    showLoadingDialog("");
                    // The login result returns through this activity's onFailed or onSuccess,
                    // which release bindState.
                    ThirdPartyLogin.getInstance(VisitorBindActivity.this).loginWithWeixin(paramInfo, VisitorBindActivity.this);
                }

                private void onWechatError(long token) {
                    if (isActive() && bindState.releaseIfCurrent(token)) {
                        clearPendingState();
                        showMessage("");
                    }
                }

                private void onWechatCancel(long token) {
                    if (isActive() && bindState.releaseIfCurrent(token)) {
                        clearPendingState();
                        showMessage("已取消微信授权");
                    }
                }
            });
        } catch (Exception e) {
            // If the SDK call itself throws, this attempt's claim is released so the user can try
            // again.
            if (bindState.releaseIfCurrent(token)) {
                clearPendingState();
                showMessage("");
            }
        }
    }

    /**
     * Cancels only the timer and leaves bindState held, so the user can still finish authorisation
     * in WeChat and have that late completion accepted.
     */
    private void onWechatTimeout(long token) {
        if (isActive() && bindState.isCurrent(token)) {
            clearPendingState();
            showMessage("微信授权仍在等待，可继续完成授权或返回重试");
        }
    }

    /**
     * Binds with the typed phone number and code. Validation happens before bindState is claimed,
     * so a rejected input never leaves an attempt open.
     */
    private void bindBySms() {
        if (!checkAgreement()) return;
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (!CommonUtils.isPhoneNumber(phone)) {
            showMessage("请输入正确的手机号");
            return;
        }
        // The phone must match the number the last code was sent to, and the typed code must equal
        // the stored result of that send. For example, after a code is sent to one number and the
        // number is then edited, the bind is refused.
        if (!phone.equals(lastPhone) || verifyToken.isEmpty() || !verifyToken.equals(code)) {
            showMessage("");
            return;
        }
        if (!bindState.tryAcquire()) return;
        clearPendingState();
        showLoadingDialog("");
        ThirdPartyLogin.getInstance(this).loginWithSms(phone, this);
    }

    private void onTermsClick(View view) {
        HelpActivity.startWithTitle(this, "用户服务条款", "");
    }

    private void onPrivacyClick(View view) {
        HelpActivity.startWithTitle(this, "", "");
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onGetCodeClick(View view) {
        sendSmsCode();
    }

    /**
     * Requests a verification code for the typed number and, on success, stores the server's
     * result as verifyToken and starts a 60-second countdown.
     */
    private void sendSmsCode() {
        // Ignored while a bind is running, while a request is in flight, or during the countdown.
        if (bindState.isActive() || isSendingCode || countdownSeconds > 0) return;
        final String phone = phoneInput.getText().toString().trim();
        if (!CommonUtils.isPhoneNumber(phone)) {
            showMessage("请输入正确的手机号");
            return;
        }
        bindState.invalidate();
        clearPendingState();
        isSendingCode = true;
        // The previous code and phone are cleared before sending, so a failed request leaves
        // nothing that bindBySms would accept.
        verifyToken = "";
        lastPhone = "";
        getCodeView.setEnabled(false);
        new ParsedApiRequest(this).requestParsed(new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (!isActive()) return;
                isSendingCode = false;
                lastPhone = phone;
                verifyToken = result;
                showMessage("验证码已发送");
                countdownSeconds = 60;
                // Any running countdown is removed before run() is called directly, so only one
                // chain of ticks exists.
                mainHandler.removeCallbacks(countdownTask);
                countdownTask.run();
            }

            @Override
            public void onFailed(String msgContent) {
                if (!isActive()) return;
                isSendingCode = false;
                // The button is re-enabled only on failure; on success the countdown re-enables it
                // when it reaches 0.
                getCodeView.setEnabled(true);
                showMessage(msgContent);
            }

            @Override
            public void onFailed(String code, String msgContent) {
                onFailed(msgContent);
            }
        }, phone);
    }

    private void onSmsBindClick(View view) {
        bindBySms();
    }

    private void onWechatBindClick(View view) {
        startWechatBind();
    }

    private void onOneKeyClick(View view) {
        startOneKeyBind();
    }

    /**
     * One-tap bind: the carrier SDK shows its own login page, returns a token, and
     * bindWithAccessToken exchanges that token for the phone number.
     */
    private void startOneKeyBind() {
        if (!checkAgreement()) return;
        if (!bindState.tryAcquire()) return;
        clearPendingState();
        // The listener is registered before the UI config is set and before getLoginToken is
        // called, so results from this request reach it.
        authHelper = PhoneNumberAuthHelper.getInstance(this, new TokenResultListener() {
            @Override
            public void onTokenFailed(String msg) {
                // On failure the SDK's loading view and page are closed before the failure is
                // reported through onFailed.
                if (authHelper != null) {
                    authHelper.hideLoginLoading();
                    authHelper.quitLoginPage();
                }
                onFailed("本机一键绑定未完成，请使用验证码绑定");
            }

            @Override
            public void onTokenSuccess(String msg) {
                if (!isActive()) return;
                try {
                    TokenRet ret = TokenRet.fromJson(msg);
                    // Only a matching result code detaches the listener, closes the page and
                    // starts the exchange; any other code is left without action here.
                    if ("".equals(ret.getCode())) {
                        authHelper.setAuthListener(null);
                        authHelper.quitLoginPage();
                        bindWithAccessToken(ret.getToken());
                    }
                } catch (Exception e) {
                    onFailed("本机一键绑定失败，请使用验证码绑定");
                }
            }
        });
        authHelper.setAuthSDKInfo("");
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("", "")
                .setAppPrivacyTwo("用户服务条款", "")
                .setAppPrivacyColor(Color.GRAY, getResources().getColor(R.color.theme_color))
                .setSwitchAccHidden(true)
                .setLogoImgPath("mytel_app_launcher")
                .setLogBtnBackgroundPath("login_btn_bg2")
                .create());
        // The 5000 passed here is the SDK's timeout for fetching the token, in milliseconds.
        authHelper.getLoginToken(this, 5000);
    }

    /**
     * Sends the token as a JSON body {"accesstoken": token}, then reads the phone number from the
     * reply and logs in through the same loginWithSms call the SMS path uses.
     */
    private void bindWithAccessToken(String accessToken) {
        showLoadingDialog("");
        Map<String, String> map = new HashMap<>();
        map.put("accesstoken", accessToken);
        ShareRequest.requestDefault(this, ShareApiPath.BASE_API.getPath(), "", new Gson().toJson(map), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (!isActive()) return;
                try {
                    // If the phone cannot be read from the reply, the exception becomes a failure
                    // message through onFailed.
                    String phone = LoginApi.getTelephone(result);
                    ThirdPartyLogin.getInstance(VisitorBindActivity.this).loginWithSms(phone, VisitorBindActivity.this);
                } catch (Exception e) {
                    onFailed("未获取到手机号，请使用验证码绑定");
                }
            }

            @Override
            public void onFailed(String msgContent) {
                // The qualified call is needed because a plain onFailed here would call this
                // callback's own method rather than the activity's.
                VisitorBindActivity.this.onFailed(msgContent);
            }

            @Override
            public void onFailed(String code, String msgContent) {
                onFailed(msgContent);
            }
        });
    }

    private void onWechatSwitchClick(View view) {
        startWechatBind();
    }

    /**
     * Switches the layout to the phone form and hides the phone switch; ignored while an attempt
     * holds bindState.
     */
    private void showMobileMode(View view) {
        if (bindState.isActive()) return;
        bindState.invalidate();
        clearPendingState();
        findViewById(R.id.visitor_mobile_group).setVisibility(View.VISIBLE);
        findViewById(R.id.visitor_wechat_group).setVisibility(View.GONE);
        findViewById(R.id.visitor_mobile_switch).setVisibility(View.GONE);
        findViewById(R.id.visitor_wechat_switch).setVisibility(View.VISIBLE);
    }

    /**
     * Shared gate for every bind path. It returns false silently while an attempt is running,
     * prompts when the agreement is not ticked, and closes the screen if the user is no longer a
     * guest.
     */
    private boolean checkAgreement() {
        if (bindState.isActive()) return false;
        if (!agreementCheck.isChecked()) {
            showMessage("请先阅读并同意用户服务条款和隐私政策");
            return false;
        }
        if (!AccountSession.getInstance().isGuestLoggedIn()) {
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visitor_bind;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        isBindMode = intent.getBooleanExtra("isBind", false);
        // This check runs before the views are looked up, so a non-guest never gets the listeners
        // attached.
        if (!AccountSession.getInstance().isGuestLoggedIn()) {
            finish();
            return;
        }
        phoneInput = findViewById(R.id.visitor_phone);
        codeInput = findViewById(R.id.visitor_code);
        getCodeView = findViewById(R.id.visitor_get_code);
        agreementCheck = findViewById(R.id.visitor_agreement);
        View backView = findViewById(R.id.visitor_back);
        backView.setVisibility(isBindMode ? View.INVISIBLE : View.VISIBLE);
        backView.setOnClickListener(this::onBackClick);
        getCodeView.setOnClickListener(this::onGetCodeClick);
        findViewById(R.id.visitor_sms_bind).setOnClickListener(this::onSmsBindClick);
        findViewById(R.id.visitor_mobile_switch).setOnClickListener(this::showMobileMode);
        findViewById(R.id.visitor_wechat_bind).setOnClickListener(this::onWechatBindClick);
        findViewById(R.id.visitor_wechat_switch).setOnClickListener(this::onWechatSwitchClick);
        findViewById(R.id.visitor_one_key).setOnClickListener(this::onOneKeyClick);
        findViewById(R.id.visitor_terms).setOnClickListener(this::onTermsClick);
        findViewById(R.id.visitor_privacy).setOnClickListener(this::onPrivacyClick);
    }

    /**
     * Used by every callback to drop results that arrive after the activity has started finishing
     * or has been destroyed.
     */
    private boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * ThirdPartyLogin may call back from any thread; posting keeps dialog, toast and bindState
     * changes on the main thread.
     */
    @Override
    public void onFailed(String msg) {
        mainHandler.post(() -> onBindFailed(msg));
    }

    @Override
    public void onSuccess() {
        mainHandler.post(this::finishOnSuccess);
    }

    private void onBindFailed(String msg) {
        if (!isActive()) return;
        // Releasing here makes the buttons and the back key work again after any failed attempt.
        bindState.release();
        dismissLoadingDialog();
        showMessage(msg);
    }

    private void finishOnSuccess() {
        if (!isActive()) return;
        bindState.release();
        dismissLoadingDialog();
        showMessage("");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it can deliver the WeChat authorisation to
        // the UMAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing in bind mode or while an attempt holds bindState.
        if (!isBindMode && !bindState.isActive()) super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Removes the countdown, the WeChat timeout and every posted callback in one call, before
        // the SDK listeners are detached.
        mainHandler.removeCallbacksAndMessages(null);
        bindState.invalidate();
        if (authHelper != null) {
            authHelper.setAuthListener(null);
            authHelper.quitLoginPage();
        }
        UMShareAPI.get(this).release();
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindState.clearState();
    }

    /**
     * The flag passed in becomes the "isBind" extra; true hides the back button and blocks the
     * back key. SINGLE_TOP avoids stacking a second copy when this screen is already on top.
     */
    public static void start(Activity activity, boolean cancelabled) {
        Intent intent = new Intent(activity, VisitorBindActivity.class);
        intent.putExtra("isBind", cancelabled);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
