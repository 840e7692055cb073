/*
 * Wires AudioConcatActivity's views to its fields and routes clicks on back, add-audio, add-delay,
 * play and export to the activity's onClick through debounced listeners. The four field views are
 * looked up and cast on construction. The five clickable views are looked up only to attach
 * listeners and are kept here so unbind can detach them, null the fields and drop the target; a
 * second unbind throws.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class AudioConcatActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as used up.
   */
  private AudioConcatActivity target;

  /**
   * Held only for unbind; none of these clickable views is stored on the activity.
   */
  private View backIvView;

  private View addAudioLlView;

  private View addDelayLlView;

  private View playTvView;

  private View exportTvView;

  @UiThread
  public AudioConcatActivity_ViewBinding(AudioConcatActivity target) {
    // Binds against the window's decor view, so all ids must be in the content layout already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioConcatActivity_ViewBinding(final AudioConcatActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the field description if the id is absent or the view has
    // the wrong type.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mMergeLv = Utils.findRequiredViewAsType(source, R.id.m_merge_lv, "field 'mMergeLv'", ListView.class);
    target.mEmptyTv = Utils.findRequiredViewAsType(source, R.id.m_empty_tv, "field 'mEmptyTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backIvView = view;
    // Every listener forwards to the single onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.m_add_audio_ll, "method 'onClick'");
    addAudioLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.m_add_delay_ll, "method 'onClick'");
    addDelayLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.m_play_tv, "method 'onClick'");
    playTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.m_export_tv, "method 'onClick'");
    exportTvView = view;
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
    AudioConcatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mMergeLv = null;
    target.mEmptyTv = null;

    // Removing the listeners releases the anonymous listeners that capture the target.
    backIvView.setOnClickListener(null);
    backIvView = null;
    addAudioLlView.setOnClickListener(null);
    addAudioLlView = null;
    addDelayLlView.setOnClickListener(null);
    addDelayLlView = null;
    playTvView.setOnClickListener(null);
    playTvView = null;
    exportTvView.setOnClickListener(null);
    exportTvView = null;
  }
}
