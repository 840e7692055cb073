/*
 * Connects the row views of the audio list to the holder's fields, and later detaches them. When
 * the holder is constructed, ButterKnife.bind finds this class by the holder's binary name plus
 * "_ViewBinding". The constructor looks up each view by id in the inflated row and stores it on
 * the target. unbind nulls those fields again and may run only once per binding.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;

public class AudioAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.ViewHolder target;

  @UiThread
  public AudioAdapter$ViewHolder_ViewBinding(AudioAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is absent from the row layout
    // or the view is not of the requested type. The quoted field name goes into that message.
    target.mHeadIv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
    target.mTitleTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mArtistTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_artist_tv, "field 'mArtistTv'", TextView.class);
    target.mDurationTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_duration_tv, "field 'mDurationTv'", TextView.class);
    target.mChoiceIv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    target.mChoiceLl = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
    target.mRootLl = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.ViewHolder target = this.target;
    // A second unbind fails here rather than silently doing nothing, because target was cleared on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadIv = null;
    target.mTitleTv = null;
    target.mArtistTv = null;
    target.mDurationTv = null;
    target.mChoiceIv = null;
    target.mChoiceLl = null;
    target.mRootLl = null;
  }
}
