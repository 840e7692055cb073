/*
 * Runs a phone-binding form in two steps: "get code" validates the typed number and requests a
 * code, and "bind" compares the typed code with the one the server returned before submitting the
 * number through UserInfoManager. Results arrive in callbacks and reach the screen through the
 * handler, which shows toasts and starts a 60-second countdown on the code button. phoneNumber,
 * serverCode, countdown and sending are shared by these steps. onStop disposes the manager and
 * clears the handler, and onStart rebuilds the manager and resumes an interrupted countdown.
 */
package com.galdarex.fishes.dialog;

import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.ParsedApiRequest;
import com.galdarex.fishes.api.request.UserInfoManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.DisplayHelper;
import app.prefs.ToastUtil;

public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    Context context;

    EditText codeEdit;
    TextView codeButton;
    TextView cancelButton;
    TextView bindButton;
    EditText phoneEdit;

    String inputCode;
    String phoneNumber;
    /**
     * Holds the code string delivered by the code request. It stays null until a request succeeds,
     * so binding before that always fails the equality check with the "incorrect code" toast.
     */
    String serverCode;

    private UserInfoManager userInfoManager;
    /**
     * Guards submit against a second request while one is in flight. It is cleared only on
     * failure, on restart after a stop, or implicitly by dismissal on success.
     */
    private boolean sending;
    /**
     * Seconds left on the code button. It resets to totalSeconds once it drops below zero, so the
     * next countdown starts again from 60.
     */
    private int countdown;
    private final int totalSeconds = 60;
    private static final int MSG_CODE_SENT = 0;
    private static final int MSG_ERROR = 1;

    String extraText;
    String extraValue;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_CODE_SENT:
                    ToastUtil.showToast(context, context.getString(R.string.验证码已发送));
                    startCountdown();
                    break;
                case MSG_ERROR:
                    String msgStr = (String) msg.obj;
                    ToastUtil.showToast(context, msgStr);
                    break;
            }
        }
    };

    DoneCallback callback;

    public BindPhoneDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfoManager = new UserInfoManager(context);
        setContentView(R.layout.dialog_bind_phone);
        // Sizes the window to the screen width minus 80dp and lets the height wrap the content.
        getWindow().setLayout(DisplayHelper.getScreenWidth(context)- DimensionUtils.dp2px(80f), LinearLayout.LayoutParams.WRAP_CONTENT);
        phoneEdit = findViewById(R.id.m_phone_et);
        codeEdit = findViewById(R.id.m_code_et);
        codeButton = findViewById(R.id.m_code_tv);
        cancelButton = findViewById(R.id.m_cancle_tv);
        bindButton = findViewById(R.id.m_bind_tv);
        codeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        countdown = totalSeconds;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop disposes the manager, so a disposed one here means the dialog was stopped and
        // shown again. It is rebuilt, and the submit lock and button are reset.
        if (userInfoManager != null && userInfoManager.isDisposed()){
            userInfoManager = new UserInfoManager(context);
            sending = false;
            bindButton.setEnabled(true);
            // A non-clickable code button means a countdown was running when onStop removed the
            // handler callbacks, so the tick is posted again and the countdown continues from the
            // stored value.
            if (!codeButton.isClickable()){
                handler.postDelayed(countdownTask, 1000);
            }
        }
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements first. From 60 the label shows 59 down to 0, and the tick after
            // 0 reaches -1, which restores the plain label, resets to 60 and makes the button
            // clickable again.
            countdown--;
            if(countdown >= 0){
                codeButton.setText(context.getString(R.string.获取验证码)+ "("+String.valueOf(countdown)+"s)");
                codeButton.setTextColor(context.getResources().getColor(R.color.third_txt));
                handler.postDelayed(this,1000);
            }else{
                codeButton.setText(context.getString(R.string.获取验证码));
                countdown = totalSeconds;
                codeButton.setClickable(true);
                codeButton.setTextColor(context.getResources().getColor(R.color.smssdk_getcode_textcolor_selector));
            }
        }
    };

    @Override
    protected void onStop() {
        if (userInfoManager != null){
            userInfoManager.dispose();
        }
        super.onStop();
        // Removing every callback and message stops the countdown and drops pending toasts while
        // the dialog is not visible.
        handler.removeCallbacksAndMessages(null);
    }

    private void submit(){
        if (sending){
            return;
        }
        sending = true;
        bindButton.setEnabled(false);
        // Submits only the phone number captured when the code was requested, not the current text
        // of the phone field. On success it notifies the caller and closes; on failure it unlocks
        // the bind button and routes the error to a toast.
        userInfoManager.fetchUserInfo(UserInfoManager
                .buildRequest().withTelephone(phoneNumber), new UserInfoManager.UserInfoCallback() {
            @Override
            public void onSuccess(String info) {
                if (callback != null){
                    callback.onDone();
                }
                dismiss();
            }

            @Override
            public void onFailed(String errorMsg) {
                sending= false;
                bindButton.setEnabled(true);
                Message message = new Message();
                message.what = MSG_ERROR;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        });
    }

    private void requestCode(){
        ResultCallback codeCallback = new ResultCallback() {
            @Override
            public void onSuccess(String info) {
                serverCode = info;
                handler.sendEmptyMessage(MSG_CODE_SENT);
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onFailed(String biz, String errorMsg) {
                // Two-argument failures are passed to CallbackDispatcher together with this
                // callback.
                CallbackDispatcher.notifyFailed(this, biz, errorMsg);
            }
        };
        ParsedApiRequest parsedApiRequest = new ParsedApiRequest(context);
        parsedApiRequest.requestParsed(codeCallback, phoneNumber);
    }

    private void startCountdown(){
        //开始验证码倒计时
        codeButton.setClickable(false);
        // Shows the full starting value, for example "(60s)", and the first decrement follows one
        // second later.
        codeButton.setText(context.getString(R.string.获取验证码)+ "("+String.valueOf(countdown)+"s)");
        codeButton.setTextColor(context.getResources().getColor(R.color.third_txt));
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    public void dismiss() {
        if (userInfoManager != null){
            userInfoManager.dispose();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_cancle_tv :
                dismiss();
                break;
            case R.id.m_code_tv:
                phoneNumber = phoneEdit.getText().toString();
                // The number is captured here, only after a tap on the code button, so bind sees
                // an empty phoneNumber until a code has been requested.
                if (StringUtil.isEmptyText(phoneNumber)){
                    ToastUtil.showToast(context, context.getString(R.string.请输入手机号));
                    return;
                }
                if (!CommonUtils.isPhoneNumber(phoneNumber)){
                    ToastUtil.showToast(context, context.getString(R.string.手机号格式不正确));
                    return;
                }
                requestCode();
                break;
            case R.id.m_bind_tv:
                inputCode = codeEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)){
                    ToastUtil.showToast(context, context.getString(R.string.请输入手机号));
                    return;
                }
                if (TextUtils.isEmpty(inputCode)){
                    ToastUtil.showToast(context, context.getString(R.string.请输入验证码));
                    return;
                }
                // The check is local: the typed code must exactly equal the string the code
                // request returned.
                if (!inputCode.equals(serverCode)){
                    ToastUtil.showToast(context, context.getString(R.string.验证码不正确));
                    return;
                }
                submit();
                break;
        }
    }

    public void setCallback(DoneCallback callback) {
        this.callback = callback;
    }
}
