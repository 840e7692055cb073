/*
 * Looks up the views of a UserCenterFragment2 layout, stores 15 of them in the fragment's fields
 * and routes clicks on 14 views to the fragment's single onViewClicked. The constructor needs the
 * inflated layout, since every lookup is required and throws if an id is missing or has the wrong
 * class. unbind reverses the work and may run only once. Clickable views are also kept in this
 * object's own fields, so unbind can detach their listeners after the fragment's fields are
 * cleared. Views that are only clicked, never read, get no fragment field at all.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.my.widget.CircleImageView;
import com.my.widget.GradientView;
import com.galdarex.fishes.R;

/**
 * Binds 15 UserCenterFragment2 fields and its click targets, as ButterKnife 10.2.3 would generate it.
 */
public class UserCenterFragment2_ViewBinding implements Unbinder {
    /**
     * The bound fragment; unbind sets it to null, and that null is how a second unbind is
     * detected.
     */
    private UserCenterFragment2 target;

    /**
     * This and the following View fields each hold a view that got a click listener in the
     * constructor, so unbind can take the listener off again.
     */
    private View scanView;

    private View earnView;

    private View refreshView;

    private View copyView;

    private View userinfoView;

    private View pointsView;

    private View privilegeView;

    private View discountCouponView;

    private View discountCouponCloseView;

    private View billView;

    private View setView;

    private View feedbackView;

    private View aboutView;

    private View kefuView;

    @UiThread
    public UserCenterFragment2_ViewBinding(final UserCenterFragment2 target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found once, cast into the fragment's field where
        // one exists, kept here, then given a listener.
        View view;
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", RelativeLayout.class);
        target.mRootLl2 = Utils.findRequiredViewAsType(source, R.id.m_root_ll2, "field 'mRootLl2'", LinearLayout.class);
        target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
        // Views that are both a field and a click target are first found as a plain View, so the
        // same object can be kept here and cast for the fragment.
        view = Utils.findRequiredView(source, R.id.m_scan_row, "field 'mScanRow' and method 'onViewClicked'");
        target.mScanRow = Utils.castView(view, R.id.m_scan_row, "field 'mScanRow'", LinearLayout.class);
        scanView = view;
        // The debouncing listener ignores repeat clicks until the first one has been handled, so a
        // fast double tap calls onViewClicked once; the tapped view is passed on so the fragment
        // can tell rows apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_earn_ll, "field 'mEarnRow' and method 'onViewClicked'");
        target.mEarnRow = Utils.castView(view, R.id.m_earn_ll, "field 'mEarnRow'", LinearLayout.class);
        earnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // These views are display only: each is bound to a field with no listener, so unbind just
        // nulls it.
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        target.mDiscountCouponTv = Utils.findRequiredViewAsType(source, R.id.discount_coupon_tv, "field 'mDiscountCouponTv'", TextView.class);
        target.mSnapUpIv = Utils.findRequiredViewAsType(source, R.id.snap_up_iv, "field 'mSnapUpIv'", ImageView.class);
        target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_refresh_iv, "field 'mRefreshVipIv' and method 'onViewClicked'");
        target.mRefreshVipIv = Utils.castView(view, R.id.m_refresh_iv, "field 'mRefreshVipIv'", ImageView.class);
        refreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mUserinfoTv = Utils.findRequiredViewAsType(source, R.id.m_userinfo_tv, "field 'mUserinfoTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.m_copy_tv, "field 'mCopyTv' and method 'onViewClicked'");
        target.mCopyTv = Utils.castView(view, R.id.m_copy_tv, "field 'mCopyTv'", GradientView.class);
        copyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mVipTimeTv = Utils.findRequiredViewAsType(source, R.id.m_viptime_tv, "field 'mVipTimeTv'", TextView.class);
        target.mDiscountCouponGroup = Utils.findRequiredViewAsType(source, R.id.discount_coupon_group, "field 'mDiscountCouponGroup'", ConstraintLayout.class);
        target.mVisitorBind = Utils.findRequiredViewAsType(source, R.id.visitor_bind_entry, "field 'mVisitorBind'", TextView.class);
        // From here on the views only take clicks: the fragment has no field for them, and only
        // this object holds them.
        view = Utils.findRequiredView(source, R.id.m_userinfo_ll, "method 'onViewClicked'");
        userinfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.points_ll, "method 'onViewClicked'");
        pointsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.privilege_iv, "method 'onViewClicked'");
        privilegeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.discount_coupon_iv, "method 'onViewClicked'");
        discountCouponView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The coupon group's close control shares the one handler with every other view, so
        // onViewClicked must tell them apart by id.
        view = Utils.findRequiredView(source, R.id.discount_coupon_close, "method 'onViewClicked'");
        discountCouponCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bill_ll, "method 'onViewClicked'");
        billView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_set_ll, "method 'onViewClicked'");
        setView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_feedback_ll, "method 'onViewClicked'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_about_ll, "method 'onViewClicked'");
        aboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_kefu_ll, "method 'onViewClicked'");
        kefuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    /**
     * Fields are cleared before listeners are removed; each anonymous listener holds the fragment,
     * so removing them stops the views from keeping it reachable.
     */
    @Override
    @CallSuper
    public void unbind() {
        UserCenterFragment2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call hits the check above and throws IllegalStateException.
        this.target = null;

        target.mRootLl = null;
        target.mRootLl2 = null;
        target.mHeadIv = null;
        target.mScanRow = null;
        target.mEarnRow = null;
        target.mNameTv = null;
        target.mDiscountCouponTv = null;
        target.mSnapUpIv = null;
        target.mSizeTv = null;
        target.mRefreshVipIv = null;
        target.mUserinfoTv = null;
        target.mCopyTv = null;
        target.mVipTimeTv = null;
        target.mDiscountCouponGroup = null;
        target.mVisitorBind = null;

        // Nulling the field alone would leave the listener, and through it the fragment, attached
        // to the view.
        scanView.setOnClickListener(null);
        scanView = null;
        earnView.setOnClickListener(null);
        earnView = null;
        refreshView.setOnClickListener(null);
        refreshView = null;
        copyView.setOnClickListener(null);
        copyView = null;
        userinfoView.setOnClickListener(null);
        userinfoView = null;
        pointsView.setOnClickListener(null);
        pointsView = null;
        privilegeView.setOnClickListener(null);
        privilegeView = null;
        discountCouponView.setOnClickListener(null);
        discountCouponView = null;
        discountCouponCloseView.setOnClickListener(null);
        discountCouponCloseView = null;
        billView.setOnClickListener(null);
        billView = null;
        setView.setOnClickListener(null);
        setView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
        kefuView.setOnClickListener(null);
        kefuView = null;
    }
}
