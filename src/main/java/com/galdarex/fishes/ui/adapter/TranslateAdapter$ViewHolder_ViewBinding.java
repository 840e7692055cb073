/*
 * Binds the five views of a TranslateAdapter row to its ViewHolder by id: the choice icon, plus
 * flag image and text for both the source and the target language. Each lookup throws if the view
 * is missing or of the wrong type. unbind nulls the five fields once and throws
 * IllegalStateException on any later call.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class TranslateAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TranslateAdapter.ViewHolder target;

  @UiThread
  public TranslateAdapter$ViewHolder_ViewBinding(TranslateAdapter.ViewHolder target, View source) {
    this.target = target;

    // The choice icon is looked up first even though the holder declares it last. Lookup order
    // only decides which missing id is reported first.
    target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    target.mFromFlagIv = Utils.findRequiredViewAsType(source, R.id.m_from_flag_iv, "field 'mFromFlagIv'", ImageView.class);
    target.mFromFlagTv = Utils.findRequiredViewAsType(source, R.id.m_from_flag_tv, "field 'mFromFlagTv'", TextView.class);
    target.mToFlagIv = Utils.findRequiredViewAsType(source, R.id.m_to_flag_iv, "field 'mToFlagIv'", ImageView.class);
    target.mToFlagTv = Utils.findRequiredViewAsType(source, R.id.m_to_flag_tv, "field 'mToFlagTv'", TextView.class);
  }

  @Override
  @androidx.annotation.CallSuper
  public void unbind() {
    TranslateAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChoiceIv = null;
    target.mFromFlagIv = null;
    target.mFromFlagTv = null;
    target.mToFlagIv = null;
    target.mToFlagTv = null;
  }
}
