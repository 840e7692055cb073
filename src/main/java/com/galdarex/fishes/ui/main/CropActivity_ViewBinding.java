/*
 * Binds CropActivity's title text, root layout and crop image view from a view tree into the
 * activity's fields. It also routes clicks on five controls (back, reset, left rotate, right
 * rotate, confirm) to the activity's single onViewClicked handler. The constructor does every
 * lookup and attaches every listener at once, and unbind reverses all of it and may run only once.
 * The five click views are kept in fields so that unbind can detach their listeners.
 */
package com.galdarex.fishes.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which treats a null value as a sign that it
     * already ran.
     */
    private CropActivity target;

    private View backView;

    private View resetView;

    private View leftRotateView;

    private View rightRotateView;

    private View confirmView;

    @UiThread
    public CropActivity_ViewBinding(CropActivity target) {
        // Uses the window's decor view as the lookup root, so every bound id must exist somewhere
        // in the activity's view hierarchy.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CropActivity_ViewBinding(final CropActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws IllegalStateException, with the quoted field name in the
        // message, if the id is absent or the view is not of the given class.
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.mCropIv = Utils.findRequiredViewAsType(source, R.id.m_crop_iv, "field 'mCropIv'", CropImageView.class);
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        backView = view;
        // The debouncing listener drops any click that arrives before the main thread re-enables
        // clicks after an earlier debounced click, so a fast double tap reaches onViewClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the clicked view through, so one handler serves all five controls.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_reset_ll, "method 'onViewClicked'");
        resetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_left_rotate_ll, "method 'onViewClicked'");
        leftRotateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_right_rotate_ll, "method 'onViewClicked'");
        rightRotateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_confirm_iv, "method 'onViewClicked'");
        confirmView = view;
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
        CropActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the rest of the work makes a second call fail at the check above.
        this.target = null;

        target.mTitleTv = null;
        target.mRootLl = null;
        target.mCropIv = null;

        // Removing each listener drops the anonymous listener, and its reference to the activity,
        // from the view.
        backView.setOnClickListener(null);
        backView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        leftRotateView.setOnClickListener(null);
        leftRotateView = null;
        rightRotateView.setOnClickListener(null);
        rightRotateView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
