/*
 * Binds PermissionDialog's cancel and confirm views to its onViewClicked handler through debounced
 * click listeners, and can later detach them. The constructor looks both views up by id and keeps
 * them so that unbind can clear their listeners. unbind may run only once.
 */
package com.galdarex.fishes.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class PermissionDialog_ViewBinding implements Unbinder {
    private PermissionDialog target;

    private View cancelButton;
    private View sureButton;

    @UiThread
    public PermissionDialog_ViewBinding(PermissionDialog dialog) {
        // Searches the dialog window's decor view, so the dialog's content must already be set or
        // the required-view lookup throws.
        this(dialog, dialog.getWindow().getDecorView());
    }

    @UiThread
    public PermissionDialog_ViewBinding(final PermissionDialog dialog, View source) {
        this.target = dialog;

        View view;
        view = Utils.findRequiredView(source, R.id.m_cancle_tv, "method 'onViewClicked'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onViewClicked'");
        sureButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A null target marks an earlier unbind, so a second call fails instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        cancelButton.setOnClickListener(null);
        cancelButton = null;
        sureButton.setOnClickListener(null);
        sureButton = null;

    }
}
