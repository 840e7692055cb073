/*
 * Connects the single name text view of a type row to the holder and clears it on unbind.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.galdarex.fishes.R;

public class AudioTypeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioTypeAdapter.ViewHolder target;

  @UiThread
  public AudioTypeAdapter$ViewHolder_ViewBinding(AudioTypeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws IllegalStateException if the row layout has no TextView with this id.
    target.mNameTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioTypeAdapter.ViewHolder target = this.target;
    // Repeated unbind calls fail here because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTv = null;
  }
}
