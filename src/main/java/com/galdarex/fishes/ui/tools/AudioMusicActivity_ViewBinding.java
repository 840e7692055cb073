/*
 * The constructor finds each required view in source by id, casts it to the field's type and
 * stores it on the target activity. It throws if a view is missing or has another type; the
 * description strings name the field or method in that error. Seven views get a debouncing
 * listener that calls target.onClick, and each is kept in a field so unbind can remove its
 * listener. unbind clears all of this and may run only once.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;
import com.my.widget.CircleImageView;

/**
 * Binds the views of AudioMusicActivity and routes clicks on seven of them to the activity's onClick.
 */
public class AudioMusicActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is what makes a second unbind call throw.
   */
  private AudioMusicActivity target;

  /**
   * These seven view fields exist only so unbind can remove the click listeners set below.
   */
  private View viewAddFtAudio;

  private View viewMChangeMusicTv;

  private View viewFtChangeAudio;

  private View viewMExportTv;

  private View viewMPlayTv;

  private View viewMBackIv;

  private View viewMAddMusicRl;

  @UiThread
  public AudioMusicActivity_ViewBinding(AudioMusicActivity target) {
    // Binds against the window's decor view, so the activity's content must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioMusicActivity_ViewBinding(final AudioMusicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // This view is both a field and a click target, so it is found untyped first, then cast. Its
    // description names both uses.
    view = Utils.findRequiredView(source, R.id.add_ft_audio, "field 'mAddFtAudioRl' and method 'onClick'");
    target.mAddFtAudioRl = Utils.castView(view, R.id.add_ft_audio, "field 'mAddFtAudioRl'", RelativeLayout.class);
    viewAddFtAudio = view;
    // A DebouncingOnClickListener ignores further clicks until its re-enable has been posted on
    // the main thread, so a fast double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped view, which lets target.onClick tell the seven buttons apart by id.
        target.onClick(p0);
      }
    });
    target.mFtInfosRl = Utils.findRequiredViewAsType(source, R.id.ft_info, "field 'mFtInfosRl'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.m_add_music_rl, "field 'mAddMusicRl' and method 'onClick'");
    target.mAddMusicRl = Utils.castView(view, R.id.m_add_music_rl, "field 'mAddMusicRl'", RelativeLayout.class);
    viewMAddMusicRl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mMusicRl = Utils.findRequiredViewAsType(source, R.id.m_music_rl, "field 'mMusicRl'", RelativeLayout.class);
    target.mBgSeekbar = Utils.findRequiredViewAsType(source, R.id.bg_seekbar, "field 'mBgSeekbar'", SeekBar.class);
    target.mBgDelaySeekbar = Utils.findRequiredViewAsType(source, R.id.bg_delay_seekbar, "field 'mBgDelaySeekbar'", SeekBar.class);
    target.mBgDurationTv = Utils.findRequiredViewAsType(source, R.id.bg_tv_duration, "field 'mBgDurationTv'", TextView.class);
    target.mBgArtistTv = Utils.findRequiredViewAsType(source, R.id.bg_tv_artist, "field 'mBgArtistTv'", TextView.class);
    target.mBgDelayTv = Utils.findRequiredViewAsType(source, R.id.bg_delay_tv, "field 'mBgDelayTv'", TextView.class);
    target.mBgVolumeTv = Utils.findRequiredViewAsType(source, R.id.bg_volume_tv, "field 'mBgVolumeTv'", TextView.class);
    target.mBgTitleTv = Utils.findRequiredViewAsType(source, R.id.bg_tv_title, "field 'mBgTitleTv'", TextView.class);
    target.mFtSeekbar = Utils.findRequiredViewAsType(source, R.id.ft_seekbar, "field 'mFtSeekbar'", SeekBar.class);
    target.mFtDelaySeekbar = Utils.findRequiredViewAsType(source, R.id.ft_delay_seekbar, "field 'mFtDelaySeekbar'", SeekBar.class);
    target.mFtDurationTv = Utils.findRequiredViewAsType(source, R.id.ft_tv_duration, "field 'mFtDurationTv'", TextView.class);
    target.mFtArtistTv = Utils.findRequiredViewAsType(source, R.id.ft_tv_artist, "field 'mFtArtistTv'", TextView.class);
    target.mFtDelayTv = Utils.findRequiredViewAsType(source, R.id.ft_delay_tv, "field 'mFtDelayTv'", TextView.class);
    target.mFtVolumeTv = Utils.findRequiredViewAsType(source, R.id.ft_volume_tv, "field 'mFtVolumeTv'", TextView.class);
    target.mBgMusicIv = Utils.findRequiredViewAsType(source, R.id.m_music_anchor_iv, "field 'mBgMusicIv'", CircleImageView.class);
    target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.ft_anchor_img, "field 'mAnchorIv'", CircleImageView.class);
    target.mFtTitleTv = Utils.findRequiredViewAsType(source, R.id.ft_tv_title, "field 'mFtTitleTv'", TextView.class);
    // The remaining five views are click targets only, and no activity field holds them.
    view = Utils.findRequiredView(source, R.id.m_change_music_tv, "method 'onClick'");
    viewMChangeMusicTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_change_audio, "method 'onClick'");
    viewFtChangeAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_export_tv, "method 'onClick'");
    viewMExportTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_play_tv, "method 'onClick'");
    viewMPlayTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    viewMBackIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioMusicActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields keeps the activity from reaching its views after unbind.
    target.mRootLl = null;
    target.mTitleTv = null;
    target.mAddFtAudioRl = null;
    target.mFtInfosRl = null;
    target.mAddMusicRl = null;
    target.mMusicRl = null;
    target.mBgSeekbar = null;
    target.mBgDelaySeekbar = null;
    target.mBgDurationTv = null;
    target.mBgArtistTv = null;
    target.mBgDelayTv = null;
    target.mBgVolumeTv = null;
    target.mBgTitleTv = null;
    target.mFtSeekbar = null;
    target.mFtDelaySeekbar = null;
    target.mFtDurationTv = null;
    target.mFtArtistTv = null;
    target.mFtDelayTv = null;
    target.mFtVolumeTv = null;
    target.mBgMusicIv = null;
    target.mAnchorIv = null;
    target.mFtTitleTv = null;

    // Removing each listener also drops that listener's reference to the activity.
    viewAddFtAudio.setOnClickListener(null);
    viewAddFtAudio = null;
    viewMChangeMusicTv.setOnClickListener(null);
    viewMChangeMusicTv = null;
    viewFtChangeAudio.setOnClickListener(null);
    viewFtChangeAudio = null;
    viewMExportTv.setOnClickListener(null);
    viewMExportTv = null;
    viewMPlayTv.setOnClickListener(null);
    viewMPlayTv = null;
    viewMBackIv.setOnClickListener(null);
    viewMBackIv = null;
    viewMAddMusicRl.setOnClickListener(null);
    viewMAddMusicRl = null;
  }
}
