/*
 * Connects a ToSettingDialog's close icon and confirm button to its onViewClicked handler, which
 * gets the tapped view and switches on its id; unbind detaches both listeners. Views are found
 * under the dialog window's decor view, so the content view must already be set.
 */
package com.galdarex.fishes.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class ToSettingDialog_ViewBinding implements Unbinder {
  private ToSettingDialog target;

  private View closeView;

  private View sureView;

  @UiThread
  public ToSettingDialog_ViewBinding(ToSettingDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToSettingDialog_ViewBinding(final ToSettingDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.m_close_iv, "method 'onViewClicked'");
    closeView = view;
    // The debouncing listener drops a second tap that arrives before the main thread re-enables
    // clicks, so a double tap can't report to the callback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onViewClicked'");
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    closeView.setOnClickListener(null);
    closeView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
