/*
 * Binds RttActivity's views by id into its fields and routes clicks on the record, back, language
 * and copy views to onViewClicked through debouncing listeners. Binding must happen after the
 * layout is set, since every lookup is required, and unbind reverses it by clearing the fields and
 * listeners.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.Chronometer;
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

public class RttActivity_ViewBinding implements Unbinder {
  private RttActivity target;

  private View viewRecord;

  private View viewBack;

  private View viewLanguage;

  private View viewCopy;

  @UiThread
  public RttActivity_ViewBinding(RttActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up in the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RttActivity_ViewBinding(final RttActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw, using the quoted field description, when the id is missing or the
    // view has another type.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    target.mSpeakTv = Utils.findRequiredViewAsType(source, R.id.m_speak_tv, "field 'mSpeakTv'", TextView.class);
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.m_num_tv, "field 'mNumTv'", GradientView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", Chronometer.class);
    target.mLanguageTv = Utils.findRequiredViewAsType(source, R.id.m_language_tv, "field 'mLanguageTv'", TextView.class);
    // The record view is looked up once and serves as both the mRecordIv field and a click target;
    // the description names both uses.
    view = Utils.findRequiredView(source, R.id.m_record_iv, "field 'mRecordIv' and method 'onViewClicked'");
    target.mRecordIv = Utils.castView(view, R.id.m_record_iv, "field 'mRecordIv'", ImageView.class);
    viewRecord = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, limiting double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_language_ll, "method 'onViewClicked'");
    viewLanguage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_copy_tv, "method 'onViewClicked'");
    viewCopy = view;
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
    RttActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mRootLl = null;
    target.mTipTv = null;
    target.mSpeakTv = null;
    target.mNumTv = null;
    target.mTimeTv = null;
    target.mLanguageTv = null;
    target.mRecordIv = null;

    // Clearing the listeners drops the views' references to the activity.
    viewRecord.setOnClickListener(null);
    viewRecord = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewLanguage.setOnClickListener(null);
    viewLanguage = null;
    viewCopy.setOnClickListener(null);
    viewCopy = null;
  }
}
