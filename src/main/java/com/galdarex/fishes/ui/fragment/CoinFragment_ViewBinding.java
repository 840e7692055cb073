/*
 * Looks up CoinFragment's two grids and pay button in the inflated view, assigns them to its
 * fields and routes the button's clicks to onViewClicked; unbind undoes all of it. The binding can
 * be unbound once only, after which the fields are null.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.R;

/**
 * Binds 3 CoinFragment fields and its click targets, as ButterKnife 10.2.3 would generate it.
 */
public class CoinFragment_ViewBinding implements Unbinder {
    private CoinFragment target;

    /**
     * Kept only so unbind can take the click listener off the pay button.
     */
    private View payView;

    @UiThread
    public CoinFragment_ViewBinding(final CoinFragment target, View source) {
        this.target = target;

        View view;
        // The required lookups throw when a view is missing or of another type, naming the field
        // in the message.
        target.mCoinGv = Utils.findRequiredViewAsType(source, R.id.m_coin_gv, "field 'mCoinGv'", GridViewForScrollView.class);
        target.mPayGv = Utils.findRequiredViewAsType(source, R.id.m_pay_gv, "field 'mPayGv'", GridViewForScrollView.class);
        view = Utils.findRequiredView(source, R.id.m_pay_tv, "field 'mPayTv' and method 'onViewClicked'");
        target.mPayTv = Utils.castView(view, R.id.m_pay_tv, "field 'mPayTv'", TextView.class);
        payView = view;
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
        CoinFragment target = this.target;
        // A second unbind throws rather than passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCoinGv = null;
        target.mPayGv = null;
        target.mPayTv = null;

        payView.setOnClickListener(null);
        payView = null;
    }
}
