/*
 * Connects a PlayActivity2 to the views of its layout: the constructor finds each view by id under
 * a root view, stores it in the activity's fields, and routes clicks from ten views to the
 * activity's single onClick method. Views that take clicks are also kept here, so unbind can later
 * detach their listeners. The binding is used once. It is built after the layout exists, and
 * unbind is called a single time, which clears every field it set and every listener it attached.
 */
package com.galdarex.fishes.ui.play;

import android.view.View;
import android.widget.EditText;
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

import com.my.widget.ListViewForScrollView;
import com.my.widget.RoundImageView;
import com.galdarex.fishes.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import me.wcy.lrcview.LrcView;

public class PlayActivity2_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set to null by unbind, and unbind reads a null here as a sign
   * that it has already run.
   */
  private PlayActivity2 target;

  /**
   * The back button, kept only so unbind can remove its click listener. The nine view fields below
   * serve the same purpose for the other clickable views.
   */
  private View backView;

  private View shareView;

  private View loopView;

  private View playView;

  private View reEditView;

  private View sendView;

  private View exportView;

  private View removeView;

  private View linkDownloadView;

  private View mp4DownloadView;

  /**
   * Searches the activity's whole window (its decor view) for views. It therefore only succeeds
   * after the activity's content view has been set; otherwise the required lookups fail.
   */
  @UiThread
  public PlayActivity2_ViewBinding(PlayActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Fills the target's fields from views found under source. Every lookup here is required, so if
   * any id is absent from the layout, or a view has the wrong class, construction stops with an
   * exception, and the fields already assigned stay set.
   */
  @UiThread
  public PlayActivity2_ViewBinding(final PlayActivity2 target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field, and it appears only in the error raised when this id is
    // missing or the view is not a RelativeLayout.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRoot'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLl'", RelativeLayout.class);
    // A clickable view is found once as a plain View and then cast. This lets the same reference
    // be stored in the field, kept for unbind, and given a listener.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "field 'mBackIv' and method 'onClick'");
    target.mBackIv = Utils.castView(view, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    backView = view;
    // A debouncing listener ignores further taps until the current one has been handled. A rapid
    // double tap on back therefore calls onClick only once. Every handler passes the tapped view
    // on, so onClick must tell the buttons apart by the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mFaceIv = Utils.findRequiredViewAsType(source, R.id.m_face_iv, "field 'mFaceIv'", RoundImageView.class);
    target.mAnchorNameTv = Utils.findRequiredViewAsType(source, R.id.m_anchor_name_tv, "field 'mAnchorNameTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_share_iv, "field 'mShareIv' and method 'onClick'");
    target.mShareIv = Utils.castView(view, R.id.m_share_iv, "field 'mShareIv'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLrcView = Utils.findRequiredViewAsType(source, R.id.lrc_view, "field 'mLrcView'", LrcView.class);
    // Bound as a plain View with no type check, because only View behaviour is needed for this
    // field.
    target.loop = Utils.findRequiredView(source, R.id.loop, "field 'loop'");
    target.mLoopTv = Utils.findRequiredViewAsType(source, R.id.m_loop_tv, "field 'mLoopTv'", TextView.class);
    target.mLoopIv = Utils.findRequiredViewAsType(source, R.id.m_loop_iv, "field 'mLoopIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.m_loop_ll, "field 'mLoopLl' and method 'onClick'");
    target.mLoopLl = Utils.castView(view, R.id.m_loop_ll, "field 'mLoopLl'", LinearLayout.class);
    loopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_play_iv, "field 'mPlayIv' and method 'onClick'");
    target.mPlayIv = Utils.castView(view, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The seek bar gets no listener here; any change handling for it has to be set up by the
    // activity itself.
    target.mPlayBar = Utils.findRequiredViewAsType(source, R.id.dur_bar, "field 'mPlayBar'", SeekBar.class);
    target.mCurDurTv = Utils.findRequiredViewAsType(source, R.id.played_dur, "field 'mCurDurTv'", TextView.class);
    target.mTotalDurTv = Utils.findRequiredViewAsType(source, R.id.total_dur, "field 'mTotalDurTv'", TextView.class);
    target.mWorksLl = Utils.findRequiredViewAsType(source, R.id.m_works_ll, "field 'mWorksLl'", LinearLayout.class);
    target.mWorksIv = Utils.findRequiredViewAsType(source, R.id.m_works_iv, "field 'mWorksIv'", RoundImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mNumTv = Utils.findRequiredViewAsType(source, R.id.m_num_tv, "field 'mNumTv'", TextView.class);
    target.mWorkLv = Utils.findRequiredViewAsType(source, R.id.m_work_lv, "field 'mWorkLv'", ListViewForScrollView.class);
    target.mMoreTv = Utils.findRequiredViewAsType(source, R.id.m_more_tv, "field 'mMoreTv'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.mCommentLv = Utils.findRequiredViewAsType(source, R.id.m_comment_lv, "field 'mCommentLv'", ListViewForScrollView.class);
    target.mCommentLl = Utils.findRequiredViewAsType(source, R.id.m_comment_ll, "field 'mCommentLl'", LinearLayout.class);
    target.mReplyLl = Utils.findRequiredViewAsType(source, R.id.m_reply_ll, "field 'mReplyLl'", LinearLayout.class);
    target.mReplyEt = Utils.findRequiredViewAsType(source, R.id.m_reply_et, "field 'mReplyEt'", EditText.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.mEmplyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmplyLl'", LinearLayout.class);
    target.commentLine = Utils.findRequiredView(source, R.id.comment_line, "field 'commentLine'");
    // This view and the five after it have no field in the activity. They are bound only to route
    // clicks to onClick, and their references exist only in this class.
    view = Utils.findRequiredView(source, R.id.re_edit, "method 'onClick'");
    reEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_send_btn, "method 'onClick'");
    sendView = view;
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
    view = Utils.findRequiredView(source, R.id.m_remove_tv, "method 'onClick'");
    removeView = view;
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
    view = Utils.findRequiredView(source, R.id.mp4_download_tv, "method 'onClick'");
    mp4DownloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Undoes the constructor. It must be called at most once, because a second call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    PlayActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared before any other work. After that, even a partly completed
    // unbind is treated as done.
    this.target = null;

    // Nulling these fields lets the activity drop its references to the views. Once this runs,
    // code in the activity that touches these fields will see null.
    target.mRoot = null;
    target.mTitleTv = null;
    target.mRootLl = null;
    target.mTitleLl = null;
    target.mBackIv = null;
    target.mFaceIv = null;
    target.mAnchorNameTv = null;
    target.mShareIv = null;
    target.mLrcView = null;
    target.loop = null;
    target.mLoopTv = null;
    target.mLoopIv = null;
    target.mLoopLl = null;
    target.mPlayIv = null;
    target.mPlayBar = null;
    target.mCurDurTv = null;
    target.mTotalDurTv = null;
    target.mWorksLl = null;
    target.mWorksIv = null;
    target.mNameTv = null;
    target.mNumTv = null;
    target.mWorkLv = null;
    target.mMoreTv = null;
    target.line = null;
    target.mCommentLv = null;
    target.mCommentLl = null;
    target.mReplyLl = null;
    target.mReplyEt = null;
    target.refreshLayout = null;
    target.mEmplyLl = null;
    target.commentLine = null;

    // Each listener holds the activity, so removing it breaks the path from the views back to the
    // target. These calls expect every saved view to be non-null, which holds because the
    // constructor assigns all ten or throws before unbind is reachable.
    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    loopView.setOnClickListener(null);
    loopView = null;
    playView.setOnClickListener(null);
    playView = null;
    reEditView.setOnClickListener(null);
    reEditView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    exportView.setOnClickListener(null);
    exportView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    linkDownloadView.setOnClickListener(null);
    linkDownloadView = null;
    mp4DownloadView.setOnClickListener(null);
    mp4DownloadView = null;
  }
}
