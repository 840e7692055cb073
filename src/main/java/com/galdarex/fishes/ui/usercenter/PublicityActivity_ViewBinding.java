/*
 * Binds PublicityActivity's views in the Butter Knife style. The constructor finds the title
 * TextView and the back button in the given view tree, failing if either is missing, and routes
 * back-button taps to onViewClicked through a debouncing listener. unbind undoes this and may be
 * called once.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class PublicityActivity_ViewBinding implements Unbinder {
  private PublicityActivity target;

  private View backView;

  @UiThread
  public PublicityActivity_ViewBinding(PublicityActivity target) {
    // Searches the window's decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PublicityActivity_ViewBinding(final PublicityActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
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
    PublicityActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;

    // Removing the listener drops the click listener's reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
