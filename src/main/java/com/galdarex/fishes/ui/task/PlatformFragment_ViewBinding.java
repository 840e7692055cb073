/*
 * Looks up PlatformFragment's two TextViews in the inflated view and assigns them to its fields.
 * unbind nulls those fields and throws if called a second time.
 */
package com.galdarex.fishes.ui.task;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class PlatformFragment_ViewBinding implements Unbinder {
  private PlatformFragment fragment;

  @UiThread
  public PlatformFragment_ViewBinding(PlatformFragment fragment, View source) {
    this.fragment = fragment;

    // Each lookup throws if the id is absent or the view is not a TextView, so a layout lacking
    // either id fails at bind time.
    fragment.activity_play_tv = Utils.findRequiredViewAsType(source, R.id.activity_play_tv, "field 'activity_play_tv'", TextView.class);
    fragment.bonus_content = Utils.findRequiredViewAsType(source, R.id.bonus_content, "field 'bonus_content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlatformFragment fragment = this.fragment;
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.fragment = null;

    fragment.activity_play_tv = null;
    fragment.bonus_content = null;
  }
}
