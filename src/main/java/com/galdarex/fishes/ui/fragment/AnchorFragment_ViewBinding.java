/*
 * Binds AnchorFragment's four view fields and its VIP button click to views found by id in the
 * inflated layout, and undoes those bindings in unbind. The constructor fills the fields and
 * attaches a debouncing click listener that calls onViewClicked; unbind nulls the fields, removes
 * the listener and drops the fragment reference.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class AnchorFragment_ViewBinding implements Unbinder {
    private AnchorFragment target;

    /**
     * Kept so unbind can remove the click listener.
     */
    private View vipView;

    @UiThread
    public AnchorFragment_ViewBinding(final AnchorFragment fragment, View source) {
        this.target = fragment;

        // findRequiredViewAsType throws when the id is missing or the view has another type, so
        // layout mismatches show up at bind time.
        fragment.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        fragment.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        fragment.mLabelRv = Utils.findRequiredViewAsType(source, R.id.m_label_rv, "field 'mLabelRv'", RecyclerView.class);
        fragment.mAnchorLv = Utils.findRequiredViewAsType(source, R.id.m_anchor_lv, "field 'mAnchorLv'", GridView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.m_vip_iv, "method 'onViewClicked'");
        vipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        AnchorFragment target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mLabelRv = null;
        target.mAnchorLv = null;

        vipView.setOnClickListener(null);
        vipView = null;

        this.target = null;
    }
}
