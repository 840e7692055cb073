/*
 * Lets the user bind a phone number to the account. The code button checks the number and requests
 * an SMS code through ParsedApiRequest. The returned data is kept as expectedCode, and a message
 * to countdownHandler shows a toast and starts a 60-second countdown on the button. The bind
 * button compares the typed code with expectedCode and submits the phone through UserInfoManager;
 * on success it refreshes rights, posts a refresh event on RxBus and finishes. Back and skip both
 * leave through onBackPressed, which also refreshes rights.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.request.UserInfoManager;
import com.galdarex.fishes.api.request.ParsedApiRequest;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.main.BaseActivity;

public class BindMobileActivity extends BaseActivity {

    /**
     * Values of Message.what handled by countdownHandler; request callbacks send these so the
     * toast and countdown run on the handler's thread.
     */
    private static final int MSG_CODE_SENT = 0;
    private static final int MSG_SHOW_ERROR = 1;

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_skip_tv)
    TextView mSkipTv;
    @BindView(R.id.phone_et)
    EditText mPhoneEt;
    @BindView(R.id.code_et)
    EditText mCodeEt;
    @BindView(R.id.code)
    TextView mCodeTv;
    String type;
    String phone;
    String inputCode;
    String expectedCode;
    String status;
    @BindView(R.id.m_bind_tv)
    TextView mBindTv;
    /**
     * Blocks a second bind submission while one is pending; it is reset only when the request
     * fails.
     */
    private boolean binding;

    private UserInfoManager bindSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    protected void initView() {
        bindSubscription = new UserInfoManager(this);
        type = getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");
        mTitleTv.setText(R.string.手机绑定);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        countdownSeconds = 60;
        // Without a "status" extra the user may skip binding. With one, the skip button is hidden
        // and "isBind" is stored as TRUE.
        if (StringUtil.isEmptyText(status)) {
            mSkipTv.setVisibility(View.VISIBLE);
        } else {
            mSkipTv.setVisibility(View.GONE);
            CacheStore.put(this, "isBind", Boolean.TRUE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so rights are refreshed whether the user leaves by back,
        // the back icon or skip.
        RightsManager.getInstance(this).refreshRights("", null);
    }

    /**
     * countdownTotal is the value countdownSeconds is restored to when a countdown ends, ready for
     * the next code request.
     */
    private final int countdownTotal = 60;
    private int countdownSeconds;

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_CODE_SENT:
                    ToastUtil.showToast(BindMobileActivity.this, getString(R.string.验证码已发送));
                    startCountdown();
                    break;

                case MSG_SHOW_ERROR:
                    // MSG_SHOW_ERROR expects the error text as a String in msg.obj.
                    String error = (String) msg.obj;
                    ToastUtil.showToast(BindMobileActivity.this, error);
                    break;

                default:
                    break;
            }
        }
    };

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrements before testing. Starting from 60, ticks show 59 down to 0. The next tick
            // reaches -1, restores the plain label and resets the counter to 60, so the button
            // stays locked for about 61 seconds.
            countdownSeconds--;
            if (countdownSeconds >= 0) {
                String msg = getString(R.string.获取验证码) + "(" + String.valueOf(countdownSeconds) + "s)";
                mCodeTv.setText(msg);
                mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
                countdownHandler.postDelayed(this, 1000);
            } else {
                mCodeTv.setText(getString(R.string.获取验证码));
                countdownSeconds = countdownTotal;
                // The code button becomes clickable again only here, when the countdown has run
                // out.
                mCodeTv.setClickable(true);
                mCodeTv.setTextColor(getResources().getColor(R.color.smssdk_getcode_textcolor_selector));
            }
        }
    };

    @OnClick({R.id.m_back_iv, R.id.code, R.id.m_bind_tv, R.id.m_skip_tv})
    public void onClick(View view) {
        new Intent();
        switch (view.getId()) {
            case R.id.code:
                phone = mPhoneEt.getText().toString();
                // An empty number and a malformed number get different toasts; only a number
                // accepted by CommonUtils.isPhoneNumber triggers the SMS request.
                if (StringUtil.isEmptyText(phone)) {
                    ToastUtil.showToast(BindMobileActivity.this, getString(R.string.请输入手机号));
                } else if (CommonUtils.isPhoneNumber(phone)) {
                    requestSmsCode();
                } else {
                    ToastUtil.showToast(BindMobileActivity.this, getString(R.string.手机号格式不正确));
                }
                break;

            case R.id.m_back_iv:
            case R.id.m_skip_tv:
                // Back and skip share onBackPressed, so both also refresh rights on the way out.
                onBackPressed();
                break;

            case R.id.m_bind_tv:
                phone = mPhoneEt.getText().toString();
                inputCode = mCodeEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(BindMobileActivity.this, getString(R.string.请输入手机号));
                } else if (TextUtils.isEmpty(inputCode)) {
                    ToastUtil.showToast(BindMobileActivity.this, getString(R.string.请输入验证码));
                } else if (inputCode.equals(expectedCode)) {
                    submitBinding();
                } else {
                    ToastUtil.showToast(BindMobileActivity.this, getString(R.string.验证码不正确));
                }
                break;
        }
    }

    private void requestSmsCode() {
        ParsedApiRequest sendSmsRequest = new ParsedApiRequest(this);
        // On success the returned data becomes expectedCode and MSG_CODE_SENT is sent, so the
        // toast and the countdown run on countdownHandler rather than on the callback's thread.
        sendSmsRequest.requestParsed(new ResultCallback() {
            @Override
            public void onFailed(String message) {
                showError(message);
            }

            @Override
            public void onSuccess(String data) {
                expectedCode = data;
                countdownHandler.sendEmptyMessage(MSG_CODE_SENT);
            }

            @Override
            public void onFailed(String resultCode, String message) {
                // The two-argument failure is handed to CallbackDispatcher.notifyFailed together
                // with this callback.
                CallbackDispatcher.notifyFailed(this, resultCode, message);
            }
        }, phone);
    }

    private void submitBinding() {
        if (binding) {
            return;
        }
        binding = true;
        // The disabled button and the binding flag together prevent duplicate bind requests until
        // this one answers.
        mBindTv.setEnabled(false);
        bindSubscription.fetchUserInfo(UserInfoManager.buildRequest().withTelephone(phone),
                new UserInfoManager.UserInfoCallback() {
            @Override
            public void onSuccess(String objUserInfo) {
                status = "onSuccess";
                // On success, "isBind" is stored as FALSE, rights are refreshed, and a TagMessage
                // "login_complete" is posted on the "refresh" tag before the screen closes.
                CacheStore.put(BindMobileActivity.this, "isBind", Boolean.FALSE);
                RightsManager.getInstance(BindMobileActivity.this).refreshRights("", null);
                RxBus.get().post("refresh", new TagMessage("login_complete"));
                finish();
            }

            @Override
            public void onFailed(String message) {
                // Failure re-enables the bind button and clears the flag so the user can retry.
                binding = false;
                mBindTv.setEnabled(true);
                showError(message);
            }
        });
    }

    private void startCountdown() {
        // The code button is made non-clickable, so it cannot start a second countdown while this
        // one runs. The first label shows the full count, 60 on first use, and the first tick
        // follows after one second.
        mCodeTv.setClickable(false);
        String start = getString(R.string.获取验证码) + "(" + String.valueOf(countdownSeconds) + "s)";
        mCodeTv.setText(start);
        mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
        countdownHandler.postDelayed(countdownTask, 1000);
    }

    @Override
    protected void onDestroy() {
        if (bindSubscription != null) {
            // The subscription is disposed first, so no bind result reaches this activity while it
            // is being torn down.
            bindSubscription.dispose();
        }
        super.onDestroy();
        // Removes queued toast messages and pending countdown ticks, so none of them touch the
        // views after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacks(countdownTask);
    }

    @Override
    public void finish() {
        if (bindSubscription != null) {
            // Disposing here as well stops a pending bind callback as soon as the screen starts
            // closing, before onDestroy runs.
            bindSubscription.dispose();
        }
        super.finish();
    }
}
