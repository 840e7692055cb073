/*
 * Binds MediaActivity's layout views to its fields and sends clicks on the back and commit views
 * to the activity's onClick, using ButterKnife helpers that throw when a required view is missing.
 * The one-argument constructor binds against the window's decor view. unbind clears the fields and
 * listeners and can succeed only once per binding.
 */
package com.galdarex.fishes.ui.task;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.R;

public class MediaActivity_ViewBinding implements Unbinder {
  private MediaActivity activity;

  private View backView;

  private View commitView;

  @UiThread
  public MediaActivity_ViewBinding(MediaActivity activity) {
    // The decor view is used as the lookup root, so the activity's content view must already be
    // set, or the required lookups below throw.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public MediaActivity_ViewBinding(final MediaActivity activity, View source) {
    this.activity = activity;

    activity.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    activity.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    activity.mSlideTab = Utils.findRequiredViewAsType(source, R.id.m_slide_tab, "field 'mSlideTab'", SlidingTabLayout.class);
    activity.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    backView = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    // The debouncing listener suppresses rapid repeat clicks, so a double tap reaches onClick
    // once; the commit view's listener below behaves the same.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        activity.onClick(view);
      }
    });
    commitView = Utils.findRequiredView(source, R.id.m_commit_tv, "method 'onClick'");
    commitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        activity.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaActivity activity = this.activity;
    // A second unbind finds the reference already nulled and throws instead of clearing twice.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mRootLl = null;
    activity.mTitleTv = null;
    activity.mSlideTab = null;
    activity.mViewPager = null;

    // Listeners are removed before the references are dropped, so the views no longer hold the
    // activity through the anonymous listener classes.
    backView.setOnClickListener(null);
    backView = null;
    commitView.setOnClickListener(null);
    commitView = null;
  }
}
