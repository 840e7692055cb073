/*
 * Binds the choice icon, name text and size text of a TextWordAdapter row to its ViewHolder by id.
 * Each lookup throws if the view is missing or not of the stated type. unbind nulls the three
 * fields once and throws IllegalStateException if called again.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class TextWordAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TextWordAdapter.ViewHolder target;

  @UiThread
  public TextWordAdapter$ViewHolder_ViewBinding(TextWordAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each string names the field in the error message raised when that lookup fails.
    target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    TextWordAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChoiceIv = null;
    target.mNameTv = null;
    target.mSizeTv = null;
  }
}
