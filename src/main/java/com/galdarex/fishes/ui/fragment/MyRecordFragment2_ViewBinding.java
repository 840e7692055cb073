/*
 * Connects MyRecordFragment2 to its layout. It fills three view fields, routes list item taps to
 * OnItemClick with just the position, and routes taps on the VIP image to the no-argument
 * onViewClicked(). The two views that carry listeners are kept here so unbind() can detach them.
 * unbind() works once and throws on any later call.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class MyRecordFragment2_ViewBinding implements Unbinder {
    private MyRecordFragment2 target;

    private View recordListView;
    private View vipView;

    @UiThread
    public MyRecordFragment2_ViewBinding(final MyRecordFragment2 fragment, View source) {
        this.target = fragment;

        fragment.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        View view = Utils.findRequiredView(source, R.id.m_record_lv, "field 'mRecordLv' and method 'OnItemClick'");
        fragment.mRecordLv = Utils.castView(view, R.id.m_record_lv, "field 'mRecordLv'", ListView.class);
        this.recordListView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Only the position reaches the fragment; the parent, the row view and the id are
                // dropped, so the fragment has to map the position to its own data.
                fragment.OnItemClick(position);
            }
        });
        fragment.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
        View vipView = Utils.findRequiredView(source, R.id.m_vip_iv, "method 'onViewClicked'");
        this.vipView = vipView;
        // Unlike the list, the VIP image uses a debounced listener, so rapid repeat taps collapse
        // into one call.
        vipView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyRecordFragment2 fragment = this.target;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        fragment.mRootLl = null;
        fragment.mRecordLv = null;
        fragment.mEmptyLl = null;

        ((AdapterView<?>) recordListView).setOnItemClickListener(null);
        this.recordListView = null;
        this.vipView.setOnClickListener(null);
        this.vipView = null;
    }
}
