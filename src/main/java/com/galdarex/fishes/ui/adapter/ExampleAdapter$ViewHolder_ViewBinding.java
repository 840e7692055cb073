package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

/**
 * Attaches the eight view fields of an ExampleAdapter.ViewHolder to children of an inflated row,
 * and detaches them. The constructor finds each child by id and casts it to the field's type.
 * unbind drops the target reference before nulling the fields, so a repeated call fails fast.
 */
public class ExampleAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ExampleAdapter.ViewHolder target;

  @UiThread
  public ExampleAdapter$ViewHolder_ViewBinding(ExampleAdapter.ViewHolder target, View source) {
    this.target = target;

    // The description string lets a missing or mistyped child raise an error naming that field.
    // Every listed id must exist in the row layout.
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    target.mPlayTv = Utils.findRequiredViewAsType(source, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
    target.mPlayLl = Utils.findRequiredViewAsType(source, R.id.m_play_ll, "field 'mPlayLl'", LinearLayout.class);
    target.mExportLl = Utils.findRequiredViewAsType(source, R.id.m_export_ll, "field 'mExportLl'", LinearLayout.class);
    target.mRootRl = Utils.findRequiredViewAsType(source, R.id.m_root_rl, "field 'mRootRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExampleAdapter.ViewHolder target = this.target;
    // Reaching here with null means unbind was already called once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the binding stops holding the row.
    this.target = null;

    target.mHeadIv = null;
    target.mNameTv = null;
    target.mTipTv = null;
    target.mPlayIv = null;
    target.mPlayTv = null;
    target.mPlayLl = null;
    target.mExportLl = null;
    target.mRootRl = null;
  }
}
