/*
 * Binds the two text views of a MsgAdapter row holder by id and clears them again on unbind. Each
 * binding object serves one holder and can be unbound only once.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.galdarex.fishes.R;

public class MsgAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MsgAdapter.ViewHolder holder;

  @UiThread public MsgAdapter$ViewHolder_ViewBinding(MsgAdapter.ViewHolder holder, View view) {
    this.holder = holder;

    holder.mTypeTv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_type_tv, "field 'mTypeTv'", TextView.class);
    holder.mContentTv = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
  }

  @CallSuper @Override public void unbind() {
    MsgAdapter.ViewHolder holder = this.holder;
    // A second unbind call fails here, because the first call already set the holder reference to
    // null.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.mTypeTv = null;
    holder.mContentTv = null;
  }
}
