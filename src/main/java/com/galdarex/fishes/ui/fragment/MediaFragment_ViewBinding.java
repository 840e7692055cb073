/*
 * Connects MediaFragment's audio list field and its next button's click to the fragment through
 * ButterKnife lookups. The constructor binds both, and unbind nulls the field and detaches the
 * listener. A second unbind throws.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class MediaFragment_ViewBinding implements Unbinder {
  private MediaFragment target;

  /**
   * Kept only so unbind can detach the next button's listener after the binding is cleared.
   */
  private View view2131231576;

  @UiThread
  public MediaFragment_ViewBinding(final MediaFragment target, View source) {
    this.target = target;

    View view;
    target.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);

    view = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
    view2131231576 = view;
    // Clicks are debounced before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAudioLv = null;

    // Detaching the listener drops the listener's hold on the fragment.
    view2131231576.setOnClickListener(null);
    view2131231576 = null;
  }
}
