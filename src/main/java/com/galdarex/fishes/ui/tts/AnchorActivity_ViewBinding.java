/*
 * Butter Knife binder for AnchorActivity: it assigns the four annotated view fields from the
 * layout and routes clicks on the back button to onViewClicked. The one-argument constructor binds
 * against the window's decor view, and unbind clears everything once.
 */
package com.galdarex.fishes.ui.tts;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class AnchorActivity_ViewBinding implements Unbinder {
  private AnchorActivity target;

  private View backView;

  @UiThread
  public AnchorActivity_ViewBinding(AnchorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    AnchorActivity target = this.target;
    // A second unbind call fails instead of silently running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mLabelRv = null;
    target.mAnchorLv = null;
    target.mInputEt = null;

    // The back view reference is kept only so its listener can be detached here.
    backView.setOnClickListener(null);
    backView = null;
  }

  @UiThread
  public AnchorActivity_ViewBinding(final AnchorActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field if the id is missing or has
    // the wrong view type.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", LinearLayout.class);
    target.mLabelRv = Utils.findRequiredViewAsType(source, R.id.m_label_rv, "field 'mLabelRv'", RecyclerView.class);
    target.mAnchorLv = Utils.findRequiredViewAsType(source, R.id.m_anchor_lv, "field 'mAnchorLv'", ListView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.input_et, "field 'mInputEt'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    // The debouncing listener drops rapid repeat taps, so the activity is not finished twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }
}
