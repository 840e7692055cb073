/*
 * Looks up the nine views of a MyRecordAdapter row by id, casts each to its declared type (the
 * head image to CircleImageView) and stores it in the holder. Unbind drops the holder and sets
 * every field to null so the row views can be released. Both constructor and unbind are annotated
 * for the UI thread.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;

public class MyRecordAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyRecordAdapter.ViewHolder holder;

  @UiThread public MyRecordAdapter$ViewHolder_ViewBinding(MyRecordAdapter.ViewHolder holder,
      View view) {
    this.holder = holder;

    // Each lookup is required: a missing id or a wrong view type fails the constructor, and the
    // failure message names the quoted field.
    holder.mTitleTv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    holder.mHeadIv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
    holder.mMoreIv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_more_iv, "field 'mMoreIv'", ImageView.class);
    holder.mPlayIv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    holder.mExportIv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_export_iv, "field 'mExportIv'", ImageView.class);
    holder.mAnchorTv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_anchor_tv, "field 'mAnchorTv'", TextView.class);
    holder.mMusicTv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_music_tv, "field 'mMusicTv'", TextView.class);
    holder.mTimeTv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
    holder.mAuditStatusTv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_work_audit_status_tv, "field 'mAuditStatusTv'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    MyRecordAdapter.ViewHolder holder = this.holder;
    // Unbinding twice throws, because the first call cleared the holder reference.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    // These fields match the constructor's list one for one, so a new binding has to be added in
    // both places.
    holder.mTitleTv = null;
    holder.mHeadIv = null;
    holder.mMoreIv = null;
    holder.mPlayIv = null;
    holder.mExportIv = null;
    holder.mAnchorTv = null;
    holder.mMusicTv = null;
    holder.mTimeTv = null;
    holder.mAuditStatusTv = null;
  }
}
