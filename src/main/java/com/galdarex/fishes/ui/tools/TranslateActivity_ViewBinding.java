/*
 * Butter Knife binding for TranslateActivity: the constructor looks up required views under a
 * root, stores them in the activity's fields, and wires click listeners that forward to
 * target.OnClick and list item clicks that forward to target.OnItemClick. Views carrying listeners
 * are also kept in this object's own fields so unbind() can detach them. unbind() nulls the
 * activity's fields and the listeners and may run only once; a second call throws. Lookup throws
 * if a required view is absent or has the wrong type, so the layout must already be set.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.CircleProgress;
import com.galdarex.fishes.R;

public class TranslateActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: null means unbind() has already run.
   */
  private TranslateActivity target;

  /**
   * These view references exist only so unbind() can remove the listeners installed on them.
   */
  private View rightTvView;

  private View translateLvView;

  private View recordIvView;

  private View delTvView;

  private View copyTvView;

  private View backIvView;

  @UiThread
  public TranslateActivity_ViewBinding(TranslateActivity target) {
    // The window's decor view is the root, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    TranslateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest of the work so any later call hits the check above.
    this.target = null;

    target.mTitleTv = null;
    target.mRightTv = null;
    target.mRootLl = null;
    target.fromSpinner = null;
    target.toSpinner = null;
    target.mTranslateLv = null;
    target.mEmptyLl = null;
    target.circleProgress = null;
    target.mRecordIv = null;
    target.mRecordLl = null;
    target.mEditLl = null;
    target.mDelTv = null;
    target.mCopyTv = null;
    target.mRecognitionLl = null;
    target.mRecognitionTv = null;

    // Removing the listeners drops the views' references to the activity, which each anonymous
    // listener captures.
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    ((AdapterView<?>) translateLvView).setOnItemClickListener(null);
    translateLvView = null;
    recordIvView.setOnClickListener(null);
    recordIvView = null;
    delTvView.setOnClickListener(null);
    delTvView = null;
    copyTvView.setOnClickListener(null);
    copyTvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }

  @UiThread
  public TranslateActivity_ViewBinding(TranslateActivity target, View source) {
    this.target = target;

    // The description string is what Butter Knife puts in the exception message when the view is
    // missing or of another type.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    // Looked up as a plain View first so the same reference can be cast into the field and also
    // given a listener.
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'OnClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    // The debouncing listener filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All five clickable views share OnClick, which has to tell them apart by the view passed
        // in.
        target.OnClick(clicked);
      }
    });
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.fromSpinner = Utils.findRequiredViewAsType(source, R.id.m_from_spinner, "field 'fromSpinner'", Spinner.class);
    target.toSpinner = Utils.findRequiredViewAsType(source, R.id.m_to_spinner, "field 'toSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.m_translate_lv, "field 'mTranslateLv' and method 'OnItemClick'");
    target.mTranslateLv = Utils.castView(view, R.id.m_translate_lv, "field 'mTranslateLv'", ListView.class);
    translateLvView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is forwarded; the parent, item view and row id are dropped.
        target.OnItemClick(position);
      }
    });
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLl'", LinearLayout.class);
    target.circleProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'circleProgress'", CircleProgress.class);
    view = Utils.findRequiredView(source, R.id.m_record_iv, "field 'mRecordIv' and method 'OnClick'");
    target.mRecordIv = Utils.castView(view, R.id.m_record_iv, "field 'mRecordIv'", ImageView.class);
    recordIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.mRecordLl = Utils.findRequiredViewAsType(source, R.id.m_record_ll, "field 'mRecordLl'", RelativeLayout.class);
    target.mEditLl = Utils.findRequiredViewAsType(source, R.id.m_edit_ll, "field 'mEditLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.m_del_tv, "field 'mDelTv' and method 'OnClick'");
    target.mDelTv = Utils.castView(view, R.id.m_del_tv, "field 'mDelTv'", TextView.class);
    delTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_copy_tv, "field 'mCopyTv' and method 'OnClick'");
    target.mCopyTv = Utils.castView(view, R.id.m_copy_tv, "field 'mCopyTv'", TextView.class);
    copyTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.mRecognitionLl = Utils.findRequiredViewAsType(source, R.id.m_recognition_ll, "field 'mRecognitionLl'", LinearLayout.class);
    target.mRecognitionTv = Utils.findRequiredViewAsType(source, R.id.m_recognition_tv, "field 'mRecognitionTv'", TextView.class);
    // The back button has no activity field; this local reference is the only one kept, solely for
    // unbind().
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'OnClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }
}
