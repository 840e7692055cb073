/*
 * Wires the audio-change screen's views into AudioChangeActivity. The constructor looks up each
 * required view id in the source view and stores it in the matching field on the activity. It
 * attaches listeners that forward clicks on the add, try-play, back, change and export views to
 * the activity's onClick, and forward item taps in the sound grid to OnSoundClick. Views that got
 * a listener are also kept in this binding's own fields, so unbind can detach those listeners,
 * null every bound field and drop the target; unbind works once only.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.CircleImageView;
import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.R;

public class AudioChangeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as a sign of a second call.
   */
  private AudioChangeActivity target;

  /**
   * This field and the five below are held only so unbind can remove the listeners set on those
   * views.
   */
  private View addRlView;

  private View backIvView;

  private View soundGvView;

  private View changeTvView;

  private View exportTvView;

  private View tryPlayIvView;

  @UiThread
  public AudioChangeActivity_ViewBinding(AudioChangeActivity target) {
    // Convenience form that binds against the activity's whole window decor view, so every id must
    // be present in the inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is missing or the view has the wrong type, and the description
   * string names the field in that error. The local view variable is reused for every view that
   * also needs a listener.
   */
  @UiThread
  public AudioChangeActivity_ViewBinding(final AudioChangeActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_add_rl, "field 'mAddRl' and method 'onClick'");
    target.mAddRl = Utils.castView(view, R.id.m_add_rl, "field 'mAddRl'", RelativeLayout.class);
    addRlView = view;
    // ButterKnife's debouncing listener ignores further clicks until the next frame is posted, so
    // a burst of taps reaches onClick once; onClick tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", CircleImageView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
    target.mAnchorTv = Utils.findRequiredViewAsType(source, R.id.m_anchor_tv, "field 'mAnchorTv'", TextView.class);
    target.mDurationTv = Utils.findRequiredViewAsType(source, R.id.m_duration_tv, "field 'mDurationTv'", TextView.class);
    target.mMediaRl = Utils.findRequiredViewAsType(source, R.id.m_media_rl, "field 'mMediaRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.m_sound_gv, "field 'mSoundGv' and method 'OnSoundClick'");
    target.mSoundGv = Utils.castView(view, R.id.m_sound_gv, "field 'mSoundGv'", GridViewForScrollView.class);
    soundGvView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the item position is passed on; the item view and row id are dropped.
        target.OnSoundClick(position);
      }
    });
    target.mTryLl =Utils.findRequiredViewAsType(source, R.id.m_try_rl, "field 'mTryLl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.m_try_play_iv, "field 'mTryPlayIv' and method 'onClick'");
    target.mTryPlayIv = Utils.castView(view, R.id.m_try_play_iv, "field 'mTryPlayIv'", ImageView.class);
    tryPlayIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    target.mPlayedDur = Utils.findRequiredViewAsType(source, R.id.m_played_dur, "field 'mPlayedDur'", TextView.class);
    target.mTotalDur = Utils.findRequiredViewAsType(source, R.id.m_total_dur, "field 'mTotalDur'", TextView.class);
    target.mDurBar = Utils.findRequiredViewAsType(source, R.id.m_dur_bar, "field 'mDurBar'", SeekBar.class);
    target.mTipTv =Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    // Back, change and export are bound for clicks only and have no field on the activity.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.m_change_tv, "method 'onClick'");
    changeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.m_export_tv, "method 'onClick'");
    exportTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioChangeActivity target = this.target;
    // A second call fails fast instead of nulling fields on an already-cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mAddRl = null;
    target.mAnchorIv = null;
    target.mContentTv = null;
    target.mAnchorTv = null;
    target.mDurationTv = null;
    target.mMediaRl = null;
    target.mSoundGv = null;
    target.mTryLl = null;
    target.mTryPlayIv = null;
    target.mPlayedDur = null;
    target.mTotalDur = null;
    target.mDurBar = null;
    target.mTipTv = null;

    // Detaching drops the anonymous listeners that capture the final target, so these views stop
    // calling into the activity.
    addRlView.setOnClickListener(null);
    addRlView = null;
    ((AdapterView<?>) soundGvView).setOnItemClickListener(null);
    soundGvView = null;
    tryPlayIvView.setOnClickListener(null);
    tryPlayIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
    changeTvView.setOnClickListener(null);
    changeTvView = null;
    exportTvView.setOnClickListener(null);
    exportTvView = null;
  }
}
