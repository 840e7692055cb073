/*
 * Connects SingleSyncActivity's views to its fields and sends their clicks to its onClick, through
 * ButterKnife's Unbinder contract. Every lookup is required, so a missing id or a wrong view type
 * throws while binding, not later as a null field. Five views (start, end, play, back, sure) each
 * get a debounced listener that calls the same target.onClick, which therefore has to tell them
 * apart by view id. unbind clears the fields and detaches the listeners, and it may run only once
 * per binding.
 */
package com.galdarex.fishes.ui.tts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class SingleSyncActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and set to null there, which is how a second unbind is detected.
   */
  private SingleSyncActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners. Back and sure have no field
   * on the activity, so these are their only references.
   */
  private View startView;
  private View endView;
  private View playView;
  private View backView;
  private View sureView;

  @UiThread
  public SingleSyncActivity_ViewBinding(SingleSyncActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleSyncActivity_ViewBinding(final SingleSyncActivity target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    // The description string names both the field and the method. Utils uses it in the exception
    // message when the id is not found.
    view = Utils.findRequiredView(source, R.id.m_start_tv, "field 'mStartTv' and method 'onClick'");
    target.mStartTv = Utils.castView(view, R.id.m_start_tv, "field 'mStartTv'", TextView.class);
    startView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click's re-enable has
    // run, so a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_end_tv, "field 'mEndTv' and method 'onClick'");
    target.mEndTv = Utils.castView(view, R.id.m_end_tv, "field 'mEndTv'", TextView.class);
    endView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_play_tv, "field 'mPlayTv' and method 'onClick'");
    target.mPlayTv = Utils.castView(view, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Back has no activity field, only a click handler, so the view is found but not cast.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleSyncActivity target = this.target;
    // A second call throws here because target was set to null on the first call. Target is
    // cleared before the fields, so a re-entrant call fails too.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mStartTv = null;
    target.mEndTv = null;
    target.mSizeTv = null;
    target.mInputEt = null;
    target.mPlayTv = null;

    // Removing the listeners drops the views' references to the anonymous classes, which each hold
    // the target activity.
    startView.setOnClickListener(null);
    startView = null;
    endView.setOnClickListener(null);
    endView = null;
    playView.setOnClickListener(null);
    playView = null;
    backView.setOnClickListener(null);
    backView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
