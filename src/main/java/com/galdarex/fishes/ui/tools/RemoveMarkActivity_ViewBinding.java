/*
 * Connects RemoveMarkActivity's three view fields to its layout and routes clicks on the link
 * text, back icon and play layout to its OnClick method through debouncing listeners. The
 * clickable views are kept here so unbind can detach their listeners and clear the activity's
 * fields, which may happen only once.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class RemoveMarkActivity_ViewBinding implements Unbinder {
    private RemoveMarkActivity target;

    private View backView;

    private View playLayoutView;

    private View copyUrlView;

    @UiThread
    public RemoveMarkActivity_ViewBinding(RemoveMarkActivity target) {
        // Uses the window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RemoveMarkActivity_ViewBinding(final RemoveMarkActivity target, View source) {
        this.target = target;

        View view;
        // The description string ends up in the exception thrown when an id is missing or has the
        // wrong type.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        // tv_copy_url is both a bound field and a click target, so it is looked up once and then
        // cast.
        view = Utils.findRequiredView(source, R.id.tv_copy_url, "field 'mTvCopyUrl' and method 'OnClick'");
        target.mTvCopyUrl = Utils.castView(view, R.id.tv_copy_url, "field 'mTvCopyUrl'", TextView.class);
        copyUrlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'OnClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_layout, "method 'OnClick'");
        playLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RemoveMarkActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mTvCopyUrl = null;

        // Listeners are detached so the views no longer reach the activity through this binding.
        copyUrlView.setOnClickListener(null);
        copyUrlView = null;
        backView.setOnClickListener(null);
        backView = null;
        playLayoutView.setOnClickListener(null);
        playLayoutView = null;
    }
}
