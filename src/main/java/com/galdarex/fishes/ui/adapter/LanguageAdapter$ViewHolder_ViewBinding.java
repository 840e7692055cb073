/*
 * Binds a LanguageAdapter.ViewHolder to its row view. The constructor looks up the flag image and
 * the language label by id and stores them in the holder's fields, and unbind clears them again.
 * Both lookups are required, so a row layout missing either id fails when the holder is built, not
 * later when a row is drawn.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class LanguageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LanguageAdapter.ViewHolder target;

  @UiThread
  public LanguageAdapter$ViewHolder_ViewBinding(LanguageAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mFlagIv = Utils.findRequiredViewAsType(source, R.id.m_flag_iv, "field 'mFlagIv'", ImageView.class);
    target.mLanguageTv = Utils.findRequiredViewAsType(source, R.id.m_language_tv, "field 'mLanguageTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageAdapter.ViewHolder target = this.target;
    // unbind may run only once: a second call finds target already null and throws instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlagIv = null;
    target.mLanguageTv = null;
  }
}
