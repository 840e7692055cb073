/*
 * ButterKnife binding for SaveDialog. It looks up the title input, stores it in mInputEt, and
 * sends clicks on the confirm and cancel views to onViewClicked, which tells them apart by view
 * id. unbind clears the field and both listeners and throws if called again.
 */
package com.galdarex.fishes.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class SaveDialog_ViewBinding implements Unbinder {
  private SaveDialog target;

  private View sureView;

  private View cancelView;

  @UiThread
  public SaveDialog_ViewBinding(SaveDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaveDialog_ViewBinding(SaveDialog target, View source) {
    this.target = target;

    View view;
    // Throws if the view is absent or is not an EditText, so the layout must contain it with that
    // type.
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_sure_ll, "method 'onViewClicked'");
    sureView = view;
    // Debouncing drops quick repeat taps, so a fast double tap on confirm runs the save path once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_cancle_ll, "method 'onViewClicked'");
    cancelView = view;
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
    SaveDialog target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;

    sureView.setOnClickListener(null);
    sureView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
