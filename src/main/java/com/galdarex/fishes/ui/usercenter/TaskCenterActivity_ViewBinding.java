/*
 * Binds views from a TaskCenterActivity layout to the activity's fields and sends clicks on four
 * views to its onViewClicked method. The constructor finds each view under a root view, casts it
 * and assigns it, and keeps the four clickable views in fields of its own. Later, unbind nulls the
 * activity fields, removes those listeners and drops the activity reference. It may run only once
 * per binding.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.ProgressWheel;
import com.galdarex.fishes.R;

public class TaskCenterActivity_ViewBinding implements Unbinder {
  /**
   * Stays set until unbind runs. Its null value is how a second unbind call is detected.
   */
  private TaskCenterActivity target;

  /**
   * The four clickable views are held here, apart from the activity fields, so unbind can remove
   * their listeners even from views that have no activity field.
   */
  private View vipRlView;

  private View inviteRlView;

  private View backView;

  private View wechatView;

  @UiThread
  public TaskCenterActivity_ViewBinding(TaskCenterActivity target) {
    // Searches from the window's decor view, so a view anywhere in the activity's hierarchy can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskCenterActivity_ViewBinding(final TaskCenterActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is missing or the view is
    // not of the requested class. A layout mismatch therefore fails here, not later as a null
    // field.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mRootRl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootRl'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mCoinsNumTv = Utils.findRequiredViewAsType(source, R.id.m_coins_num_tv, "field 'mCoinsNumTv'", TextView.class);
    target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'mProgressWheel'", ProgressWheel.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", RelativeLayout.class);
    // One lookup serves both the field and the click listener, and the description names both uses
    // in any error message.
    view = Utils.findRequiredView(source, R.id.m_vip_rl, "field 'mVipRl' and method 'onViewClicked'");
    target.mVipRl = Utils.castView(view, R.id.m_vip_rl, "field 'mVipRl'", RelativeLayout.class);
    vipRlView = view;
    // The debouncing base class ignores a click that arrives while an earlier click is still being
    // handled, so a fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound as a plain View with no cast, since only its View methods are needed.
    target.mVipLine = Utils.findRequiredView(source, R.id.m_vip_line, "field 'mVipLine'");
    target.mDays = Utils.findRequiredViewAsType(source, R.id.m_days_tv, "field 'mDays'", TextView.class);
    target.mSignGv = Utils.findRequiredViewAsType(source, R.id.m_sign_gv, "field 'mSignGv'", GridView.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_invite_rl, "field 'mInviteRl' and method 'onViewClicked'");
    target.mInviteRl = Utils.castView(view, R.id.m_invite_rl, "field 'mInviteRl'", RelativeLayout.class);
    inviteRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back and wechat views only route clicks. The activity keeps no field for them, so this
    // binding alone holds them.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_wechat_rl, "method 'onViewClicked'");
    wechatView = view;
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
    TaskCenterActivity target = this.target;
    // A second unbind throws instead of running the clean-up twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field on the activity so it no longer refers to the unbound views.
    target.mRootLl = null;
    target.mRootRl = null;
    target.mTitleTv = null;
    target.mCoinsNumTv = null;
    target.mProgressWheel = null;
    target.mLoadingLayout = null;
    target.mVipRl = null;
    target.mVipLine = null;
    target.mDays = null;
    target.mSignGv = null;
    target.mTipTv = null;
    target.mInviteRl = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the activity.
    vipRlView.setOnClickListener(null);
    vipRlView = null;
    inviteRlView.setOnClickListener(null);
    inviteRlView = null;
    backView.setOnClickListener(null);
    backView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
  }
}
