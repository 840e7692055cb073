/*
 * Connects the category label, a GradientView, to the holder's field and clears it on unbind.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class CateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CateAdapter.ViewHolder target;

  @UiThread
  public CateAdapter$ViewHolder_ViewBinding(CateAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws IllegalStateException if the row lacks this id or the view there is not a
    // GradientView.
    target.mCateTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_cate_tv, "field 'mCateTv'", GradientView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CateAdapter.ViewHolder target = this.target;
    // A repeated unbind fails here since target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCateTv = null;
  }
}
