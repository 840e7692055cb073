/*
 * Wires a TipDilalog to its layout: the constructor finds the title and tip text views and a read
 * button, stores the text views in the dialog's fields and sends read clicks to onViewClicked, and
 * unbind undoes all of it. The dialog's content view must already be set, because every lookup
 * searches the window's decor view.
 */
package com.galdarex.fishes.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class TipDilalog_ViewBinding implements Unbinder {
  private TipDilalog target;

  private View readView;

  @UiThread
  public TipDilalog_ViewBinding(TipDilalog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TipDilalog_ViewBinding(final TipDilalog target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    // The read view is kept in a field only so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.m_read_tv, "method 'onViewClicked'");
    readView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TipDilalog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTitleTv = null;
    target.mTipTv = null;

    readView.setOnClickListener(null);
    readView = null;
  }
}
