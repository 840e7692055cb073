/*
 * Connects an AudioFormatActivity to its layout: the constructor looks up each required view by
 * id, stores typed references in the activity's fields, and attaches listeners that send add,
 * back, change and export clicks to onClick and format grid taps to OnItemsClick. The View fields
 * keep each listener-bearing view, since back, change and export have no field on the activity, so
 * unbind can detach them all. unbind is valid only after construction and only once.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.CircleImageView;
import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.R;

public class AudioFormatActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind so that a second call can be detected.
   */
  private AudioFormatActivity target;

  private View addRlView;

  /**
   * The grid is held here as well as in the activity's field because unbind clears the activity's
   * fields before it detaches the listeners.
   */
  private View formatGridView;

  private View backView;

  private View changeView;

  private View exportView;

  @UiThread
  public AudioFormatActivity_ViewBinding(AudioFormatActivity target) {
    // Searches from the window's decor view, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioFormatActivity target = this.target;
    // Because target is nulled first, a repeated unbind throws here instead of clearing twice.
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
    target.mFormatGv = null;

    // The listeners are detached through the views held locally, so the views no longer keep the
    // listeners that capture the activity.
    addRlView.setOnClickListener(null);
    addRlView = null;
    ((AdapterView<?>) formatGridView).setOnItemClickListener(null);
    formatGridView = null;
    backView.setOnClickListener(null);
    backView = null;
    changeView.setOnClickListener(null);
    changeView = null;
    exportView.setOnClickListener(null);
    exportView = null;
  }

  @UiThread
  public AudioFormatActivity_ViewBinding(final AudioFormatActivity target, View source) {
    this.target = target;

    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_add_rl, "field 'mAddRl' and method 'onClick'");
    target.mAddRl = Utils.castView(view, R.id.m_add_rl, "field 'mAddRl'", RelativeLayout.class);
    addRlView = view;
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
    view = Utils.findRequiredView(source, R.id.m_format_gv, "field 'mFormatGv' and method 'OnItemsClick'");
    target.mFormatGv = Utils.castView(view, R.id.m_format_gv, "field 'mFormatGv'", GridViewForScrollView.class);
    formatGridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.OnItemsClick(p2);
      }
    });
    // Back, change and export are bound for clicks only; the debouncing listener keeps a rapid
    // repeat tap from reaching onClick twice.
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
