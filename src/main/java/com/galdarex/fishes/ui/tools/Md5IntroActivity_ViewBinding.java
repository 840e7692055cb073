/*
 * Butter Knife binding for Md5IntroActivity: the constructor finds the required views, stores them
 * in the activity's fields, and wires the back icon to OnClick. unbind reverses this by clearing
 * the fields and the listener. findRequiredView fails when an id is absent from the layout.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class Md5IntroActivity_ViewBinding implements Unbinder {
  private Md5IntroActivity target;

  private View backView;

  @UiThread
  public Md5IntroActivity_ViewBinding(Md5IntroActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Md5IntroActivity_ViewBinding(final Md5IntroActivity target, View source) {
    this.target = target;

    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'OnClick'");
    backView = view;
    // The debouncing listener drops rapid repeated taps, so finish is not triggered several times
    // by one gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Md5IntroActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
