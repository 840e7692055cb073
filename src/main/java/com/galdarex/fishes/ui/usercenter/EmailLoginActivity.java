/*
 * Email-and-password login screen: initView wires the back, forgot-password, confirm and checkbox
 * views and builds an agreement sentence in which two substrings become clickable links that open
 * HelpActivity. Pressing confirm runs attemptLogin, which checks both fields and the agreed flag,
 * asking through a privacy dialog when the box is unticked. login then stores the credentials in
 * the AccountSession singleton and starts a UserLoginTask. Task results are posted as Messages to
 * a Handler, so the progress dialog, toasts, refresh broadcast and finish run on the thread that
 * created it. A second handler, finishHandler, serves the ThirdPartyLogin callbacks and closes the
 * screen on either outcome.
 */
package com.galdarex.fishes.ui.usercenter;

import text.util.log.LogSwitch;
import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.login.ThirdPartyLogin;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.request.UserLoginTask;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.main.BaseActivity;

/**
 * 邮箱登录
 */
public class EmailLoginActivity extends BaseActivity implements View.OnClickListener, ThirdPartyLogin.LoginCallback{

    private EditText emailInput;
    private EditText passwordInput;
    LinearLayout rootLayout;
    ImageView choiceImage;
    /**
     * Mirrors the agreement checkbox; starts unticked for each new instance, is flipped by the
     * choice image, and is set true when the user accepts the dialog in attemptLogin.
     */
    boolean agreed = false;
    TextView rightView;
    TextView titleView;
    /**
     * Kept in a field so the latest task stays referenced; each login call replaces it with a new
     * UserLoginTask.
     */
    UserLoginTask loginTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_email;
    }

    @SuppressLint("HandlerLeak")
    Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                String errorMessage = (String) msg.obj;
                Toast.makeText(EmailLoginActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    };


    /**
     * Span placed over the second link range of the agreement sentence; its page title is the app
     * name followed by a second string resource.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.startWithTitle(EmailLoginActivity.this,getString(R.string.app_name)+getString(R.string.隐私政策),"http://www.help-pages.example/newapp/default/#/pages/privacy/xz/privacy?app=配音鱼&abb=ExCo&c=ExampleCorp&type=py&appid=andpyy");
        }
    };

    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.startWithTitle(EmailLoginActivity.this,getString(R.string.用户服务条款) ,"http://www.help-pages.example/newapp/default/#/?app=配音鱼&abb=ExCo&c=ExampleCorp&type=py");
        }
    };

    @Override
    protected void initView() {
        // The inline assignment keeps the root layout in rootLayout while also passing it to
        // setStatusBarPadding.
        CommonUtils.setStatusBarPadding(this, rootLayout = findViewById(R.id.m_root_ll));
        rightView = findViewById(R.id.m_right_tv);
        titleView = findViewById(R.id.m_title_tv);
        TextView agreementTextView = findViewById(R.id.agreement_tv);

        findViewById(R.id.m_back_iv).setOnClickListener(this);
        findViewById(R.id.forget_pd).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        String txt = new String(getString(R.string.我已阅读并同意));
        SpannableStringBuilder ssb = new SpannableStringBuilder(txt);
        String s = getString(R.string.用户服务条款2);
        String s2 = getString(R.string.隐私政策2);
        // Both substrings must occur in the agreement text, because indexOf returns -1 when they
        // are absent and setSpan rejects a negative start.
        int start = txt.indexOf(s);
        int start2 = txt.indexOf(s2);

        // Each link gets its own ForegroundColorSpan because attaching the same span object again
        // moves it rather than copying it. For example, link text starting at index 7 with length
        // 6 puts both spans over 7 to 13. EXCLUSIVE_EXCLUSIVE stops them from growing when text is
        // inserted at their edges.
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        ssb.setSpan(userAgreementSpan, start, start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(fcs, start, start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        ssb.setSpan(privacySpan, start2, start2 + s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(fcs2, start2, start2 + s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, so the
        // coloured ranges would not react to taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setText(ssb);

        titleView.setText("登录");
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);

        choiceImage = findViewById(R.id.m_choice_iv);
        choiceImage.setOnClickListener(this);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_pd);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.m_back_iv:

                finish();
                break;
            // These standalone views open the same two pages as the spans, but with literal titles
            // instead of string resources.
            case R.id.privacy:
                HelpActivity.startWithTitle(EmailLoginActivity.this,getString(R.string.app_name)+"隐私政策","http://www.help-pages.example/newapp/default/#/pages/privacy/xz/privacy?app=配音鱼&abb=ExCo&c=ExampleCorp&type=py&appid=andpyy");
                break;
            case R.id.user_statement:
                HelpActivity.startWithTitle(EmailLoginActivity.this,"用户服务条款","http://www.help-pages.example/newapp/default/#/?app=配音鱼&abb=ExCo&c=ExampleCorp&type=py");
                break;
            case R.id.forget_pd:
                startActivity(new Intent(this, FindpasswordActivity.class));
                break;

            // Toggles agreed and swaps the icon; the icon is the only visible sign of the flag.
            case R.id.m_choice_iv:
                if(agreed){
                    agreed = false;
                    choiceImage.setImageResource(R.mipmap.icon_unchoice);
                }
                else{
                    agreed = true;
                    choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            case R.id.confirm:
                attemptLogin();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static launcher; any exception from startActivity is caught and printed, so the calling
     * activity carries on.
     */
    public static void start7(Activity activity) {
        try {
            activity.startActivity(new Intent(activity,EmailLoginActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 第三方登录
    @Override
    public void onFailed(String error) {
        // Posting the result instead of calling finish here moves the toast and finish onto the
        // handler's thread, even when the callback arrives on another thread.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = error;
        finishHandler.sendMessage(msg);
    }

    @Override
    public void onSuccess() {
        LogSwitch.debug("ThirdPartLogin","onSuccess EmailLoginActivity");
        Message msg = new Message();
        msg.what = 0;
        finishHandler.sendMessage(msg);
    }

    // 邮箱登录
    private void attemptLogin() {

        // Empty-field checks come before the agreement check, so the privacy dialog appears only
        // once both fields are filled; each failed check shows a toast and returns with the screen
        // left open.
        final String email = emailInput.getText().toString();
        final String password = passwordInput.getText().toString();
        if (StringUtil.isEmptyText(email)) {
            Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringUtil.isEmptyText(password)) {
            Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
            return;
        }

        if(!agreed){
            // Accepting the dialog ticks the box and continues straight into login with the values
            // captured above, so the user does not press confirm again.
            DialogHelper.showPrivacyDialog(EmailLoginActivity.this, new ActionDialog.ClickCallback<View>() {
                @Override
                public void onClick(ActionDialog actionDialog, View view) {
                    agreed = true;
                    choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                    login(email,password);
                }
            });
        }else {
            login(email,password);
        }

    }

    private void login(String email,String password){

        // The credentials go into the session singleton before the request starts, so they are
        // already set whatever the outcome; authType "email" is the same type that is later passed
        // to the task.
        AccountSession.getInstance().account = email;
        AccountSession.getInstance().authPassword = password;
        AccountSession.getInstance().authType = "email";
        // This dialog is dismissed in both handler branches below.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "登录中...");

        // This handler is created inside login, which runs from a click on the main thread, so
        // task results are handled there. what 0 means success with the type string in obj; what 1
        // means failure with the error text in obj.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what){
                    case 0:
                        progressDialog.dismiss();
                        String message = (String) msg.obj;
                        // The success toast shows the type string that the task handed to
                        // onSuccess.
                        Toast.makeText(EmailLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        //登录数据同步刷新
                        RxBus.get().post("refresh", new TagMessage("login"));
                        //刷新权益
                        RightsManager.getInstance(EmailLoginActivity.this).refreshRights("",null);

                        // The screen closes only after the refresh broadcast and the rights
                        // refresh have been started. On failure, case 1 leaves it open for another
                        // attempt.
                        finish();
                        break;

                    case 1:
                        progressDialog.dismiss();
                        String errorMessage = (String) msg.obj;
                        Toast.makeText(EmailLoginActivity.this,errorMessage,Toast.LENGTH_SHORT).show();

                        break;
                }
            }
        };
        // Each attempt builds a new task; the trailing arguments are type, account and password,
        // in that order.
        loginTask = new UserLoginTask(this);
        loginTask.login(new UserLoginTask.LoginCallback() {
            @Override
            public void onFailed(String error) {

                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.obj = error;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String type) {

                Message msg = new android.os.Message();
                msg.what = 0;
                msg.obj = type;
                handler.sendMessage(msg);

            }
        },"email",email,password);
    }

}
