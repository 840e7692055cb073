/*
 * Wires a ChargeActivity to its layout by looking up seven views by id from a root view, storing
 * them in the activity's fields, and routing back-button clicks to the activity's onViewClicked.
 * The constructor fills the fields and attaches the listener. unbind later clears both, and it may
 * run only once per binding.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.view.SegmentTabLayout2;

public class ChargeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; a null value marks the bindings as already
   * cleared.
   */
  private ChargeActivity target;

  /**
   * Kept only so that unbind can detach the click listener it attached.
   */
  private View viewBack;

  @UiThread
  public ChargeActivity_ViewBinding(ChargeActivity target) {
    // Searches the window's decor view, so the activity's content view must already be set when
    // this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChargeActivity_ViewBinding(final ChargeActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view is not of the given class; the
    // quoted text names the field in that error.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", ConstraintLayout.class);
    target.mVipRv = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mVipRv'", RecyclerView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mSegmentTabLayout = Utils.findRequiredViewAsType(source, R.id.stl_top, "field 'mSegmentTabLayout'", SegmentTabLayout2.class);
    target.mBannerPrivilege = Utils.findRequiredViewAsType(source, R.id.banner_privilege, "field 'mBannerPrivilege'", BGABanner.class);
    target.mUserEvaluationRv = Utils.findRequiredViewAsType(source, R.id.user_evaluation_rv, "field 'mUserEvaluationRv'", RecyclerView.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    // This view gets only a click handler, not a field, so it is fetched without a cast.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    viewBack = view;
    // The debouncing listener drops rapid repeated clicks before forwarding one to the activity.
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
    ChargeActivity target = this.target;
    // A second call to unbind fails here instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mVipRv = null;
    target.mViewPager = null;
    target.mSegmentTabLayout = null;
    target.mBannerPrivilege = null;
    target.mUserEvaluationRv = null;
    target.mTipTv = null;

    // Removing the listener drops the view's reference to the activity through the anonymous
    // listener.
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
