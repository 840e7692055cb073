/*
 * Connects AICreateActivity to its layout by finding each view by id under a root view and
 * assigning it to the matching activity field. The two tab labels and the back icon get click
 * listeners that forward to onViewClicked through DebouncingOnClickListener, which collapses rapid
 * repeated clicks. Those three views are kept so that unbind can later detach their listeners and
 * null the activity's view fields.
 */
package com.galdarex.fishes.ui.ai;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class AICreateActivity_ViewBinding implements Unbinder {
  private AICreateActivity target;

  /**
   * These three views carry click listeners and are held so unbind can detach them later.
   */
  private View createTabView;

  private View originalTabView;

  private View backView;

  @UiThread
  public AICreateActivity_ViewBinding(AICreateActivity target) {
    // Searches the whole window's decor view, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AICreateActivity_ViewBinding(final AICreateActivity target, View source) {
    this.target = target;

    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    View view;
    // A view that is both a field and a click target is looked up once, then cast and given the
    // listener; the description string appears in the failure message if the id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.m_create_tv, "field 'mCreateTv' and method 'onViewClicked'");
    target.mCreateTv = Utils.castView(view, R.id.m_create_tv, "field 'mCreateTv'", TextView.class);
    createTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mCreateIv = Utils.findRequiredViewAsType(source, R.id.m_create_iv, "field 'mCreateIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.m_original_tv, "field 'mOriginalTv' and method 'onViewClicked'");
    target.mOriginalTv = Utils.castView(view, R.id.m_original_tv, "field 'mOriginalTv'", TextView.class);
    originalTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mOriginalIv = Utils.findRequiredViewAsType(source, R.id.m_original_iv, "field 'mOriginalIv'", ImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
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
    AICreateActivity target = this.target;
    // Unbinding twice is an error: the first call clears target, so the second throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mCreateTv = null;
    target.mCreateIv = null;
    target.mOriginalTv = null;
    target.mOriginalIv = null;
    target.mViewPager = null;

    createTabView.setOnClickListener(null);
    createTabView = null;
    originalTabView.setOnClickListener(null);
    originalTabView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
