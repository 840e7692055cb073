/*
 * Connects ExampleTxtActivity to its layout by looking up its required views by id and storing
 * them in the activity's fields. It also wires the back button to the activity's onClick through a
 * debouncing listener. unbind reverses both steps once, setting the fields and the listener to
 * null.
 */
package com.galdarex.fishes.ui.tts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.R;

public class ExampleTxtActivity_ViewBinding implements Unbinder {
  private ExampleTxtActivity target;

  private View backView;

  @UiThread
  public ExampleTxtActivity_ViewBinding(ExampleTxtActivity target) {
    // Uses the window's decor view as the root for every id lookup.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    ExampleTxtActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.tabLayout = null;
    target.mViewPager = null;

    // The click listener is removed so the back view no longer calls into the activity.
    backView.setOnClickListener(null);
    backView = null;
  }

  @UiThread
  public ExampleTxtActivity_ViewBinding(final ExampleTxtActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required and typed, so a missing id or a view of the wrong class fails here
    // instead of leaving a field null.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tl_1, "field 'tabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    // Clicks are routed to the activity's single onClick, which checks the view id itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }
}
