/*
 * Runs the pre-login screen for Weixin sign-in. Once the privacy terms are agreed, a tap on the
 * Weixin button starts authorization through the AuthHelper, and the helper's listener re-posts
 * each result to the main thread. A complete result is checked and turned into a ParamInfo, which
 * ThirdPartyLogin submits; its outcome either finishes the screen or resets it. All these steps
 * share logining, loginSubmitted and requestSeq: every start and every reset bumps requestSeq, so
 * callbacks that carry an older token are dropped. Other screens learn of progress through RxBus
 * "refresh" messages.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.login.LoginApi;
import com.galdarex.fishes.login.RequestKeys;
import com.galdarex.fishes.login.ThirdPartyLogin;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PreLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * startAuth must report to the given listener, and handleActivityResult gets this activity's
     * onActivityResult calls while it is not destroyed.
     */
    public interface AuthHelper {
        void startAuth(Activity activity, UMAuthListener listener);
        void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    /**
     * Auth and login callbacks are re-posted here, so the state checks and UI updates run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI shareApi;
    private AuthHelper authHelper = new PreLoginAuthCallback(this);
    /**
     * Set at the very start of onDestroy, before the base class marks the activity destroyed.
     */
    private boolean destroyed;
    /**
     * True from startWeixinLogin until resetLogin, and it blocks a second start.
     */
    private boolean logining;
    private boolean agreed;
    /**
     * Set once the ParamInfo goes to ThirdPartyLogin; after that, auth error and cancel callbacks
     * are ignored.
     */
    private boolean loginSubmitted;
    /**
     * Bumped on each start and each reset; a start's new value becomes that attempt's token.
     */
    private long requestSeq;
    private ImageView choiceIv;

    /**
     * Gives "" for a null map or a missing key and trims otherwise, so callers test only isEmpty;
     * for example, " abc " comes back as "abc".
     */
    private static String getMapValue(Map<String, String> map, String key) {
        String value = map == null ? null : map.get(key);
        return value == null ? "" : value.trim();
    }

    public static void start9(Activity activity) {
        activity.startActivity(new Intent(activity, PreLoginActivity.class));
    }

    private boolean isActive() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    // Callbacks from an earlier or already reset login attempt carry a stale token and are ignored.
    private boolean isCurrentRequest(long token) {
        // Example: with requestSeq at 4, a start takes token 5; a cancel then resets it to 6, so a
        // late completion carrying 5 fails here.
        return isActive() && logining && token == requestSeq;
    }

    /**
     * Ends any attempt by clearing both flags and making all pending tokens stale. The hide
     * message goes out only if an attempt was running, so repeated resets (exit, other login,
     * onDestroy) send it once. The button and toast are touched only while active, and a null or
     * empty message shows no toast.
     */
    private void resetLogin(String message) {
        boolean wasLogining = logining;
        logining = false;
        loginSubmitted = false;
        requestSeq++;
        if (wasLogining) {
            RxBus.get().post("refresh", new TagMessage("hide_logining"));
        }
        if (isActive()) {
            findViewById(R.id.sign_weixin_btn).setEnabled(true);
            if (message != null && !message.isEmpty()) {
                ToastUtil.showToast(this, message);
            }
        }
    }

    @Override
    protected void initView() {
        int[] clickViewIds = new int[]{
                R.id.exitBtn,
                R.id.sign_weixin_btn,
                R.id.sign_other_btn,
                R.id.user_statement,
                R.id.privacy,
                R.id.m_choice_iv,
        };
        for (int id : clickViewIds) {
            findViewById(id).setOnClickListener(this);
        }
        choiceIv = (ImageView) findViewById(R.id.m_choice_iv);
        shareApi = UMShareAPI.get(this);
    }

    /**
     * Asks the share SDK for Weixin platform info on the given listener; it needs shareApi, so it
     * works only after initView.
     */
    public void authorize(Activity activity, UMAuthListener listener) {
        fetchPlatformInfo(activity, listener);
    }

    private void fetchPlatformInfo(Activity activity, UMAuthListener listener) {
        shareApi.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener);
    }

    private void startWeixinLogin() {
        if (!isActive() || logining) {
            return;
        }
        logining = true;
        loginSubmitted = false;
        // Captured by every callback below so that stale results can be recognised.
        final long token = ++requestSeq;
        // Compared in handleAuthResult with a key built at result time.
        final String expectedKey = RequestKeys.nextRequestKey(this);
        // Stays disabled until resetLogin re-enables it.
        findViewById(R.id.sign_weixin_btn).setEnabled(false);
        RxBus.get().post("refresh", new TagMessage("logining"));
        try {
            authHelper.startAuth(this, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    // The map is copied on the SDK's callback thread, so the posted handler works
                    // on a snapshot.
                    Map<String, String> safeMap = map == null ? null : new HashMap<>(map);
                    mainHandler.post(() -> reportComplete(token, expectedKey, share_media, safeMap));
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    mainHandler.post(() -> reportError(token, throwable));
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    mainHandler.post(() -> reportCancel(token));
                }

                private void reportComplete(long requestId, String requestKey, SHARE_MEDIA share_media, Map<String, String> map) {
                    handleAuthResult(requestId, requestKey, share_media, map);
                }

                private void reportError(long requestId, Throwable throwable) {
                    // Once the login is submitted, only the login callbacks may end the attempt.
                    if (!isCurrentRequest(requestId) || loginSubmitted) {
                        return;
                    }
                    String message = "微信授权失败，请重试";
                    if (throwable != null && throwable.getMessage() != null) {
                        message = throwable.getMessage();
                    }
                    resetLogin(message);
                }

                private void reportCancel(long requestId) {
                    if (!isCurrentRequest(requestId) || loginSubmitted) {
                        return;
                    }
                    resetLogin(null);
                }
            });
        } catch (RuntimeException exception) {
            // If startAuth throws, the attempt is reset, unless a callback has already reset it
            // and made the token stale.
            if (isCurrentRequest(token)) {
                resetLogin("微信授权未完成，请重试或使用其他登录方式");
            }
        }
    }

    /**
     * Validates a completed authorization and submits it; any failed check resets the attempt with
     * a message instead.
     */
    private void handleAuthResult(long token, String expectedKey, SHARE_MEDIA share_media, Map<String, String> map) {
        if (!isCurrentRequest(token) || loginSubmitted) {
            return;
        }
        // A mismatch between the key taken at start and the current one aborts the attempt.
        if (!expectedKey.equals(RequestKeys.buildRequestKey(this))) {
            resetLogin("登录状态已变化，请重试");
            return;
        }
        // Both openid and unionid must be non-empty after trimming.
        if (share_media != SHARE_MEDIA.WEIXIN
                || getMapValue(map, "openid").isEmpty()
                || getMapValue(map, "unionid").isEmpty()) {
            resetLogin("微信授权信息不完整，请重新授权");
            return;
        }
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.authtype = "WX";
        paramInfo.authname = getMapValue(map, "name");
        paramInfo.name = paramInfo.authname;
        paramInfo.authpassword = getMapValue(map, "openid");
        paramInfo.authunionid = getMapValue(map, "unionid");
        paramInfo.sex = String.valueOf(LoginApi.parseSex(getMapValue(map, "gender")));
        paramInfo.photo = getMapValue(map, "iconurl");
        // Set before the call, so any late auth callback that arrives during the login is ignored.
        loginSubmitted = true;
        ThirdPartyLogin.getInstance(this).loginWithWeixin(paramInfo, new ThirdPartyLogin.LoginCallback() {
            @Override
            public void onSuccess() {
                mainHandler.post(() -> reportSuccess(token));
            }

            @Override
            public void onFailed(String message) {
                mainHandler.post(() -> reportFailed(token, message));
            }

            private void reportSuccess(long requestId) {
                // On success the state is reset before finish, so the hide message is posted, and
                // then "userinfo" is posted as well.
                if (!isCurrentRequest(requestId)) {
                    return;
                }
                resetLogin(null);
                RxBus.get().post("refresh", new TagMessage("userinfo"));
                finish();
            }

            private void reportFailed(long requestId, String message) {
                if (!isCurrentRequest(requestId)) {
                    return;
                }
                // Falls back to a default message when the failure message is null or empty.
                resetLogin(message == null || message.isEmpty() ? "登录失败，请重试" : message);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prelogin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after onDestroy are not forwarded to the helper.
        if (!destroyed) {
            authHelper.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exitBtn:
                // Resetting first cancels any running attempt, so its callbacks become stale
                // before the screen closes.
                resetLogin(null);
                RxBus.get().post("refresh", new TagMessage("userinfo"));
                finish();
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            case R.id.sign_weixin_btn:
                if (!isActive() || logining) {
                    return;
                }
                // Without agreement, the privacy dialog must be confirmed first; confirming also
                // ticks the checkbox.
                if (!agreed) {
                    DialogHelper.showPrivacyDialog(this, new ActionDialog.ClickCallback<View>() {
                        @Override
                        public void onClick(ActionDialog dialog, View view) {
                            // The dialog can be confirmed after the screen has started closing, so
                            // activity state is checked again.
                            if (!isActive()) {
                                return;
                            }
                            agreed = true;
                            choiceIv.setImageResource(R.mipmap.icon_choice_pay);
                            startWeixinLogin();
                        }
                    });
                } else {
                    startWeixinLogin();
                }
                break;
            case R.id.sign_other_btn:
                // Cancels any running attempt before handing over to LoginActivity.
                resetLogin(null);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.user_statement:
                HelpActivity.startWithTitle(this,"用户服务条款", "http://www.sample-studio.example/newapp/default/#/?app=示例应用&abb=样例&c=样例软件工作室&type=py");
                break;
            case R.id.privacy:
                HelpActivity.startWithTitle(this,getString(R.string.app_name) + "隐私政策", "http://www.sample-studio.example/newapp/default/#/pages/privacy/xz/privacy?app=示例应用&abb=样例&c=样例软件工作室&type=py&appid=YOUR_APP_ID");
                break;
            case R.id.m_choice_iv:
                // Only flips the flag and the checkmark; an attempt already running is not
                // affected.
                agreed = !agreed;
                choiceIv.setImageResource(agreed ? R.mipmap.icon_choice_pay : R.mipmap.icon_unchoice);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Set first, so resetLogin skips the UI work and onActivityResult stops forwarding.
        destroyed = true;
        resetLogin(null);
        // Drops auth or login results that are already posted but not yet run.
        mainHandler.removeCallbacksAndMessages(null);
        if (shareApi != null) {
            shareApi.release();
        }
        super.onDestroy();
    }
}
