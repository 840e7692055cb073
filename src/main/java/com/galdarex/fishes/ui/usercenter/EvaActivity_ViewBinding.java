/*
 * Connects EvaActivity's annotated fields and click handler to the views of a layout. The
 * constructor looks up each id in the source view and casts it to the field's type, then routes
 * the back and submit views through debouncing listeners to onViewClicked. unbind reverses this
 * exactly once, nulling the fields and detaching the listeners.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.galdarex.fishes.R;

public class EvaActivity_ViewBinding implements Unbinder {
    private EvaActivity target;

    private View backView;
    private View evaView;

    @UiThread
    public EvaActivity_ViewBinding(EvaActivity target) {
        // Binds against the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvaActivity_ViewBinding(final EvaActivity target, View source) {
        this.target = target;

        // The quoted description names the field in the error raised when the id is missing or the
        // view is of another type.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        target.mEvaStar = Utils.findRequiredViewAsType(source, R.id.m_eva_star, "field 'mEvaStar'", SimpleRatingBar.class);
        target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
        target.mLimitTv = Utils.findRequiredViewAsType(source, R.id.m_limit_tv, "field 'mLimitTv'", TextView.class);
        backView = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        // DebouncingOnClickListener ignores rapid repeat taps, so a burst of clicks reaches
        // onViewClicked once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        evaView = Utils.findRequiredView(source, R.id.m_eva_tv, "method 'onViewClicked'");
        evaView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EvaActivity target = this.target;
        // Clearing target first makes any second unbind fail here instead of touching views that
        // are already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mEvaStar = null;
        target.mInputEt = null;
        target.mLimitTv = null;

        // Detaching the listeners stops the retained views from calling back into an activity
        // whose bindings are cleared.
        backView.setOnClickListener(null);
        backView = null;
        evaView.setOnClickListener(null);
        evaView = null;
    }
}
