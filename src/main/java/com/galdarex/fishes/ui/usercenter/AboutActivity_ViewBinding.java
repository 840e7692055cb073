/*
 * Connects AboutActivity to its inflated layout. The constructor looks up each required view by
 * id, stores six of them in the activity's fields and attaches a debouncing click listener to
 * thirteen, each of which forwards to target.onClick. The listener-bearing views are kept in
 * fields so that unbind can detach their listeners and clear the activity's fields. Construction
 * must follow layout inflation, because every lookup is required and fails when an id is absent,
 * and unbind may run only once.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives bound views and clicks; it is set to null by unbind, which is how a
   * second unbind is detected.
   */
  private AboutActivity target;

  /**
   * Each of these fields holds a view that carries a listener and is kept only so unbind can
   * remove it.
   */
  private View logLlView;

  private View publicityLlView;

  private View thirdPartLlView;

  private View backView;

  private View logoView;

  private View versionLlView;

  private View feedbackLlView;

  private View privacyLlView;

  private View userStatementLlView;

  private View personalLlView;

  private View contactLlView;

  private View evaLlView;

  private View icpTvView;

  /**
   * Searches the whole window through the decor view, so the activity's content view must already
   * be set.
   */
  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Plain fields are looked up and type-checked in one step; a missing id or a wrong view type
    // fails, and the quoted field name appears in the error message.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mVersionNumTv = Utils.findRequiredViewAsType(source, R.id.m_version_num_tv, "field 'mVersionNumTv'", TextView.class);
    // For a view that is both a field and a click target, one lookup serves both: castView types
    // it for the field, and the same view then gets the listener.
    view = Utils.findRequiredView(source, R.id.m_log_ll, "field 'mLogLl' and method 'onClick'");
    target.mLogLl = Utils.castView(view, R.id.m_log_ll, "field 'mLogLl'", LinearLayout.class);
    logLlView = view;
    // The debouncing listener ignores a click that arrives right after another, before the
    // re-enable it posts has run, so a double tap within one frame reaches onClick once; logo taps
    // spread over separate frames still each reach checkRapidTaps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_publicity_ll, "field 'mPublicityLl' and method 'onClick'");
    target.mPublicityLl = Utils.castView(view, R.id.m_publicity_ll, "field 'mPublicityLl'", LinearLayout.class);
    publicityLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_third_part_ll, "field 'mThirdPartLl' and method 'onClick'");
    target.mThirdPartLl = Utils.castView(view, R.id.m_third_part_ll, "field 'mThirdPartLl'", LinearLayout.class);
    thirdPartLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Views bound only for clicks need no cast, since onClick receives a plain View and switches
    // on its id.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.logo, "method 'onClick'");
    logoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_version_ll, "method 'onClick'");
    versionLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_feedback_ll, "method 'onClick'");
    feedbackLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_privacy_ll, "method 'onClick'");
    privacyLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_user_statement_ll, "method 'onClick'");
    userStatementLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_personal_ll, "method 'onClick'");
    personalLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_contact_ll, "method 'onClick'");
    contactLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_eva_ll, "method 'onClick'");
    evaLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.icp_tv, "method 'onClick'");
    icpTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first means a second call throws instead of
    // touching cleared state; @CallSuper requires any override to call this method.
    AboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the views.
    target.mRootLl = null;
    target.mTitleTv = null;
    target.mVersionNumTv = null;
    target.mLogLl = null;
    target.mPublicityLl = null;
    target.mThirdPartLl = null;

    // Removing each listener breaks the link from the view back to this binder and the activity,
    // and the view field is then cleared as well.
    logLlView.setOnClickListener(null);
    logLlView = null;
    publicityLlView.setOnClickListener(null);
    publicityLlView = null;
    thirdPartLlView.setOnClickListener(null);
    thirdPartLlView = null;
    backView.setOnClickListener(null);
    backView = null;
    logoView.setOnClickListener(null);
    logoView = null;
    versionLlView.setOnClickListener(null);
    versionLlView = null;
    feedbackLlView.setOnClickListener(null);
    feedbackLlView = null;
    privacyLlView.setOnClickListener(null);
    privacyLlView = null;
    userStatementLlView.setOnClickListener(null);
    userStatementLlView = null;
    personalLlView.setOnClickListener(null);
    personalLlView = null;
    contactLlView.setOnClickListener(null);
    contactLlView = null;
    evaLlView.setOnClickListener(null);
    evaLlView = null;
    icpTvView.setOnClickListener(null);
    icpTvView = null;
  }
}
