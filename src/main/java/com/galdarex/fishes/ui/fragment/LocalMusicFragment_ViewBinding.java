/*
 * Connects a LocalMusicFragment to views in its layout through ButterKnife lookups, filling five
 * of its view fields and sending clicks on four views to its onClick method. The constructor does
 * all lookups and listener setup. unbind reverses that work by nulling the fragment's fields and
 * detaching every stored listener. A binding can be cleared once; a second unbind throws.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class LocalMusicFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind, so a null value marks the binding as already
   * cleared.
   */
  private LocalMusicFragment target;

  private View leftView;

  private View deleteView;

  private View rightView;

  private View searchView;

  @UiThread
  public LocalMusicFragment_ViewBinding(final LocalMusicFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view is not of the
    // requested class, naming the quoted field in the message.
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);

    target.mMusicLv = Utils.findRequiredViewAsType(source, R.id.m_music_lv, "field 'mMusicLv'", ListView.class);

    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);

    // The left and right views are both fields and click targets, so each is found once, cast for
    // the field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.m_left_tv, "field 'mLeftTv' and method 'onClick'");
    target.mLeftTv = Utils.castView(view, R.id.m_left_tv, "field 'mLeftTv'", TextView.class);
    leftView = view;
    // The debouncing listener ignores rapid repeat clicks before it forwards the view to the
    // fragment's single onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });

    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });

    // The delete and search views are click targets only; no fragment field holds them, so these
    // private references are the only way unbind can reach them.
    view = Utils.findRequiredView(source, R.id.m_delete_ll, "method 'onClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });

    view = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalMusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;
    target.mMusicLv = null;
    target.mEmptyLl = null;
    target.mLeftTv = null;
    target.mRightTv = null;

    // Clearing the listeners drops the anonymous listeners' hold on the fragment.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
