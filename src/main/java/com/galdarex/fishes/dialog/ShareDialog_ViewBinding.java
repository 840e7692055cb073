/*
 * Wires ShareDialog to its inflated views. The constructor finds each view by id, assigns the six
 * field-bound views to the dialog, and gives the eight clickable views a DebouncingOnClickListener
 * that forwards to ShareDialog.onViewClicked. It keeps its own reference to each clickable view so
 * that unbind can detach the listeners and clear the dialog's fields. ButterKnife.bind in
 * ShareDialog.onCreate looks this class up after setContentView, so the views already exist.
 */
package com.galdarex.fishes.dialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class ShareDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as cleared.
   */
  private ShareDialog target;

  /**
   * These view references are kept only so that unbind can remove their click listeners.
   */
  private View smallView;

  private View circleView;

  private View otherView;

  private View circle1View;

  private View wechatView;

  private View qqView;

  private View other1View;

  private View cancelView;

  @UiThread
  public ShareDialog_ViewBinding(ShareDialog target) {
    // Searches from the window's decor view, so the dialog's content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareDialog_ViewBinding(final ShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // method in that error. castView checks that the view is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.m_small_ll, "field 'mSmallLl' and method 'onViewClicked'");
    target.mSmallLl = Utils.castView(view, R.id.m_small_ll, "field 'mSmallLl'", LinearLayout.class);
    smallView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so one tap
    // starts one share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_circle_ll, "field 'mCircleLl' and method 'onViewClicked'");
    target.mCircleLl = Utils.castView(view, R.id.m_circle_ll, "field 'mCircleLl'", LinearLayout.class);
    circleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_other_ll, "field 'mOtherLl' and method 'onViewClicked'");
    target.mOtherLl = Utils.castView(view, R.id.m_other_ll, "field 'mOtherLl'", LinearLayout.class);
    otherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_circle1_ll, "field 'mCircle1Ll' and method 'onViewClicked'");
    target.mCircle1Ll = Utils.castView(view, R.id.m_circle1_ll, "field 'mCircle1Ll'", LinearLayout.class);
    circle1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // layout and view get only fields and no click handling.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    // The remaining four ids are method-only bindings: they get no dialog field, only a listener.
    view = Utils.findRequiredView(source, R.id.m_wechat_ll, "method 'onViewClicked'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_qq_ll, "method 'onViewClicked'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_other1_ll, "method 'onViewClicked'");
    other1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_cancle_tv, "method 'onViewClicked'");
    cancelView = view;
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
    ShareDialog target = this.target;
    // A second unbind call throws here instead of failing on null views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmallLl = null;
    target.mCircleLl = null;
    target.mOtherLl = null;
    target.mCircle1Ll = null;
    target.layout = null;
    target.view = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which
    // reference the dialog.
    smallView.setOnClickListener(null);
    smallView = null;
    circleView.setOnClickListener(null);
    circleView = null;
    otherView.setOnClickListener(null);
    otherView = null;
    circle1View.setOnClickListener(null);
    circle1View = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    other1View.setOnClickListener(null);
    other1View = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
