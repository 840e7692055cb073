/*
 * Butter Knife binder that connects BillsActivity to its layout. The constructor finds each
 * required view by id and assigns it to the matching activity field. It also wires the back button
 * to onViewClicked through a debouncing listener. unbind nulls those fields and detaches the
 * listener, and may run only once.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.R;

public class BillsActivity_ViewBinding implements Unbinder {
    private BillsActivity target;

    private View view;

    @UiThread
    public BillsActivity_ViewBinding(BillsActivity target) {
        // Searches the window's decor view, so the activity's content view must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BillsActivity_ViewBinding(final BillsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has a different type; the
        // quoted text names the field in that error message.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mLoadingLl = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLl'",
                RelativeLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mTabLayout'",
                SlidingTabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);

        // The back button is kept in a field so unbind can remove its click listener.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        // DebouncingOnClickListener lets only one of several rapid taps through, so finish is not
        // triggered repeatedly by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BillsActivity target = this.target;
        // A second unbind throws, because target is nulled by the first call.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mLoadingLl = null;
        target.mTabLayout = null;
        target.mViewPager = null;

        view.setOnClickListener(null);
        view = null;
    }
}
