/*
 * Wires the bind-mobile screen's views into its activity's fields and sends taps on the bind,
 * skip, code and back views to the activity's single onClick method. The constructor looks up each
 * id under the given root and casts the view to the field's type. It keeps the four clickable
 * views so that unbind can later detach their listeners. unbind may run only once, and it leaves
 * the activity's view fields null again.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class BindMobileActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets this to null, which is how a second unbind call is detected.
   */
  private BindMobileActivity target;

  /**
   * Views that carry click listeners, kept only so unbind can remove those listeners.
   */
  private View bindClickView;
  private View skipClickView;
  private View codeClickView;
  private View backClickView;

  @UiThread
  public BindMobileActivity_ViewBinding(BindMobileActivity target) {
    // Uses the window's decor view as the search root, so each id is looked up across the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindMobileActivity_ViewBinding(final BindMobileActivity target, View source) {
    this.target = target;

    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // Holder reused for each clickable view: each is looked up once, then both cast into its field
    // and given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.m_bind_tv, "field 'mBindTv' and method 'onClick'");
    target.mBindTv = Utils.castView(view, R.id.m_bind_tv, "field 'mBindTv'", TextView.class);
    bindClickView = view;
    // All four listeners forward to the same onClick, which must tell the views apart by id; the
    // debouncing listener ignores a repeat tap that comes in right after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_skip_tv, "field 'mSkipTv' and method 'onClick'");
    target.mSkipTv = Utils.castView(view, R.id.m_skip_tv, "field 'mSkipTv'", TextView.class);
    skipClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.code, "field 'mCodeTv' and method 'onClick'");
    target.mCodeTv = Utils.castView(view, R.id.code, "field 'mCodeTv'", TextView.class);
    codeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onClick(view);
      }
    });
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'mPhoneEt'", EditText.class);
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'mCodeEt'", EditText.class);
    // The back view gets a listener but no field, so backClickView is its only reference here.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindMobileActivity target = this.target;
    // Fails at once on a second unbind instead of working on references that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mBindTv = null;
    target.mSkipTv = null;
    target.mCodeTv = null;
    target.mPhoneEt = null;
    target.mCodeEt = null;

    // Each listener is removed before its reference is dropped, so the views stop calling into the
    // released activity.
    bindClickView.setOnClickListener(null);
    bindClickView = null;
    skipClickView.setOnClickListener(null);
    skipClickView = null;
    codeClickView.setOnClickListener(null);
    codeClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
