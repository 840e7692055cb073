/*
 * Connects WorksFragment to the views inside a given root view. It fills the list, refresh layout
 * and add-button fields, forwards list item clicks as positions to OnItemClick, and sends
 * debounced clicks on the add button to onClick. unbind nulls the fields and removes both
 * listeners, and a second call throws IllegalStateException.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WorksFragment_ViewBinding implements Unbinder {
  private WorksFragment target;

  private View worksListView;

  private View addView;

  @UiThread
  public WorksFragment_ViewBinding(final WorksFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener. castView throws if the view is not a
    // ListView, and the message names the field.
    view = Utils.findRequiredView(source, R.id.m_works_lv, "field 'mWorksLv' and method 'OnItemClick'");
    target.mWorksLv = Utils.castView(view, R.id.m_works_lv, "field 'mWorksLv'", ListView.class);
    worksListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is forwarded, and the view and row id are dropped.
        target.OnItemClick(p2);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.m_add_ll, "field 'mAddLl' and method 'onClick'");
    target.mAddLl = Utils.castView(view, R.id.m_add_ll, "field 'mAddLl'", LinearLayout.class);
    addView = view;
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
    WorksFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before anything else makes a repeated unbind fail at the null check.
    this.target = null;

    // Fields are nulled first, then the list listener is removed and both stored views are
    // released.
    target.mWorksLv = null;
    target.refreshLayout = null;
    target.mAddLl = null;

    ((AdapterView<?>) worksListView).setOnItemClickListener(null);
    worksListView = null;
    addView.setOnClickListener(null);
    addView = null;
  }
}
