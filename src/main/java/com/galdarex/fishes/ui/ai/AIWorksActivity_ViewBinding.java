/*
 * Connects AIWorksActivity to its layout by finding each view by id under a root view and
 * assigning it to the matching activity field. It also wires the right label and the back icon to
 * onViewClicked through debounced click listeners, and the list's item clicks to OnItemClick. The
 * three listener-bearing views are kept so unbind can detach them and null the activity's view
 * fields.
 */
package com.galdarex.fishes.ui.ai;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class AIWorksActivity_ViewBinding implements Unbinder {
  private AIWorksActivity target;

  private View rightView;

  /**
   * Stored as a plain View; unbind casts it back to AdapterView to clear the item listener.
   */
  private View listView;

  private View backView;

  @UiThread
  public AIWorksActivity_ViewBinding(AIWorksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AIWorksActivity_ViewBinding(final AIWorksActivity target, View source) {
    this.target = target;

    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onViewClicked'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_work_lv, "field 'mWorkLv' and method 'OnItemClick'");
    target.mWorkLv = Utils.castView(view, R.id.m_work_lv, "field 'mWorkLv'", ListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.OnItemClick(p2);
      }
    });
    target.mEmptyIv = Utils.findRequiredViewAsType(source, R.id.m_empty_iv, "field 'mEmptyIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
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
    AIWorksActivity target = this.target;
    // Fields are cleared and listeners detached only once; a repeated call throws because target
    // is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mWorkLv = null;
    target.mEmptyIv = null;

    rightView.setOnClickListener(null);
    rightView = null;
    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
