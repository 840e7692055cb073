/*
 * Connects RecordSelectFragment to its inflated layout: the constructor sets mAudioLv and sends
 * next-button clicks to target.onClick through a debouncing listener. unbind clears target first,
 * so a second call throws IllegalStateException.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarex.fishes.R;

public class RecordSelectFragment_ViewBinding implements Unbinder {
  private RecordSelectFragment target;

  private View nextView;

  @UiThread
  public RecordSelectFragment_ViewBinding(final RecordSelectFragment target, View source) {
    this.target = target;

    View view;
    // Both lookups are required, so a layout without either id fails here at bind time rather than
    // later.
    target.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
    nextView = view;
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
    RecordSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAudioLv = null;

    // The listener is removed so the button no longer holds a reference to the fragment through
    // the anonymous class.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
