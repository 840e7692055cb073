/*
 * Binds RealExampleFragment's sample list into its mExampleLv field from the source view. unbind
 * clears that field and may be called only once.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class RealExampleFragment_ViewBinding implements Unbinder {
    private RealExampleFragment target;

    @UiThread
    public RealExampleFragment_ViewBinding(RealExampleFragment target, View source) {
        this.target = target;

        // Throws, naming the field, when the view is missing or not a ListView.
        target.mExampleLv = Utils.findRequiredViewAsType(source, R.id.m_example_lv, "field 'mExampleLv'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RealExampleFragment target = this.target;
        // A second unbind fails because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mExampleLv = null;
    }
}
