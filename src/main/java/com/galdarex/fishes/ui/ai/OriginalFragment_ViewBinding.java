/*
 * Binds OriginalFragment's views and click handling for ButterKnife. The constructor looks up each
 * required view by id in source, stores it in the fragment's fields, and attaches debouncing
 * listeners that forward clicks to onViewClicked. The three click views are kept so that unbind
 * can detach their listeners, and unbind clears the fragment's fields and may run only once.
 */
package com.galdarex.fishes.ui.ai;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.view.BubbleSeekBar;

public class OriginalFragment_ViewBinding implements Unbinder {
  private OriginalFragment target;

  private View clearView;

  private View historyView;

  private View createView;

  @UiThread
  public OriginalFragment_ViewBinding(final OriginalFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or has the wrong type; the description
    // string names the field in that error.
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mTagRv = Utils.findRequiredViewAsType(source, R.id.m_tag_rv, "field 'mTagRv'", RecyclerView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", BubbleSeekBar.class);
    target.mDegreeLl = Utils.findRequiredViewAsType(source, R.id.degree_ll, "field 'mDegreeLl'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_clear_tv, "method 'onViewClicked'");
    clearView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, which prevents double submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_history_tv, "method 'onViewClicked'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_create_tv, "method 'onViewClicked'");
    createView = view;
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
    OriginalFragment target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;
    target.mSizeTv = null;
    target.mTagRv = null;
    target.seekbar = null;
    target.mDegreeLl = null;

    // Detaching the listeners removes the views' references to the fragment through the anonymous
    // listener classes.
    clearView.setOnClickListener(null);
    clearView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    createView.setOnClickListener(null);
    createView = null;
  }
}
