/*
 * Binds ConsumeActivity's annotated fields to views found under a root view and wires the back
 * icon to onViewClicked. unbind clears those fields and the listener again.
 */
package com.galdarex.fishes.ui.task;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class ConsumeActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind, which is how a second unbind is detected.
     */
    private ConsumeActivity target;

    /**
     * Kept only so that unbind can detach the click listener.
     */
    private View backView;

    @UiThread
    public ConsumeActivity_ViewBinding(ConsumeActivity activity) {
        // Without an explicit root, the activity window's decor view is searched.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public ConsumeActivity_ViewBinding(final ConsumeActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or has the wrong type; the quoted string names the field in
        // that error message.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mConsumeRv = Utils.findRequiredViewAsType(source, R.id.m_consume_rv, "field 'mConsumeRv'", RecyclerView.class);
        target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        backView = view;
        // DebouncingOnClickListener drops rapid repeat taps before calling onViewClicked.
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
        ConsumeActivity target = this.target;
        // Calling unbind twice throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mConsumeRv = null;
        target.mEmptyLl = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
