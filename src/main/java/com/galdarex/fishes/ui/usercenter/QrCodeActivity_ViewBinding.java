/*
 * Binds views and click handlers for QrCodeActivity. The constructor looks up each required view
 * in the source view and stores it in the matching field on the target. The back and share buttons
 * both forward clicks to target.onViewClicked through debouncing listeners. unbind reverses all of
 * this: it clears the fields, detaches the listeners, and drops the target so a second unbind
 * fails.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;

public class QrCodeActivity_ViewBinding implements Unbinder {
  /**
   * The target becomes null in unbind, and that null is how a repeated unbind is detected.
   */
  private QrCodeActivity target;

  /**
   * Both buttons are kept so that unbind can remove their click listeners.
   */
  private View backView;

  private View shareView;

  @UiThread
  public QrCodeActivity_ViewBinding(QrCodeActivity target) {
    // The window's decor view is used as the lookup root, so the activity's content must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QrCodeActivity_ViewBinding(final QrCodeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // text names the field in that error.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mQrIv = Utils.findRequiredViewAsType(source, R.id.m_qr_iv, "field 'mQrIv'", ImageView.class);
    target.mInviteCodeTv = Utils.findRequiredViewAsType(source, R.id.m_invite_code_tv, "field 'mInviteCodeTv'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    // DebouncingOnClickListener ignores clicks that arrive again in quick succession, so a double
    // tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_share_iv, "method 'onViewClicked'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QrCodeActivity target = this.target;
    // Calling unbind twice throws here, before anything else is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mHeadIv = null;
    target.mNameTv = null;
    target.mQrIv = null;
    target.mInviteCodeTv = null;
    target.layout = null;

    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
