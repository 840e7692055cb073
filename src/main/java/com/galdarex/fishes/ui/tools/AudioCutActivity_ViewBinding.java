/*
 * Connects AudioCutActivity's annotated fields and its click handler to the views of its layout.
 * The two-argument constructor finds each required view in source, casts it, stores it on the
 * target, and gives five views a DebouncingOnClickListener that forwards clicks to target.onClick.
 * The one-argument form uses the window's decor view as source. The clickable views are also kept
 * here so that unbind can detach their listeners after it clears the target's fields.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.CircleImageView;
import com.my.widget.WaveCutView;
import com.galdarex.fishes.R;

public class AudioCutActivity_ViewBinding implements Unbinder {
  private AudioCutActivity target;

  /**
   * Held only so that unbind can remove the listener; the same view is also stored in
   * target.mAddRl.
   */
  private View addView;

  private View backView;

  private View changeView;

  private View playView;

  private View exportView;

  @UiThread
  public AudioCutActivity_ViewBinding(AudioCutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioCutActivity target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so the activity keeps no view references after unbind.
    target.mRootLl = null;
    target.mTitleTv = null;
    target.mAddRl = null;
    target.mAnchorIv = null;
    target.mContentTv = null;
    target.mAnchorTv = null;
    target.mDurationTv = null;
    target.mMediaRl = null;
    target.cutView = null;
    target.mCutTimeTv = null;

    // Each listener is removed before its reference is dropped, so a late click cannot reach the
    // released activity.
    addView.setOnClickListener(null);
    addView = null;
    backView.setOnClickListener(null);
    backView = null;
    changeView.setOnClickListener(null);
    changeView = null;
    playView.setOnClickListener(null);
    playView = null;
    exportView.setOnClickListener(null);
    exportView = null;
  }

  @UiThread
  public AudioCutActivity_ViewBinding(final AudioCutActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // m_add_rl is both a field and a click target, so it is found once as a View, cast for the
    // field, and kept for the listener.
    view = Utils.findRequiredView(source, R.id.m_add_rl, "field 'mAddRl' and method 'onClick'");
    target.mAddRl = Utils.castView(view, R.id.m_add_rl, "field 'mAddRl'", RelativeLayout.class);
    addView = view;
    // The clicked view is forwarded, so onClick picks its branch by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", CircleImageView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
    target.mAnchorTv = Utils.findRequiredViewAsType(source, R.id.m_anchor_tv, "field 'mAnchorTv'", TextView.class);
    target.mDurationTv = Utils.findRequiredViewAsType(source, R.id.m_duration_tv, "field 'mDurationTv'", TextView.class);
    target.mMediaRl = Utils.findRequiredViewAsType(source, R.id.m_media_rl, "field 'mMediaRl'", RelativeLayout.class);
    target.cutView = Utils.findRequiredViewAsType(source, R.id.m_cut_view, "field 'cutView'", WaveCutView.class);
    target.mCutTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mCutTimeTv'", TextView.class);
    // The back, change, play and export views are click targets only, so they are found without a
    // cast and are not stored on the target.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_change_tv, "method 'onClick'");
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_play_tv, "method 'onClick'");
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_export_tv, "method 'onClick'");
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }
}
