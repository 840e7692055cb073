/*
 * Binds BillFragment's list and empty-layout fields to views in the inflated layout and sends list
 * item taps to its OnItemClick method; unbind reverses both. The constructor fails immediately if
 * either required view is missing from the layout.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.widget.ListViewForScrollView;
import com.galdarex.fishes.R;

public class BillFragment_ViewBinding implements Unbinder {
    private BillFragment target;

    private View billsView;

    @UiThread
    public BillFragment_ViewBinding(final BillFragment target, View source) {
        this.target = target;

        View view;
        target.mBillsLv = Utils.castView(view = Utils.findRequiredView(source, R.id.m_bills_lv, "field 'mBillsLv' and method 'OnItemClick'"),
                R.id.m_bills_lv, "field 'mBillsLv'", ListViewForScrollView.class);
        // Kept here so unbind can remove the click listener after the fragment's field has been
        // nulled.
        billsView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the position is passed on; the fragment checks its range.
                target.OnItemClick(position);
            }
        });
        target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BillFragment target = this.target;
        // A second call throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBillsLv = null;
        target.mEmptyLl = null;

        ((AdapterView<?>) billsView).setOnItemClickListener(null);
        billsView = null;
    }
}
