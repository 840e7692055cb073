/*
 * Binds an AudioFadeActivity's view fields to views found under a root view and sends clicks from
 * nine views to the activity's single onClick method. The constructor looks up each required view
 * by id and casts it to the field's type. It also keeps its own reference to every clickable view,
 * including those with no field on the activity, so that unbind can detach their listeners later.
 * unbind clears the activity's fields and these references. It can run only once, because the
 * target is cleared first and a second call throws IllegalStateException.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;

public class AudioFadeActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. It becomes null in unbind, which is how a repeated unbind
   * is detected.
   */
  private AudioFadeActivity target;

  /**
   * Listener-holding views are kept here because unbind must reach them even when the activity has
   * no field for them, as with back, change, the in/out buttons and export.
   */
  private View addRlView;

  private View tryPlayIvView;

  private View backIvView;

  private View changeTvView;

  private View inSubIvView;

  private View inAddIvView;

  private View outSubIvView;

  private View outAddIvView;

  private View exportTvView;

  @UiThread
  public AudioFadeActivity_ViewBinding(AudioFadeActivity target) {
    // Uses the window's decor view as the search root, so the whole window is searched. The
    // activity's content must already be set, or the required lookups find nothing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioFadeActivity_ViewBinding(final AudioFadeActivity target, View source) {
    this.target = target;

    // The quoted description only names the field in ButterKnife's error when the id is missing or
    // the view has a different type.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    // This view serves as both a field and a click source, so it is found once, cast for the
    // field, then stored for unbind.
    view = Utils.findRequiredView(source, R.id.m_add_rl, "field 'mAddRl' and method 'onClick'");
    target.mAddRl = Utils.castView(view, R.id.m_add_rl, "field 'mAddRl'", RelativeLayout.class);
    addRlView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled. Every handler passes the clicked view to the same onClick, so the activity has
    // to tell the buttons apart by view id.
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
    target.mInSecTv = Utils.findRequiredViewAsType(source, R.id.m_in_sec_tv, "field 'mInSecTv'", TextView.class);
    target.mOutSecTv = Utils.findRequiredViewAsType(source, R.id.m_out_sec_tv, "field 'mOutSecTv'", TextView.class);
    target.mTryLl = Utils.findRequiredViewAsType(source, R.id.m_try_rl, "field 'mTryLl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.m_try_play_iv, "field 'mTryPlayIv' and method 'onClick'");
    target.mTryPlayIv = Utils.castView(view, R.id.m_try_play_iv, "field 'mTryPlayIv'", ImageView.class);
    tryPlayIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPlayedDur = Utils.findRequiredViewAsType(source, R.id.m_played_dur, "field 'mPlayedDur'", TextView.class);
    target.mTotalDur = Utils.findRequiredViewAsType(source, R.id.m_total_dur, "field 'mTotalDur'", TextView.class);
    target.mDurBar = Utils.findRequiredViewAsType(source, R.id.m_dur_bar, "field 'mDurBar'", SeekBar.class);
    // Back has no field on the activity. Only the listener is attached, and this reference exists
    // only so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_change_tv, "method 'onClick'");
    changeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_in_sub_iv, "method 'onClick'");
    inSubIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_in_add_iv, "method 'onClick'");
    inAddIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_out_sub_iv, "method 'onClick'");
    outSubIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_out_add_iv, "method 'onClick'");
    outAddIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_export_tv, "method 'onClick'");
    exportTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // The target is read, checked and cleared before anything else, so a second call fails fast
    // instead of clearing an activity that is already released.
    AudioFadeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's hold on views from a layout that may be discarded.
    target.mRootLl = null;
    target.mTitleTv = null;
    target.mAddRl = null;
    target.mAnchorIv = null;
    target.mContentTv = null;
    target.mAnchorTv = null;
    target.mDurationTv = null;
    target.mMediaRl = null;
    target.mInSecTv = null;
    target.mOutSecTv = null;
    target.mTryLl = null;
    target.mTryPlayIv = null;
    target.mPlayedDur = null;
    target.mTotalDur = null;
    target.mDurBar = null;

    // Removing each listener breaks the link from the view back to the anonymous listener, which
    // captured the target.
    addRlView.setOnClickListener(null);
    addRlView = null;
    tryPlayIvView.setOnClickListener(null);
    tryPlayIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    changeTvView.setOnClickListener(null);
    changeTvView = null;
    inSubIvView.setOnClickListener(null);
    inSubIvView = null;
    inAddIvView.setOnClickListener(null);
    inAddIvView = null;
    outSubIvView.setOnClickListener(null);
    outSubIvView = null;
    outAddIvView.setOnClickListener(null);
    outAddIvView = null;
    exportTvView.setOnClickListener(null);
    exportTvView = null;
  }
}
