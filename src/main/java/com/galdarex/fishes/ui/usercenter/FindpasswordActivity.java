/*
 * Lets a user request a password reset by email. The user enters an address and taps confirm. A
 * progress dialog is shown and EmailCodeSender is asked to send the code. Its success and failure
 * callbacks post a Message to a Handler, which dismisses the dialog and toasts the message text.
 * onDestroy dismisses any dialog still showing, and the Handler ignores results once the dialog is
 * gone.
 */
package com.galdarex.fishes.ui.usercenter;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarex.fishes.api.request.EmailCodeSender;
import com.galdarex.fishes.R;

public class FindpasswordActivity extends Activity implements View.OnClickListener {
    EditText mailEt;
    TextView titleTv;

    public static final String KEY_MAIL = "key_mail";

    /**
     * Adds the mail extra only when the given string has text, so a null or blank address launches
     * the screen with no extra.
     */
    public static final void launch(Context context, String mail) {
        Intent intent = new Intent(context, FindpasswordActivity.class);
        if (StringUtil.hasText(mail)) intent.putExtra(KEY_MAIL, mail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    void initViews() {
        setContentView(R.layout.activity_findpd);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.m_title_tv);
        titleTv.setText("找回密码");

        mailEt = (EditText) findViewById(R.id.input_mail);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                retrievePassword();
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    EmailCodeSender retriever;
    private ProgressDialog progressDialog;

    private void retrievePassword() {
        String mail = mailEt.getText().toString();
        // Stops before any dialog or request is created when the field is empty, so no network
        // call is made.
        if (StringUtil.isEmptyText(mail)) {
            Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
            return;
        }

        final ProgressDialog dialog = ProgressDialog.show(this, null, "密码找回中...");
        progressDialog = dialog;

        // The Handler is created inside onClick on the main thread, so its messages run there;
        // this lets the sender's callbacks update the UI from whatever thread they are called on.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // If the dialog has already been dismissed, for example by onDestroy, the late
                // result is dropped so no toast appears for a closed screen.
                if (!dialog.isShowing()) return;

                switch (msg.what) {
                    case 0:
                        dialog.dismiss();
                        // msg.obj is the string the callback received, shown as the toast text.
                        Toast.makeText(FindpasswordActivity.this, (CharSequence) msg.obj,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        dialog.dismiss();
                        Toast.makeText(FindpasswordActivity.this, (CharSequence) msg.obj,
                                Toast.LENGTH_LONG).show();
                        break;

                }
            }
        };
        retriever = new EmailCodeSender(this);

        retriever.sendEmailCode(
                new EmailCodeSender.EmailCodeCallback() {

                    @Override
                    public void onSuccess(String mail) {
                        // Both callbacks wrap the string they receive in a Message with what 0 and
                        // hand it to the Handler rather than touching the UI directly.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = mail;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed(String mail) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = mail;
                        mHandler.sendMessage(msg);
                    }
                }, mail);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog still showing keeps it from outliving its activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
