/*
 * Binds UserInoComppleteActivity's annotated fields to views by id and routes clicks on m_right_tv
 * and confirm to onViewClicked, following ButterKnife's Unbinder contract. The one-argument
 * constructor searches from the window's decor view. Each click passes through
 * DebouncingOnClickListener, which ignores rapid repeat taps. unbind clears every field and
 * listener once, and a second call throws.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class UserInoComppleteActivity_ViewBinding implements Unbinder {
  private UserInoComppleteActivity target;

  private View rightTvView;

  private View confirmView;

  @UiThread
  public UserInoComppleteActivity_ViewBinding(UserInoComppleteActivity target) {
    // The decor view spans the whole window, so views inflated from the activity's layout are
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInoComppleteActivity_ViewBinding(final UserInoComppleteActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name when the id is missing or the view
    // has another type, so a layout mismatch fails at bind time.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    // m_right_tv is both a field and a click source, so it is looked up untyped, then cast, and
    // kept in rightTvView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onViewClicked'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mUserNameEt = Utils.findRequiredViewAsType(source, R.id.input_username, "field 'mUserNameEt'", EditText.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.input_phonenm, "field 'mPhoneEt'", EditText.class);
    target.mWeixinEt = Utils.findRequiredViewAsType(source, R.id.input_wx, "field 'mWeixinEt'", EditText.class);
    // confirm has no field; only its view is kept, for removing the listener later.
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onViewClicked'");
    confirmView = view;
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
    UserInoComppleteActivity target = this.target;
    // target is nulled right after this check, so any second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mBackIv = null;
    target.mRightTv = null;
    target.mUserNameEt = null;
    target.mPhoneEt = null;
    target.mWeixinEt = null;

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // listeners.
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
