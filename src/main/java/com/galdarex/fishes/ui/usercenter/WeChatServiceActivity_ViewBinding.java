/*
 * Connects a WeChatServiceActivity to its layout. The constructor looks up five views into the
 * activity's fields and attaches click handlers to four views, three of which are also stored in
 * fields. Every click handler forwards to the activity's single onViewClicked, which receives the
 * clicked view and must tell the views apart. unbind nulls the fields, detaches the listeners and
 * marks the binding as cleared, so it can be called only once.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class WeChatServiceActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; that null is what the double-unbind check reads.
   */
  private WeChatServiceActivity target;

  /**
   * These four views are kept only so that unbind can remove their click listeners.
   */
  private View viewWx;

  private View viewSave;

  private View viewContact;

  private View viewBack;

  @UiThread
  public WeChatServiceActivity_ViewBinding(WeChatServiceActivity target) {
    // Uses the window's decor view as the search root, which requires the content view to be set
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WeChatServiceActivity_ViewBinding(final WeChatServiceActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // One lookup serves both the field and the click handler; the message names both uses for the
    // error thrown if the id is absent.
    view = Utils.findRequiredView(source, R.id.wx_tv, "field 'mWxTv' and method 'onViewClicked'");
    // castView throws if the found view is not a TextView.
    target.mWxTv = Utils.castView(view, R.id.wx_tv, "field 'mWxTv'", TextView.class);
    viewWx = view;
    // Debounced, so repeated taps in quick succession reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_tv, "field 'mSaveTv' and method 'onViewClicked'");
    target.mSaveTv = Utils.castView(view, R.id.save_tv, "field 'mSaveTv'", TextView.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_contact_tv, "field 'mContactTv' and method 'onViewClicked'");
    target.mContactTv = Utils.castView(view, R.id.m_contact_tv, "field 'mContactTv'", TextView.class);
    viewContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only a field is needed for the image view; it gets no click handler.
    target.mQrIv = Utils.findRequiredViewAsType(source, R.id.qr_iv, "field 'mQrIv'", ImageView.class);
    // The back view has a click handler but no field in the activity.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    viewBack = view;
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
    WeChatServiceActivity target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mWxTv = null;
    target.mSaveTv = null;
    target.mContactTv = null;
    target.mQrIv = null;

    // Each stored view has its listener removed, so it no longer keeps the activity reachable.
    viewWx.setOnClickListener(null);
    viewWx = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewContact.setOnClickListener(null);
    viewContact = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
