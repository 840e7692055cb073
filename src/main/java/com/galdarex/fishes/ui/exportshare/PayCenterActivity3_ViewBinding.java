/*
 * Wires PayCenterActivity3 to its layout: it looks up views by id under a root view, fills the
 * four view fields, and attaches a click listener to six views that all forward to the activity's
 * single onClick. The constructor must run after the activity's content is set, because every
 * lookup is required. unbind undoes the wiring once, nulling the fields and detaching each
 * listener it kept a reference to.
 */
package com.galdarex.fishes.ui.exportshare;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

/**
 * Holds the clickable views so unbind can remove their listeners after the activity's fields are
 * nulled.
 */
public class PayCenterActivity3_ViewBinding implements Unbinder {
    private PayCenterActivity3 target;

    private View vipView;
    private View payView;
    private View life_memberView;
    private View wechatView;
    private View alipayView;
    private View rootView;

    @UiThread
    public PayCenterActivity3_ViewBinding(PayCenterActivity3 target) {
        // Uses the window's decor view as the search root, so any view in the content hierarchy
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PayCenterActivity3_ViewBinding(final PayCenterActivity3 target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if the id is missing, with the description text explaining
        // which field or method needed it.
        view = Utils.findRequiredView(source, R.id.m_choice_vip_iv, "field 'mChoiceVipIv' and method 'onClick'");
        target.mChoiceVipIv = Utils.castView(view, R.id.m_choice_vip_iv, "field 'mChoiceVipIv'", ImageView.class);
        vipView = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive before the pending one has
        // been handled, so a double tap on pay does not start two payments.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The WeChat and Alipay icons get no listener; their selections come from the m_wechat_ll
        // and m_alipay_ll rows bound below.
        target.mChoiceWxIv = Utils.findRequiredViewAsType(source, R.id.m_choice_wx_iv, "field 'mChoiceWxIv'", ImageView.class);
        target.mChoiceAliIv = Utils.findRequiredViewAsType(source, R.id.m_choice_ali_iv, "field 'mChoiceAliIv'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.m_pay_tv, "field 'mPayTv' and method 'onClick'");
        target.mPayTv = Utils.castView(view, R.id.m_pay_tv, "field 'mPayTv'", TextView.class);
        payView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The lifetime-member view has no field and is kept only to detach its listener later.
        view = Utils.findRequiredView(source, R.id.iv_life_member, "method 'onClick'");
        life_memberView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_wechat_ll, "method 'onClick'");
        wechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_alipay_ll, "method 'onClick'");
        alipayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_root, "method 'onClick'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PayCenterActivity3 target = this.target;
        // A second unbind throws instead of silently passing.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target first makes any later unbind fail the check above.
        this.target = null;
        target.mChoiceVipIv = null;
        target.mChoiceWxIv = null;
        target.mChoiceAliIv = null;
        target.mPayTv = null;
        vipView.setOnClickListener(null);
        vipView = null;

        payView.setOnClickListener(null);
        payView = null;
        life_memberView.setOnClickListener(null);
        life_memberView = null;
        wechatView.setOnClickListener(null);
        wechatView = null;
        alipayView.setOnClickListener(null);
        alipayView = null;
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
