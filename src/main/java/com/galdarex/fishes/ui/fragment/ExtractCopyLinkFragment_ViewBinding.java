/*
 * Binds ExtractCopyLinkFragment's views by id. The two EditTexts and the TextView are written
 * straight into the fragment's package-visible fields. Each of the four buttons gets a
 * DebouncingOnClickListener that forwards to the fragment's single onClick, which branches on the
 * view id. The button views are kept so that unbind can detach their listeners, and unbind also
 * nulls the fragment fields.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarex.fishes.R;

public class ExtractCopyLinkFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value here marks the bindings as already released.
   */
  private ExtractCopyLinkFragment target;

  private View clearLinkView;

  private View clearTxtView;

  private View extractView;

  private View sureView;

  @UiThread
  public ExtractCopyLinkFragment_ViewBinding(final ExtractCopyLinkFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent from the layout or the view has a
    // different type.
    target.mLinkEt = Utils.findRequiredViewAsType(source, R.id.m_link_et, "field 'mLinkEt'", EditText.class);
    target.mResultEt = Utils.findRequiredViewAsType(source, R.id.m_result_et, "field 'mResultEt'", EditText.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_clear_link_ll, "method 'onClick'");
    clearLinkView = view;
    // DebouncingOnClickListener drops further clicks that arrive before the pending one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_clear_txt_ll, "method 'onClick'");
    clearTxtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_extract_tv, "method 'onClick'");
    extractView = view;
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
    ExtractCopyLinkFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinkEt = null;
    target.mResultEt = null;
    target.mTipTv = null;

    // Removing the listeners releases their references to the fragment held through target.
    clearLinkView.setOnClickListener(null);
    clearLinkView = null;
    clearTxtView.setOnClickListener(null);
    clearTxtView = null;
    extractView.setOnClickListener(null);
    extractView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
