/*
 * Signs the user in by phone and SMS code, by email and password, or through the WEIXIN platform,
 * once the user has agreed to the terms. Result callbacks never touch views directly: each posts a
 * message to handler, which shows toasts, starts the countdown, dismisses the loading dialog, and
 * on success binds the invite code and finishes. The SMS path needs requestSmsCode to have filled
 * phone and expectedCode before attemptSmsLogin can pass. The email path stores the credentials in
 * AccountSession before running UserLoginTask. Every login goes through whenAgreed, and onDestroy
 * drops pending messages and the countdown.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import lib.log.core.Logger;
import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.ParsedApiRequest;
import com.galdarex.fishes.api.request.UserBindingApi;
import com.galdarex.fishes.api.request.UserLoginTask;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.bl.bizinterface.model.ParamInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.login.ThirdPartyLogin;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Login with a phone number and an SMS code (the default), or with email and password; WeChat
 * sign-in as on LoginActivity. An invite code, when filled in, binds the inviter after login.
 */
public class OtherLoginActivity extends BaseActivity implements ThirdPartyLogin.LoginCallback {
    /**
     * Message codes for handler. Each result callback posts one of these instead of updating
     * views, and handleMessage turns it into a toast, the countdown, dismissal of the loading
     * dialog, or finish().
     */
    private static final int MSG_CODE_SENT = 0;
    private static final int MSG_SHOW_ERROR = 1;
    private static final int MSG_LOGIN_SUCCESS = 2;
    private static final int MSG_LOGIN_FAILED = 3;
    private static final int MSG_EMAIL_LOGIN_SUCCESS = 4;

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_sms_tv)
    TextView mSmsTv;
    @BindView(R.id.m_sms_ll)
    LinearLayout mSmsLl;
    @BindView(R.id.m_phone_et)
    EditText mPhoneEt;
    @BindView(R.id.m_code_et)
    EditText mCodeEt;
    @BindView(R.id.m_code_tv)
    TextView mCodeTv;
    @BindView(R.id.m_email_ll)
    LinearLayout mEmailLl;
    @BindView(R.id.m_email_et)
    EditText mEmailEt;
    @BindView(R.id.m_password_et)
    EditText mPwdEt;
    @BindView(R.id.m_forget_tv)
    TextView mForgetTv;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    @BindView(R.id.m_invite_et)
    EditText mInviteEt;
    @BindView(R.id.agreement_tv)
    TextView mAgreementTv;

    /**
     * Toggled by the agreement check image and set to true once the privacy dialog is accepted;
     * whenAgreed reads it before every login.
     */
    boolean agreedToTerms = false;
    /** true: phone and SMS code; false: email and password. */
    boolean smsMode = true;
    /**
     * The number the last code was requested for, so attemptSmsLogin can refuse the code when the
     * phone field was changed after the request.
     */
    String phone;
    /**
     * Filled from the success data of requestSmsCode; it stays null until a code was requested, so
     * before that any typed code fails the comparison.
     */
    String expectedCode;
    /**
     * Only one loading dialog is tracked; dismissLogining nulls the reference, so a second dismiss
     * does nothing.
     */
    AlertDialog loadingDialog;
    UMShareAPI shareApi;

    /**
     * With 60, startCountdown shows (60s), countdownTask then shows 59 down to 0 once a second,
     * and the next tick re-enables the button, about 61 seconds after the code was sent.
     */
    private final int countdownTotal = 60;
    private int countdownSeconds = countdownTotal;

    /**
     * Created without a looper argument while the activity is constructed on the main thread, so
     * every message runs on the main thread and may update views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_EMAIL_LOGIN_SUCCESS posts the "login" refresh event and refreshes rights before
            // sharing the success steps. The SMS and WEIXIN logins arrive at MSG_LOGIN_SUCCESS
            // directly and skip those two steps.
            switch (msg.what) {
                case MSG_CODE_SENT:
                    ToastUtil.showToast(OtherLoginActivity.this, getString(R.string.验证码已发送));
                    startCountdown();
                    break;
                case MSG_SHOW_ERROR:
                    ToastUtil.showToast(OtherLoginActivity.this, (String) msg.obj);
                    break;
                case MSG_EMAIL_LOGIN_SUCCESS:
                    ToastUtil.showToast(OtherLoginActivity.this, (String) msg.obj);
                    RxBus.get().post("refresh", new TagMessage("login"));
                    RightsManager.getInstance(OtherLoginActivity.this).refreshRights("", null);
                    // fall through: the rest is as for the other logins
                case MSG_LOGIN_SUCCESS:
                    // bindInviter runs before finish() because it still reads this screen's invite
                    // field.
                    dismissLogining();
                    bindInviter();
                    finish();
                    break;
                case MSG_LOGIN_FAILED:
                    dismissLogining();
                    ToastUtil.showToast(OtherLoginActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Each run lowers the counter and reschedules itself a second later while the counter is 0 or
     * above. The run that takes it below 0 restores the label, resets the counter to
     * countdownTotal and re-enables the button without rescheduling.
     */
    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds >= 0) {
                mCodeTv.setText(getString(R.string.获取验证码) + "(" + countdownSeconds + "s)");
                mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
                handler.postDelayed(this, 1000);
            } else {
                mCodeTv.setText(getString(R.string.获取验证码));
                countdownSeconds = countdownTotal;
                mCodeTv.setClickable(true);
                mCodeTv.setTextColor(getResources().getColor(R.color.smssdk_getcode_textcolor_selector));
            }
        }
    };

    /**
     * Both spans open HelpActivity with a title built from string resources and an empty second
     * argument.
     */
    private final ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.startWithTitle(OtherLoginActivity.this, getString(R.string.app_name) + getString(R.string.隐私政策), "");
        }
    };

    private final ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.startWithTitle(OtherLoginActivity.this, getString(R.string.用户服务条款), "");
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_login;
    }

    @Override
    protected void initView() {
        mTitleTv.setText("登录");
        mRightTv.setVisibility(View.GONE);
        String text = getString(R.string.我已阅读并同意);
        SpannableStringBuilder spans = new SpannableStringBuilder(text);
        String terms = getString(R.string.用户服务条款2);
        String privacy = getString(R.string.隐私政策2);
        // The link words are found in the full agreement text with indexOf. A word that is not
        // found gives -1, and its spans are skipped, so that part stays plain text.
        int termsIndex = text.indexOf(terms);
        int privacyIndex = text.indexOf(privacy);
        if (termsIndex >= 0) {
            spans.setSpan(termsSpan, termsIndex, termsIndex + terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), termsIndex, termsIndex + terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (privacyIndex >= 0) {
            spans.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the words
        // would be colored but would not react.
        mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementTv.setText(spans);
        // Kept for the WEIXIN authorization that onClick starts.
        shareApi = UMShareAPI.get(this);
        // Applies the initial smsMode of true, so the phone form shows first.
        showMode();
    }

    /**
     * Shows the inputs of the current mode; mSmsTv offers the other one.
     */
    private void showMode() {
        mSmsLl.setVisibility(smsMode ? View.VISIBLE : View.GONE);
        mPhoneEt.setVisibility(smsMode ? View.VISIBLE : View.GONE);
        mCodeEt.setVisibility(smsMode ? View.VISIBLE : View.GONE);
        mCodeTv.setVisibility(smsMode ? View.VISIBLE : View.GONE);
        mEmailLl.setVisibility(smsMode ? View.GONE : View.VISIBLE);
        mEmailEt.setVisibility(smsMode ? View.GONE : View.VISIBLE);
        mPwdEt.setVisibility(smsMode ? View.GONE : View.VISIBLE);
        mForgetTv.setVisibility(smsMode ? View.GONE : View.VISIBLE);
        // The toggle label names the mode the user can switch to, not the current one.
        mSmsTv.setText(smsMode ? "邮箱登录" : "验证码登录");
    }

    @OnClick({R.id.m_sms_tv, R.id.m_code_tv, R.id.m_forget_tv, R.id.m_choice_iv, R.id.m_back_iv, R.id.m_confirm_btn, R.id.wx})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_back_iv) {
            finish();
        } else if (id == R.id.m_sms_tv) {
            smsMode = !smsMode;
            showMode();
        } else if (id == R.id.m_code_tv) {
            // The trimmed number is stored in the field even when it is rejected below;
            // requestSmsCode reads it from there, and attemptSmsLogin compares against it later.
            phone = mPhoneEt.getText().toString().trim();
            if (StringUtil.isEmptyText(phone)) {
                ToastUtil.showToast(this, getString(R.string.请输入手机号));
            } else if (CommonUtils.isPhoneNumber(phone)) {
                requestSmsCode();
            } else {
                ToastUtil.showToast(this, getString(R.string.手机号格式不正确));
            }
        } else if (id == R.id.m_forget_tv) {
            startActivity(new Intent(this, FindpasswordActivity.class));
        } else if (id == R.id.m_choice_iv) {
            // The image is the only visible sign of agreement and is kept in step with the flag
            // here and in whenAgreed.
            agreedToTerms = !agreedToTerms;
            mChoiceIv.setImageResource(agreedToTerms ? R.mipmap.icon_choice_pay : R.mipmap.icon_unchoice);
        } else if (id == R.id.m_confirm_btn) {
            if (smsMode) {
                attemptSmsLogin();
            } else {
                attemptEmailLogin();
            }
        } else if (id == R.id.wx) {
            // The "logining" refresh event is posted only after agreement, just before
            // authorization starts; the result arrives in authListener.
            whenAgreed(new Runnable() {
                @Override
                public void run() {
                    RxBus.get().post("refresh", new TagMessage("logining"));
                    shareApi.getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                }
            });
        }
    }

    /**
     * Runs the login at once when the terms are agreed, else after the privacy dialog's consent.
     */
    private void whenAgreed(final Runnable login) {
        if (agreedToTerms) {
            login.run();
            return;
        }
        // The login runs only from this click callback, which also records the agreement so later
        // attempts skip the dialog.
        DialogHelper.showPrivacyDialog(this, new ActionDialog.ClickCallback<View>() {
            @Override
            public void onClick(ActionDialog dialog, View view) {
                agreedToTerms = true;
                mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                login.run();
            }
        });
    }

    private void requestSmsCode() {
        // The success data becomes the code to expect. Both outcomes go through handler so the
        // toast and the countdown run on the main thread.
        new ParsedApiRequest(this).requestParsed(new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                expectedCode = data;
                handler.sendEmptyMessage(MSG_CODE_SENT);
            }

            @Override
            public void onFailed(String message) {
                handler.obtainMessage(MSG_SHOW_ERROR, message).sendToTarget();
            }

            @Override
            public void onFailed(String resultCode, String message) {
                CallbackDispatcher.notifyFailed(this, resultCode, message);
            }
        }, phone);
    }

    /**
     * Disables the button and shows the full count at once; the first countdownTask run comes one
     * second later.
     */
    private void startCountdown() {
        mCodeTv.setClickable(false);
        mCodeTv.setText(getString(R.string.获取验证码) + "(" + countdownSeconds + "s)");
        mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * The code typed must be the one sent to the number it was sent to; then the number signs in.
     */
    private void attemptSmsLogin() {
        final String inputPhone = mPhoneEt.getText().toString().trim();
        String inputCode = mCodeEt.getText().toString().trim();
        if (StringUtil.isEmptyText(inputPhone)) {
            ToastUtil.showToast(this, getString(R.string.请输入手机号));
        } else if (StringUtil.isEmptyText(inputCode)) {
            ToastUtil.showToast(this, getString(R.string.请输入验证码));
        } else if (!inputPhone.equals(phone) || !inputCode.equals(expectedCode)) {
            ToastUtil.showToast(this, getString(R.string.验证码不正确));
        } else {
            whenAgreed(new Runnable() {
                @Override
                public void run() {
                    // The loading dialog is shown before the call so that MSG_LOGIN_SUCCESS or
                    // MSG_LOGIN_FAILED from the callback can dismiss it.
                    showLogining();
                    ThirdPartyLogin.getInstance(OtherLoginActivity.this).loginWithSms(inputPhone, OtherLoginActivity.this);
                }
            });
        }
    }

    private void attemptEmailLogin() {
        final String email = mEmailEt.getText().toString().trim();
        // Unlike the email, the password is not trimmed, so leading and trailing spaces stay part
        // of it.
        final String password = mPwdEt.getText().toString();
        if (StringUtil.isEmptyText(email)) {
            ToastUtil.showToast(this, "请输入您的邮箱");
        } else if (StringUtil.isEmptyText(password)) {
            ToastUtil.showToast(this, "请输入您的密码");
        } else {
            whenAgreed(new Runnable() {
                @Override
                public void run() {
                    loginWithEmail(email, password);
                }
            });
        }
    }

    /**
     * As on EmailLoginActivity: the credentials go into the session, then request "1004".
     */
    private void loginWithEmail(String email, String password) {
        // The credentials are written into AccountSession before the task starts, and are also
        // passed to it as arguments along with the type "email".
        AccountSession.getInstance().account = email;
        AccountSession.getInstance().authPassword = password;
        AccountSession.getInstance().authType = "email";
        showLogining();
        new UserLoginTask(this).login(new UserLoginTask.LoginCallback() {
            @Override
            public void onSuccess(String msg) {
                // The success message is shown as a toast under MSG_EMAIL_LOGIN_SUCCESS, before
                // the shared success steps.
                handler.obtainMessage(MSG_EMAIL_LOGIN_SUCCESS, msg).sendToTarget();
            }

            @Override
            public void onFailed(String msg) {
                handler.obtainMessage(MSG_LOGIN_FAILED, msg).sendToTarget();
            }
        }, "email", email, password);
    }

    private void bindInviter() {
        // A missing or empty field means there is no inviter, and nothing is sent.
        String inviteCode = mInviteEt == null ? "" : mInviteEt.getText().toString().trim();
        if (StringUtil.isEmptyText(inviteCode)) {
            return;
        }
        // Uses the application context because the activity finishes right after this call; the
        // outcome is only logged, never shown or retried.
        new UserBindingApi(getApplicationContext()).bindUser(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.logInfo("bind inviter: " + result);
            }

            @Override
            public void onFailed(String error) {
                Logger.logError("bind inviter: " + error);
            }
        }, inviteCode);
    }

    private void showLogining() {
        loadingDialog = DialogHelper.showLoadingDialog(this, getString(R.string.登录中));
    }

    private void dismissLogining() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Receives the result of the WEIXIN authorization started in onClick.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Logger.log(platform.getName());
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Copies the platform data into ParamInfo: openid becomes the auth password, and
            // unionid, name, gender and iconurl fill the other fields. The remaining contact
            // fields are set to empty strings.
            ParamInfo info = new ParamInfo();
            info.authtype = "weixin";
            info.authname = data.get("name");
            info.authpassword = data.get("openid");
            info.authunionid = data.get("unionid");
            info.name = data.get("name");
            info.sex = data.get("gender");
            info.qq = "";
            info.telephone = "";
            info.weixin = "";
            info.email = "";
            info.photo = data.get("iconurl");
            // Records "isWeixinInstalled" as true once an authorization has completed.
            CacheStore.put(OtherLoginActivity.this, "isWeixinInstalled", Boolean.TRUE);
            // The loading dialog is shown only here, so an error or cancel reported before this
            // point leaves no dialog to dismiss.
            showLogining();
            ThirdPartyLogin.getInstance(OtherLoginActivity.this).loginWithWeixin(info, OtherLoginActivity.this);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showToast(OtherLoginActivity.this, t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * ThirdPartyLogin.LoginCallback results for the SMS and WEIXIN logins, posted to handler so
     * the UI work runs on the main thread.
     */
    @Override
    public void onSuccess() {
        handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
    }

    @Override
    public void onFailed(String message) {
        handler.obtainMessage(MSG_LOGIN_FAILED, message).sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI, which uses it to finish the platform authorization
        // and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and the countdown so no callback updates views or calls finish()
        // after destruction; the "hide_logining" event then goes out on the refresh bus.
        handler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(countdownTask);
        RxBus.get().post("refresh", new TagMessage("hide_logining"));
    }
}
