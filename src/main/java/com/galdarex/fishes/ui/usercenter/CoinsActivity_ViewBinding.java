/*
 * Binds CoinsActivity's root layout, tab strip and view pager from the given view tree and routes
 * back-button clicks to onViewClicked; unbind nulls those fields and detaches the listener, and it
 * may run only once.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import androidx.viewpager.widget.ViewPager;
import com.my.widget.NavigationTabStrip;
import com.galdarex.fishes.R;

/**
 * Binds 3 CoinsActivity fields and its click targets, as ButterKnife 10.2.3 would generate it.
 */
public class CoinsActivity_ViewBinding implements Unbinder {
    private CoinsActivity target;

    private View backView;

    @UiThread
    public CoinsActivity_ViewBinding(CoinsActivity target) {
        // Binds against the decor view, so the ids are searched across the whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CoinsActivity_ViewBinding(final CoinsActivity target, View source) {
        this.target = target;

        View view;
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.tab = Utils.findRequiredViewAsType(source, R.id.nts_top, "field 'tab'", NavigationTabStrip.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
        // The back button has no field; backView exists only so that unbind can remove its
        // listener.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CoinsActivity target = this.target;
        // A repeated unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLl = null;
        target.tab = null;
        target.mViewPager = null;

        // Clearing the listener drops the anonymous class's hold on target.
        backView.setOnClickListener(null);
        backView = null;
    }
}
