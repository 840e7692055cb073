/*
 * Connects a RealExampleAdapter row holder to its six views: the constructor looks up each one by
 * id in the row, checks its type and stores it in the holder, and unbind clears all six references
 * and the holder itself.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class RealExampleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RealExampleAdapter.ViewHolder target;

  @UiThread
  public RealExampleAdapter$ViewHolder_ViewBinding(RealExampleAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the row lacks that id or holds a
    // different view type there.
    target.mRootRl = Utils.findRequiredViewAsType(source, R.id.m_root_rl, "field 'mRootRl'", RelativeLayout.class);
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mDescTv = Utils.findRequiredViewAsType(source, R.id.m_desc_tv, "field 'mDescTv'", TextView.class);
    target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    target.mPlayLl = Utils.findRequiredViewAsType(source, R.id.m_play_ll, "field 'mPlayLl'", LinearLayout.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    RealExampleAdapter.ViewHolder target = this.target;
    // Clearing target first makes a second unbind call throw here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootRl = null;
    target.mHeadIv = null;
    target.mNameTv = null;
    target.mDescTv = null;
    target.mPlayIv = null;
    target.mPlayLl = null;
  }
}
