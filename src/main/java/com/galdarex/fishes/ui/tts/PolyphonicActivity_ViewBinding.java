/*
 * Connects PolyphonicActivity to its layout by looking up the title and input TextViews by id and
 * storing them in the activity's fields. The back and confirm views both get debouncing listeners
 * that forward to the activity's onClick, which tells them apart by id. unbind works only once,
 * setting the fields to null and removing both listeners.
 */
package com.galdarex.fishes.ui.tts;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class PolyphonicActivity_ViewBinding implements Unbinder {
  private PolyphonicActivity target;

  private View backView;

  private View confirmView;

  @UiThread
  public PolyphonicActivity_ViewBinding(PolyphonicActivity target) {
    // The window's decor view is the root for all the id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    PolyphonicActivity target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mInputTv = null;

    // Both listeners are removed so neither view calls back into the finished activity.
    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }

  @UiThread
  public PolyphonicActivity_ViewBinding(final PolyphonicActivity target, View source) {
    this.target = target;

    View view;
    // The lookups are required and typed, so a missing or mistyped view fails at binding time.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mInputTv = Utils.findRequiredViewAsType(source, R.id.m_input_tv, "field 'mInputTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The view local is reused; confirmView keeps its own reference so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.m_confirm_tv, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }
}
