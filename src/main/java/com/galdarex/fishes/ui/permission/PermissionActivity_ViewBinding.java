/*
 * Connects PermissionActivity's layout and list fields to views found by id, in the window's decor
 * view or a given root, and clears them again in unbind. A missing id or wrong view type throws
 * instead of leaving a field null; unbind may run only once, since a second call finds target
 * already cleared and throws.
 */
package com.galdarex.fishes.ui.permission;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class PermissionActivity_ViewBinding implements Unbinder {
  private PermissionActivity target;

  @UiThread
  public PermissionActivity_ViewBinding(PermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionActivity_ViewBinding(PermissionActivity target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.mPermissionLv = Utils.findRequiredViewAsType(source, R.id.m_permission_lv, "field 'mPermissionLv'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.mPermissionLv = null;
  }
}
