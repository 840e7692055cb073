/*
 * Binds ResultActivity's views and click handling for ButterKnife, following the same pattern as
 * the fragment binding. The constructor finds each required view by id, assigns the activity's
 * fields, and gives five views debouncing listeners that all forward to onViewClicked. mRightTv is
 * both a field and a click target, so that one view is found once and used for both. Each
 * clickable view is also kept in a private field so unbind can remove its listener. unbind nulls
 * every field it set and fails if called again.
 */
package com.galdarex.fishes.ui.ai;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class ResultActivity_ViewBinding implements Unbinder {
  private ResultActivity target;

  private View rightView;

  private View backView;

  private View copyView;

  private View createLlView;

  private View peiyinView;

  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target) {
    // Binding against the window's decor view lets the lookups reach the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResultActivity_ViewBinding(final ResultActivity target, View source) {
    this.target = target;

    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    // This view is found once, cast to TextView for the field, and given the listener; the
    // description names both uses, so a lookup error reports each.
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onViewClicked'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // If any of these ids is missing from the layout or has a different type, construction fails
    // at once.
    target.mLevelLl = Utils.findRequiredViewAsType(source, R.id.m_level_ll, "field 'mLevelLl'", LinearLayout.class);
    target.mOriginalityTv = Utils.findRequiredViewAsType(source, R.id.m_originality_tv, "field 'mOriginalityTv'", TextView.class);
    target.mResultTv = Utils.findRequiredViewAsType(source, R.id.m_result_tv, "field 'mResultTv'", TextView.class);
    target.mCompareLl = Utils.findRequiredViewAsType(source, R.id.m_compare_ll, "field 'mCompareLl'", LinearLayout.class);
    target.mCompareTv = Utils.findRequiredViewAsType(source, R.id.m_compare_tv, "field 'mCompareTv'", TextView.class);
    // The back, copy, create and peiyin views have no fields on the activity; they are kept here
    // only so unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_copy_tv, "method 'onViewClicked'");
    copyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_create_ll, "method 'onViewClicked'");
    createLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_peiyin_ll, "method 'onViewClicked'");
    peiyinView = view;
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
    ResultActivity target = this.target;
    // Because target is cleared on the first call, a repeated unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mLevelLl = null;
    target.mOriginalityTv = null;
    target.mResultTv = null;
    target.mCompareLl = null;
    target.mCompareTv = null;

    // Removing each listener drops the views' references to the activity held by the anonymous
    // listeners.
    rightView.setOnClickListener(null);
    rightView = null;
    backView.setOnClickListener(null);
    backView = null;
    copyView.setOnClickListener(null);
    copyView = null;
    createLlView.setOnClickListener(null);
    createLlView = null;
    peiyinView.setOnClickListener(null);
    peiyinView = null;
  }
}
