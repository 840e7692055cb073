/*
 * Binds the play image and name text of a SingleWorkAdapter row to its ViewHolder by id, failing
 * if either view is missing or of another type. unbind nulls both fields and may run only once.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class SingleWorkAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SingleWorkAdapter.ViewHolder target;

  @UiThread
  public SingleWorkAdapter$ViewHolder_ViewBinding(SingleWorkAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    SingleWorkAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind hit the check above and throw
    // IllegalStateException.
    this.target = null;

    target.mPlayIv = null;
    target.mNameTv = null;
  }
}
