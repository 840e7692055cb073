/*
 * Connects OtherLoginActivity's view fields to widgets under a root view and routes clicks on
 * seven widgets to the activity's single onClick(View). The one-argument constructor uses the
 * window's decor view as that root. Each required lookup passes a description that names the field
 * or method in the exception raised when the id is missing or has the wrong type. unbind clears
 * the activity's fields and the stored views' listeners, and a second call throws
 * IllegalStateException.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class OtherLoginActivity_ViewBinding implements Unbinder {
    private OtherLoginActivity target;

    /**
     * Clickable views are kept so unbind can remove their listeners; back, confirm and wx get no
     * activity field, so these are their only references here.
     */
    private View smsView;
    private View codeView;
    private View forgetView;
    private View choiceView;
    private View backView;
    private View confirmView;
    private View wechatView;

    @UiThread
    public OtherLoginActivity_ViewBinding(OtherLoginActivity target) {
        // Uses the activity's decor view as the root, so every id is looked up across the whole
        // window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OtherLoginActivity_ViewBinding(final OtherLoginActivity target, View source) {
        this.target = target;

        // Reused for each clickable widget: found first, cast into the activity field where one
        // exists, stored, then given a listener.
        View view;
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mRightTv = Utils.findRequiredViewAsType(source, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_sms_tv, "field 'mSmsTv' and method 'onClick'");
        target.mSmsTv = Utils.castView(view, R.id.m_sms_tv, "field 'mSmsTv'", TextView.class);
        smsView = view;
        // DebouncingOnClickListener drops rapid repeat clicks; every widget calls the same
        // target.onClick, which has to tell them apart by the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mSmsLl = Utils.findRequiredViewAsType(source, R.id.m_sms_ll, "field 'mSmsLl'", LinearLayout.class);
        target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.m_phone_et, "field 'mPhoneEt'", EditText.class);
        target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.m_code_et, "field 'mCodeEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.m_code_tv, "field 'mCodeTv' and method 'onClick'");
        target.mCodeTv = Utils.castView(view, R.id.m_code_tv, "field 'mCodeTv'", TextView.class);
        codeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mEmailLl = Utils.findRequiredViewAsType(source, R.id.m_email_ll, "field 'mEmailLl'", LinearLayout.class);
        target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.m_email_et, "field 'mEmailEt'", EditText.class);
        target.mPwdEt = Utils.findRequiredViewAsType(source, R.id.m_password_et, "", EditText.class);
        view = Utils.findRequiredView(source, R.id.m_forget_tv, "field 'mForgetTv' and method 'onClick'");
        target.mForgetTv = Utils.castView(view, R.id.m_forget_tv, "field 'mForgetTv'", TextView.class);
        forgetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_choice_iv, "field 'mChoiceIv' and method 'onClick'");
        target.mChoiceIv = Utils.castView(view, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
        choiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mInviteEt = Utils.findRequiredViewAsType(source, R.id.m_invite_et, "field 'mInviteEt'", EditText.class);
        target.mAgreementTv = Utils.findRequiredViewAsType(source, R.id.agreement_tv, "field 'mAgreementTv'", TextView.class);
        // Back, confirm and wx are bound for clicks only; no activity field receives them.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_confirm_btn, "method 'onClick'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wx, "method 'onClick'");
        wechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local and the field nulled first, so a repeated unbind fails
        // at the check above instead of clearing twice.
        OtherLoginActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTitleTv = null;
        target.mRightTv = null;
        target.mSmsTv = null;
        target.mSmsLl = null;
        target.mPhoneEt = null;
        target.mCodeEt = null;
        target.mCodeTv = null;
        target.mEmailLl = null;
        target.mEmailEt = null;
        target.mPwdEt = null;
        target.mForgetTv = null;
        target.mChoiceIv = null;
        target.mInviteEt = null;
        target.mAgreementTv = null;

        // Clearing each listener drops the anonymous listener's reference to the activity before
        // the view reference is released.
        smsView.setOnClickListener(null);
        smsView = null;
        codeView.setOnClickListener(null);
        codeView = null;
        forgetView.setOnClickListener(null);
        forgetView = null;
        choiceView.setOnClickListener(null);
        choiceView = null;
        backView.setOnClickListener(null);
        backView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
        wechatView.setOnClickListener(null);
        wechatView = null;
    }
}
