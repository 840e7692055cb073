/*
 * Binds views of the AudioMd5Activity layout to the activity's fields and sends clicks from five
 * views to its OnClick method, then undoes both on unbind. The constructor looks up each view by
 * id under a source view and casts it to the field's type. For each clickable view it also keeps a
 * reference in a private field, so unbind can later detach its listener. unbind may run only once:
 * it clears the activity fields and the listeners and drops the activity reference.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class AudioMd5Activity_ViewBinding implements Unbinder {
  private AudioMd5Activity target;

  /**
   * Clickable views are held so unbind can remove their listeners; the back and add-video views
   * have no activity field, so these fields are the only references to them.
   */
  private View md5View;

  private View playImgView;

  private View confirmView;

  private View backView;

  private View addVideoView;

  @UiThread
  public AudioMd5Activity_ViewBinding(AudioMd5Activity target) {
    // Binds against the window's decor view, so each id is searched across the whole activity
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioMd5Activity_ViewBinding(final AudioMd5Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // missing from the layout, so a layout without one of these ids fails here rather than later
    // through a null field.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mEndTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mEndTimeTv'", TextView.class);
    target.mCurrentTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'mCurrentTimeTv'", TextView.class);
    target.mTvOldMD5 = Utils.findRequiredViewAsType(source, R.id.tv_old_md5, "field 'mTvOldMD5'", TextView.class);
    target.mTvNewMD5 = Utils.findRequiredViewAsType(source, R.id.tv_new_md5, "field 'mTvNewMD5'", TextView.class);
    // For a clickable view the same found instance is cast into the field, stored for unbind and
    // given the listener.
    view = Utils.findRequiredView(source, R.id.m_md5_tv, "field 'mMd5Tv' and method 'OnClick'");
    target.mMd5Tv = Utils.castView(view, R.id.m_md5_tv, "field 'mMd5Tv'", TextView.class);
    md5View = view;
    // The debouncing listener ignores further clicks until its reset has been posted to the main
    // thread, so a quick double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_img, "field 'mPlayImg' and method 'OnClick'");
    target.mPlayImg = Utils.castView(view, R.id.play_img, "field 'mPlayImg'", ImageView.class);
    playImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "field 'confirm' and method 'OnClick'");
    target.confirm = Utils.castView(view, R.id.confirm, "field 'confirm'", GradientView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Back and add-video are bound for clicks only; OnClick tells them apart by the view it
    // receives.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'OnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_video, "method 'OnClick'");
    addVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing target first makes a second unbind throw instead of touching the views
    // again.
    AudioMd5Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.videoView = null;
    target.mSeekBar = null;
    target.mEndTimeTv = null;
    target.mCurrentTimeTv = null;
    target.mTvOldMD5 = null;
    target.mTvNewMD5 = null;
    target.mMd5Tv = null;
    target.mPlayImg = null;
    target.confirm = null;

    // Listeners are removed as well as the references, because each listener captures the activity
    // and the views may outlive this binding.
    md5View.setOnClickListener(null);
    md5View = null;
    playImgView.setOnClickListener(null);
    playImgView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    backView.setOnClickListener(null);
    backView = null;
    addVideoView.setOnClickListener(null);
    addVideoView = null;
  }
}
