/*
 * Connects VerifyStatusActivity's fields to views in its layout and routes clicks on three of
 * those views to the activity's onClick. unbind then undoes all of this. The constructors are
 * marked for the UI thread and need the content view already set, because lookups fail for ids
 * that are not present. unbind may run only once. The three stored views are kept only so unbind
 * can detach their listeners.
 */
package com.galdarex.fishes.ui.works;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class VerifyStatusActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private VerifyStatusActivity activity;

  private View contactView;
  private View checkView;
  private View backView;

  @UiThread
  public VerifyStatusActivity_ViewBinding(VerifyStatusActivity activity) {
    // Searches from the window's decor view, so every required id must be in the activity's
    // current content.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public VerifyStatusActivity_ViewBinding(final VerifyStatusActivity activity, View source) {
    this.activity = activity;

    View view;
    // Each required lookup throws if the id is absent or the view is not of the given type; the
    // quoted text names the field in that error.
    activity.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    activity.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    activity.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    activity.mWorkIdTv = Utils.findRequiredViewAsType(source, R.id.m_work_id_tv, "field 'mWorkIdTv'", TextView.class);
    activity.mCheckIdTv = Utils.findRequiredViewAsType(source, R.id.m_check_id_tv, "field 'mCheckIdTv'", TextView.class);
    activity.mUserIdTv = Utils.findRequiredViewAsType(source, R.id.m_userid_tv, "field 'mUserIdTv'", TextView.class);
    activity.mVerifyIv = Utils.findRequiredViewAsType(source, R.id.m_verify_iv, "field 'mVerifyIv'", ImageView.class);
    activity.mDescTv = Utils.findRequiredViewAsType(source, R.id.m_desc_tv, "field 'mDescTv'", TextView.class);
    // These two views both fill a field and get a click handler, so they are found untyped first
    // and then cast to GradientView.
    view = Utils.findRequiredView(source, R.id.m_contact_tv, "field 'mContactTv' and method 'onClick'");
    activity.mContactTv = Utils.castView(view, R.id.m_contact_tv, "field 'mContactTv'", GradientView.class);
    contactView = view;
    // The debouncing listener drops a click that arrives before the previous one has been
    // released, so a fast double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_check_tv, "field 'mCheckTv' and method 'onClick'");
    activity.mCheckTv = Utils.castView(view, R.id.m_check_tv, "field 'mCheckTv'", GradientView.class);
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
    // The back button has no activity field and is found only to attach the handler; onClick tells
    // it apart by its view id.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VerifyStatusActivity activity = this.activity;
    // A second call would otherwise reach the click views below after they were already set to
    // null.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.mTitleTv = null;
    activity.mRootLl = null;
    activity.mNameTv = null;
    activity.mWorkIdTv = null;
    activity.mCheckIdTv = null;
    activity.mUserIdTv = null;
    activity.mVerifyIv = null;
    activity.mDescTv = null;
    activity.mContactTv = null;
    activity.mCheckTv = null;

    // Removing the listeners drops the views' references to the anonymous classes, which hold the
    // activity.
    contactView.setOnClickListener(null);
    contactView = null;
    checkView.setOnClickListener(null);
    checkView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
