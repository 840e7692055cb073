/*
 * ButterKnife binding for MoreDialog. It finds the option grid and the cancel view under a root
 * view and stores the grid in mOptionGv. Grid item clicks go to OnItemClick with the item
 * position, and cancel clicks go to onViewClicked. unbind clears the field and both listeners and
 * may run only once.
 */
package com.galdarex.fishes.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class MoreDialog_ViewBinding implements Unbinder {
  private MoreDialog target;

  private View optionView;

  private View cancelView;

  @UiThread
  public MoreDialog_ViewBinding(MoreDialog target) {
    // Searches under the dialog window's decor view, so the content view must already be set, as
    // MoreDialog.onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreDialog_ViewBinding(MoreDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent. The text names the field and method for that
    // error message.
    view = Utils.findRequiredView(source, R.id.m_option_gv, "field 'mOptionGv' and method 'OnItemClick'");
    target.mOptionGv = Utils.castView(view, R.id.m_option_gv, "field 'mOptionGv'", GridView.class);
    optionView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.OnItemClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_cancle_tv, "method 'onViewClicked'");
    cancelView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap on cancel is
    // handled once.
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
    MoreDialog target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptionGv = null;

    ((AdapterView<?>) optionView).setOnItemClickListener(null);
    optionView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
