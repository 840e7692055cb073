/*
 * Connects a ReplyAdapter row holder to its five views: the constructor looks up each one by id in
 * the row, checks its type and stores it, and unbind clears the references.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;

public class ReplyAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReplyAdapter.ViewHolder target;

  @UiThread
  public ReplyAdapter$ViewHolder_ViewBinding(ReplyAdapter.ViewHolder target, View source) {
    this.target = target;

    // The root field is bound to the root_view id, and a missing id or a wrong view type throws an
    // exception naming the field.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootLl'", LinearLayout.class);
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mReplyTv = Utils.findRequiredViewAsType(source, R.id.m_reply_tv, "field 'mReplyTv'", TextView.class);
    target.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    ReplyAdapter.ViewHolder target = this.target;
    // A second unbind call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mHeadIv = null;
    target.mNameTv = null;
    target.mReplyTv = null;
    target.mTimeTv = null;
  }
}
