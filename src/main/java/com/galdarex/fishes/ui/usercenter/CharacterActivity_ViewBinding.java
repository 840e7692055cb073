/*
 * Binds CharacterActivity's six view fields by id and sends taps on the pay button, the two
 * payment-method rows and the back view to onViewClicked. The constructor searches the given root
 * for each id and fails if a view is missing or has the wrong type. It keeps the four clickable
 * views so unbind can remove their listeners. unbind works only once: it nulls the activity's
 * fields and throws if it is called again.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class CharacterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already released.
   */
  private CharacterActivity target;

  /**
   * The clickable views are held only here, because none of them has a matching field in the
   * activity.
   */
  private View payClickView;
  private View alipayClickView;
  private View wxpayClickView;
  private View backClickView;

  @UiThread
  public CharacterActivity_ViewBinding(CharacterActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CharacterActivity_ViewBinding(final CharacterActivity target, View source) {
    this.target = target;

    // These six lookups only fill fields; they attach no listeners.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.m_price_tv, "field 'mPriceTv'", TextView.class);
    target.mCharGv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mCharGv'", RecyclerView.class);
    target.mChooseWxIv = Utils.findRequiredViewAsType(source, R.id.m_choose_wx_iv, "field 'mChooseWxIv'", ImageView.class);
    target.mChooseAliIv = Utils.findRequiredViewAsType(source, R.id.m_choose_ali_iv, "field 'mChooseAliIv'", ImageView.class);
    View view;
    // The description string appears in the error if the id is missing, naming the method that
    // needed the view.
    view = Utils.findRequiredView(source, R.id.m_pay_tv, "method 'onViewClicked'");
    payClickView = view;
    // Each listener passes the clicked view along, so onViewClicked can switch on its id; the
    // debouncing listener ignores a repeat tap that comes in right after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_alipay_ll, "method 'onViewClicked'");
    alipayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_wxpay_ll, "method 'onViewClicked'");
    wxpayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onViewClicked(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
          target.onViewClicked(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CharacterActivity target = this.target;
    // Throws on a second call instead of working on references that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mPriceTv = null;
    target.mCharGv = null;
    target.mChooseWxIv = null;
    target.mChooseAliIv = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the released activity.
    payClickView.setOnClickListener(null);
    payClickView = null;
    alipayClickView.setOnClickListener(null);
    alipayClickView = null;
    wxpayClickView.setOnClickListener(null);
    wxpayClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
