/*
 * Connects TaskFragment to its layout: the constructor sets six view fields and attaches a
 * debouncing listener to five rows, each forwarding to target.onClick. Every listened view is kept
 * in its own field so unbind can detach it. unbind nulls target first, so a second call throws
 * IllegalStateException, and then clears every field and listener.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarex.fishes.R;

public class TaskFragment_ViewBinding implements Unbinder {
  private TaskFragment target;

  private View vipView;

  private View earnView;

  private View shareView;

  private View videoView;

  private View followView;

  @UiThread
  public TaskFragment_ViewBinding(final TaskFragment target, View source) {
    this.target = target;

    View view;
    // Every lookup is required, so a layout missing any of these ids fails during binding.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    target.mVideoTipTv = Utils.findRequiredViewAsType(source, R.id.m_video_tip_tv, "field 'mVideoTipTv'", TextView.class);
    // The VIP row is both a bound field and a click source, so one lookup serves both; castView
    // then checks that it is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.m_vip_ll, "field 'mVipLl' and method 'onClick'");
    target.mVipLl = Utils.castView(view, R.id.m_vip_ll, "field 'mVipLl'", LinearLayout.class);
    vipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_earn_ll, "field 'mEarnRow' and method 'onClick'");
    // mEarnRow is declared as a plain View, so the found view is assigned without a cast.
    target.mEarnRow = view;
    earnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The share, video and follow rows only take clicks and have no field on the fragment.
    view = Utils.findRequiredView(source, R.id.m_share_ll, "method 'onClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_video_ll, "method 'onClick'");
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_follow_ll, "method 'onClick'");
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mBackIv = null;
    target.mVideoTipTv = null;
    target.mVipLl = null;
    target.mEarnRow = null;

    // Each listener is detached so the views stop holding the fragment through their anonymous
    // listeners.
    vipView.setOnClickListener(null);
    vipView = null;
    earnView.setOnClickListener(null);
    earnView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    followView.setOnClickListener(null);
    followView = null;
  }
}
