/*
 * Lets the user verify a phone number in two steps. Tapping the code button checks the typed
 * number and asks the server for an SMS code; the returned value is kept in expectedCode, and a
 * 60-second countdown starts that blocks repeat requests. Tapping bind checks the number again,
 * compares the typed code locally against expectedCode, and then submits the number through a
 * UserInfoManager. Toasts from network callbacks and every countdown tick go through one Handler,
 * which onStop clears and onStart resumes; the manager is disposed on stop and dismiss and
 * recreated on restart.
 */
package com.galdarex.fishes.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.ParsedApiRequest;
import com.galdarex.fishes.api.request.UserInfoManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.DisplayHelper;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

public class PhoneVerifyDialog extends Dialog implements View.OnClickListener {
    private static final int MSG_CODE_SENT = 0;
    private static final int MSG_TOAST = 1;
    /**
     * Length of the resend lockout in seconds; countdown is reset to this value in onCreate and
     * whenever a countdown finishes.
     */
    private final int countdownTotal = 60;
    Context context;

    EditText phoneEdit;
    EditText codeEdit;

    TextView codeView;
    TextView cancelView;
    TextView bindView;

    String phone;
    String code;
    /**
     * Code returned by the server for the last request; it stays null until a request succeeds, so
     * a bind attempt before that always fails the comparison.
     */
    String expectedCode;
    private UserInfoManager smsSender;
    /**
     * True while a bind request is in flight, so repeated taps on bind cannot send it twice.
     */
    private boolean submitting;

    /**
     * Seconds left in the current lockout, lowered by one on each tick of countdownTask.
     */
    private int countdown;

    public PhoneVerifyDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE_SENT:
                    ToastUtil.showToast(context, "验证码已发送!");
                    startCountdown();
                    break;
                case MSG_TOAST:
                    String tip = (String) msg.obj;
                    ToastUtil.showToast(context, tip);
                    break;
            }
        }
    };
    /**
     * Each run lowers countdown by one and reschedules itself a second later. Starting from 60,
     * the label shows 60s down to 0s; the tick that takes countdown to -1 restores the plain
     * label, resets it to 60 and makes the button clickable again, about 61 seconds after the
     * start.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                codeView.setText("获取验证码(" + String.valueOf(countdown) + "s)");
                codeView.setTextColor(context.getResources().getColor(R.color.third_txt));
                handler.postDelayed(this, 1000);
            } else {
                codeView.setText("获取验证码");
                countdown = countdownTotal;
                codeView.setClickable(true);
                codeView.setTextColor(context.getResources().getColor(R.color.base_red));
            }
        }
    };

    /**
     * 绑定手机号
     */
    private void doBind() {
        if (submitting) return;

        // The flag and the disabled button are cleared only on failure; on success the dialog is
        // dismissed instead.
        submitting = true;
        bindView.setEnabled(false);

        smsSender.fetchUserInfo(UserInfoManager.buildRequest().withTelephone(phone), new UserInfoManager.UserInfoCallback() {
            @Override
            public void onFailed(String message) {
                submitting = false;
                bindView.setEnabled(true);

                // The failure text is shown by posting a MSG_TOAST message, not by calling the
                // toast directly from the callback.
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = message;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String phone) {
                dismiss();
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "认证成功!";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 发送验证码请求
     */
    private void requestCode() {
        new ParsedApiRequest(context).requestParsed(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // Keep the returned value so the bind step can check the typed code without
                // another request.
                expectedCode = response;
                handler.sendEmptyMessage(MSG_CODE_SENT);
            }

            @Override
            public void onFailed(String reason) {
            }

            @Override
            public void onFailed(String code, String message) {
                CallbackDispatcher.notifyFailed(this, code, message);
            }
        }, phone);
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // The button is disabled first so no second request can start during the lockout; the
        // first tick is posted one second later, so the initial label shows the full count.
        codeView.setClickable(false);
        codeView.setText("获取验证码(" + String.valueOf(countdown) + "s)");
        codeView.setTextColor(context.getResources().getColor(R.color.third_txt));
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    public void dismiss() {
        // The manager is disposed whenever the dialog goes away; onStart creates a fresh one if
        // the dialog is shown again.
        if (smsSender != null) {
            smsSender.dispose();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m_code_tv) {
            phone = phoneEdit.getText().toString();
            if (StringUtil.isEmptyText(phone)) {
                ToastUtil.showToast(context, "请输入手机号!");
                return;
            }
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtil.showToast(context, "手机号格式不正确!");
                return;
            }
            requestCode();

        } else if (id == R.id.m_cancle_tv) {
            dismiss();

        } else if (id == R.id.m_bind_tv) {
            phone = phoneEdit.getText().toString();
            code = codeEdit.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast(context, "请输入手机号!");
                return;
            }
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtil.showToast(context, "手机号格式不正确!");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(context, "请输入验证码!");
                return;
            }
            // The check is made locally against the value saved by requestCode; the server is
            // contacted through doBind only on a match.
            if (!code.equals(expectedCode)) {
                ToastUtil.showToast(context, "验证码不正确!");
                return;
            }
            doBind();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsSender = new UserInfoManager(context);
        setContentView(R.layout.dialog_verify_phone);
        // Width is the screen width minus 80dp in total; height follows the content.
        getWindow().setLayout(DisplayHelper.getScreenWidth(context) - DimensionUtils.dp2px(80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        phoneEdit = (EditText) findViewById(R.id.m_phone_et);
        codeEdit = (EditText) findViewById(R.id.m_code_et);
        codeView = (TextView) findViewById(R.id.m_code_tv);
        cancelView = (TextView) findViewById(R.id.m_cancle_tv);
        bindView = (TextView) findViewById(R.id.m_bind_tv);
        // Must be set before the first startCountdown, which shows this value as the starting
        // label.
        countdown = countdownTotal;
        // set click listener
        codeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        bindView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only when the manager reports itself disposed, such as after onStop. A new manager
        // is made and the bind button is re-enabled. A countdown cut short by onStop resumes from
        // its current value, because the code button is still unclickable.
        if (smsSender!=null && smsSender.isDisposed()) {
            smsSender = new UserInfoManager(context);
            submitting = false;
            bindView.setEnabled(true);
            if (!codeView.isClickable()) {   // counting down
                handler.postDelayed(countdownTask, 1000);
            }
        }
    }

    @Override
    protected void onStop() {
        if (smsSender != null) {
            smsSender.dispose();
        }
        // Removing every callback and message stops countdownTask and drops pending toasts, so no
        // tick touches the views while the dialog is stopped.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
