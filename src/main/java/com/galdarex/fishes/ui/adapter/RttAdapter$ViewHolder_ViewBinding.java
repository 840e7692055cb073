/*
 * Binds the three views of an RttAdapter row to its ViewHolder fields by id and clears them again
 * on unbind. The constructor looks each id up in the source view and fails if one is absent or of
 * the wrong type. unbind may run only once, and it drops the target reference.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class RttAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RttAdapter.ViewHolder target;

  @UiThread
  public RttAdapter$ViewHolder_ViewBinding(RttAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mRootRl = Utils.findRequiredViewAsType(source, R.id.m_root_rl, "field 'mRootRl'", RelativeLayout.class);
    target.mLanguageTv = Utils.findRequiredViewAsType(source, R.id.m_language_tv, "field 'mLanguageTv'", TextView.class);
    target.mTagTv = Utils.findRequiredViewAsType(source, R.id.m_tag_tv, "field 'mTagTv'", GradientView.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    RttAdapter.ViewHolder target = this.target;
    // A second call throws, since the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootRl = null;
    target.mLanguageTv = null;
    target.mTagTv = null;
  }
}
