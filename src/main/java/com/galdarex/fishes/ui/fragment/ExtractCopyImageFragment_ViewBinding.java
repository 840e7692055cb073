/*
 * Connects the fragment's views to its fields and sends clicks on the add, choice, clear-text and
 * submit views to its single onClick handler; unbind undoes both. The constructor finds each view
 * by id through Utils, which fails with the given description if a required view is missing. It
 * keeps every clickable view so unbind can detach its listener later.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class ExtractCopyImageFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind; a second call then throws.
   */
  private ExtractCopyImageFragment target;

  /**
   * Kept only so unbind can remove their listeners; the clear and submit views have no field in
   * the fragment.
   */
  private View addView;
  private View choiceView;
  private View clearView;
  private View sureView;

  @UiThread
  public ExtractCopyImageFragment_ViewBinding(final ExtractCopyImageFragment target,
      View source) {
    this.target = target;

    View view;
    target.mResultEt = Utils.findRequiredViewAsType(source, R.id.m_result_et, "field 'mResultEt'", EditText.class);
    // One lookup serves as both the mAddLl field and a click source, so the description names both
    // uses.
    view = Utils.findRequiredView(source, R.id.m_add_ll, "field 'mAddLl' and method 'onClick'");
    target.mAddLl = Utils.castView(view, R.id.m_add_ll, "field 'mAddLl'", LinearLayout.class);
    addView = view;
    // The click goes through ButterKnife's debouncing listener and reaches onClick with the tapped
    // view, so the fragment picks the branch by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_choice_ll, "field 'mChoiceLl' and method 'onClick'");
    target.mChoiceLl = Utils.castView(view, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
    choiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.m_clear_txt_ll, "method 'onClick'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
    sureView = view;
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
    ExtractCopyImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind fails at the check above.
    this.target = null;

    target.mResultEt = null;
    target.mAddLl = null;
    target.mChoiceLl = null;
    target.mChoiceIv = null;

    // Listeners are detached so the views stop holding the fragment, then the references are
    // dropped.
    addView.setOnClickListener(null);
    addView = null;
    choiceView.setOnClickListener(null);
    choiceView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
