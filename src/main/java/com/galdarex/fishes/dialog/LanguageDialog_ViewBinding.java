/*
 * Wires LanguageDialog's list field and close button to their views and clears them again on
 * unbind. The one-argument constructor searches the dialog's decor view, so it works only after
 * setContentView has run.
 */
package com.galdarex.fishes.dialog;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class LanguageDialog_ViewBinding implements Unbinder {
    private LanguageDialog target;

    private View closeView;

    @UiThread
    public LanguageDialog_ViewBinding(LanguageDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @CallSuper
    @Override
    public void unbind() {
        LanguageDialog target = this.target;
        if (target == null) {
            // A second unbind finds target already null and throws, so each binding can be cleared
            // only once.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mLanguageLv = null;

        closeView.setOnClickListener(null);
        closeView = null;
    }

    @UiThread
    public LanguageDialog_ViewBinding(final LanguageDialog target, View source) {
        this.target = target;

        target.mLanguageLv = Utils.findRequiredViewAsType(source, R.id.m_language_lv, "field 'mLanguageLv'", ListView.class);
        closeView = Utils.findRequiredView(source, R.id.m_close_iv, "method 'onViewClicked'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession before it calls
        // the dialog's onViewClicked.
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }
}
