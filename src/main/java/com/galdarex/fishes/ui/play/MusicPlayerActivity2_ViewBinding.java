/*
 * Connects MusicPlayerActivity2's view fields to views found by id and sends clicks from ten views
 * to the activity's single onClick method, which must tell them apart by the view it receives.
 * Each listener is a DebouncingOnClickListener, which drops further clicks that arrive right after
 * one has been handled. The clickable views are also kept in this object's own fields so that
 * unbind can remove their listeners after clearing the activity's view fields; a second unbind
 * throws.
 */
package com.galdarex.fishes.ui.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;

import me.wcy.lrcview.LrcView;

public class MusicPlayerActivity2_ViewBinding implements Unbinder {
  private MusicPlayerActivity2 target;

  /**
   * Views that received a click listener, held only so unbind can remove each listener again.
   */
  private View backView;
  private View rightView;
  private View playView;
  private View loopPlayView;
  private View reEditView;
  private View mp3DownloadView;
  private View mp4DownloadView;
  private View linkDownloadView;
  private View exportView;
  private View mp3RemoveView;

  @UiThread
  public MusicPlayerActivity2_ViewBinding(MusicPlayerActivity2 target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicPlayerActivity2_ViewBinding(final MusicPlayerActivity2 target, View source) {
    this.target = target;

    View view;
    // Found and cast in two steps because this view is needed both as a typed field and as a click
    // source; the description names both uses so a missing id reports why it was needed.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "field 'mBackIv' and method 'onClick'");
    target.mBackIv = Utils.castView(view, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // A view at this id that is not a CircleImageView makes binding throw instead of assigning the
    // field.
    target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", CircleImageView.class);
    target.mAnchorNameTv = Utils.findRequiredViewAsType(source, R.id.m_anchor_name_tv, "field 'mAnchorNameTv'", TextView.class);
    target.mLrcView = Utils.findRequiredViewAsType(source, R.id.lrc_view, "field 'mLrcView'", LrcView.class);
    view = Utils.findRequiredView(source, R.id.m_play_btn, "field 'mPlayBtn' and method 'onClick'");
    target.mPlayBtn = Utils.castView(view, R.id.m_play_btn, "field 'mPlayBtn'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.playedDur = Utils.findRequiredViewAsType(source, R.id.played_dur, "field 'playedDur'", TextView.class);
    target.totalDur = Utils.findRequiredViewAsType(source, R.id.total_dur, "field 'totalDur'", TextView.class);
    view = Utils.findRequiredView(source, R.id.loop_play_tv, "field 'mLoopPlayTv' and method 'onClick'");
    target.mLoopPlayTv = Utils.castView(view, R.id.loop_play_tv, "field 'mLoopPlayTv'", TextView.class);
    loopPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // loop is bound as a plain View with no cast, so any view type at this id is accepted.
    target.loop = Utils.findRequiredView(source, R.id.loop, "field 'loop'");
    // The six views from here on only get click listeners and have no field on the activity.
    view = Utils.findRequiredView(source, R.id.re_edit_tv, "method 'onClick'");
    reEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mp3_download_tv, "method 'onClick'");
    mp3DownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mp4_download_tv, "method 'onClick'");
    mp4DownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.link_download_tv, "method 'onClick'");
    linkDownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_export_tv, "method 'onClick'");
    exportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mp3_remove_tv, "method 'onClick'");
    mp3RemoveView = view;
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
    // target is read and cleared before any field is touched, so a second unbind fails at the
    // check.
    MusicPlayerActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackIv = null;
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mAnchorIv = null;
    target.mAnchorNameTv = null;
    target.mLrcView = null;
    target.mPlayBtn = null;
    target.seekbar = null;
    target.playedDur = null;
    target.totalDur = null;
    target.mLoopPlayTv = null;
    target.loop = null;

    // Each listener captures the activity, so removing it drops that reference from the view.
    backView.setOnClickListener(null);
    backView = null;
    rightView.setOnClickListener(null);
    rightView = null;
    playView.setOnClickListener(null);
    playView = null;
    loopPlayView.setOnClickListener(null);
    loopPlayView = null;
    reEditView.setOnClickListener(null);
    reEditView = null;
    mp3DownloadView.setOnClickListener(null);
    mp3DownloadView = null;
    mp4DownloadView.setOnClickListener(null);
    mp4DownloadView = null;
    linkDownloadView.setOnClickListener(null);
    linkDownloadView = null;
    exportView.setOnClickListener(null);
    exportView = null;
    mp3RemoveView.setOnClickListener(null);
    mp3RemoveView = null;
  }
}
