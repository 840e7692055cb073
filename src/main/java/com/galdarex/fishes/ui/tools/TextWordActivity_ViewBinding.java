/*
 * Binds TextWordActivity's view fields and click handlers to the views in its layout, and removes
 * them again on unbind. The one-argument constructor searches from the window's decor view. An
 * item click on the list passes the row position to OnItemsClick. The next and back views both use
 * a debouncing listener that calls onClick, which switches on the view id. unbind clears the
 * target's fields and detaches every listener, and it may be called only once.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class TextWordActivity_ViewBinding implements Unbinder {
  private TextWordActivity target;

  /**
   * These fields hold the views whose listeners unbind must later remove.
   */
  private View view2131231747;

  private View view2131231576;

  private View view2131231339;

  @UiThread
  public TextWordActivity_ViewBinding(TextWordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TextWordActivity_ViewBinding(final TextWordActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // Required lookups fail with the given description if the id is not found in the layout.
    view = Utils.findRequiredView(source, R.id.m_txt_lv, "field 'mTxtLv' and method 'OnItemsClick'");
    target.mTxtLv = Utils.castView(view, R.id.m_txt_lv, "field 'mTxtLv'", ListView.class);
    view2131231747 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is passed on; the row view and row id are dropped.
        target.OnItemsClick(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_next_tv, "field 'mNextTv' and method 'onClick'");
    target.mNextTv = Utils.castView(view, R.id.m_next_tv, "field 'mNextTv'", TextView.class);
    view2131231576 = view;
    // The debouncing listener ignores a click that arrives while a previous click is still being
    // dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    // The back view gets only a listener and no field on the target.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    view2131231339 = view;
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
    TextWordActivity target = this.target;
    // A second call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mTxtLv = null;
    target.mNextTv = null;
    target.mInputEt = null;

    ((AdapterView<?>) view2131231747).setOnItemClickListener(null);
    view2131231747 = null;
    view2131231576.setOnClickListener(null);
    view2131231576 = null;
    view2131231339.setOnClickListener(null);
    view2131231339 = null;
  }
}
