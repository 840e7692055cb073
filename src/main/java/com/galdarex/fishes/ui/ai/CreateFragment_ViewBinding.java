/*
 * Wires CreateFragment's views and click handlers from an inflated layout and detaches them again
 * on unbind. The constructor looks up each required view, assigns it to the fragment's field, and
 * keeps its own reference to each view that gets a listener. Clicks go to onViewClicked and grid
 * item clicks go to OnItemClick. unbind clears the fragment fields and removes the listeners
 * through those kept references.
 */
package com.galdarex.fishes.ui.ai;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class CreateFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private CreateFragment target;

  private View clearView;
  private View historyView;
  private View exampleView;
  private View createView;

  @UiThread
  public CreateFragment_ViewBinding(final CreateFragment fragment, View source) {
    target = fragment;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has the wrong type, so the
    // layout must contain every bound id.
    fragment.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    fragment.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_clear_tv, "field 'mClearTv' and method 'onViewClicked'");
    fragment.mClearTv = Utils.castView(view, R.id.m_clear_tv, "field 'mClearTv'", TextView.class);
    clearView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, which keeps a double tap on a button
    // from running onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_history_tv, "field 'mHistoryTv' and method 'onViewClicked'");
    fragment.mHistoryTv = Utils.castView(view, R.id.m_history_tv, "field 'mHistoryTv'", TextView.class);
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_example_lv, "field 'mExampleLv' and method 'OnItemClick'");
    fragment.mExampleLv = Utils.castView(view, R.id.m_example_lv, "field 'mExampleLv'", GridView.class);
    exampleView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the item position is forwarded. The parent, view and row id are dropped.
        fragment.OnItemClick(p2);
      }
    });
    // The create button has no field in the fragment, so only its listener is set and the view is
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.m_create_tv, "method 'onViewClicked'");
    createView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;
    target.mSizeTv = null;
    target.mClearTv = null;
    target.mHistoryTv = null;
    target.mExampleLv = null;

    // Each listener is removed before the reference is dropped, so the views no longer call into
    // the fragment.
    clearView.setOnClickListener(null);
    clearView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    ((AdapterView<?>) exampleView).setOnItemClickListener(null);
    exampleView = null;
    createView.setOnClickListener(null);
    createView = null;
  }
}
