/*
 * Connects an AudioFaceActivity to the views of its current layout and later releases them. The
 * constructor looks up each view by resource id. It stores eight of them in the activity's fields
 * and gives twelve of them a click listener that forwards to the activity's single OnClick method.
 * unbind reverses this by nulling those fields and removing every listener. It may run only once
 * per binding.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

/**
 * Keeps its own reference to each clickable view so that unbind can detach the listener, even for
 * views the activity has no field for.
 */
public class AudioFaceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is also how a second unbind is detected.
   */
  private AudioFaceActivity target;

  private View choiceView;

  private View removeView;

  private View sequView;

  private View backView;

  private View changeView;

  private View saveView;

  private View rightColorView;

  private View rightUseView;

  private View leftColorView;

  private View leftUseView;

  private View colorView;

  private View previewView;

  @UiThread
  public AudioFaceActivity_ViewBinding(AudioFaceActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // the required lookups below find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioFaceActivity_ViewBinding(final AudioFaceActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the exception message when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.m_choice_ll, "field 'mChoiceLl' and method 'OnClick'");
    // The same view object becomes both the activity field and the click source; castView throws
    // if it is not a LinearLayout.
    target.mChoiceLl = Utils.castView(view, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
    choiceView = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap reaches
    // OnClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        // Every listener in this constructor calls the same OnClick, so the activity must branch
        // on the passed view's id to tell the twelve sources apart.
        target.OnClick(currentView);
      }
    });
    // Views bound only as fields get no listener and no local reference; unbind clears them
    // through the activity alone.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mSetLl = Utils.findRequiredViewAsType(source, R.id.m_set_ll, "field 'mSetLl'", LinearLayout.class);
    target.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.m_remove_tv, "field 'mRemoveTv' and method 'OnClick'");
    target.mRemoveTv = Utils.castView(view, R.id.m_remove_tv, "field 'mRemoveTv'", GradientView.class);
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sequ_tv, "field 'mSequTv' and method 'OnClick'");
    target.mSequTv = Utils.castView(view, R.id.m_sequ_tv, "field 'mSequTv'", GradientView.class);
    sequView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    // The two EditText fields are exposed for reading input; nothing here attaches text listeners
    // to them.
    target.mRightEt = Utils.findRequiredViewAsType(source, R.id.m_right_et, "field 'mRightEt'", EditText.class);
    target.mLeftEt = Utils.findRequiredViewAsType(source, R.id.m_left_et, "field 'mLeftEt'", EditText.class);
    // From here on each view is a click target only, so the local field is the sole reference this
    // class keeps for later cleanup.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'OnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_change_tv, "method 'OnClick'");
    changeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_save_tv, "method 'OnClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_right_color_tv, "method 'OnClick'");
    rightColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_right_use_tv, "method 'OnClick'");
    rightUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_left_color_tv, "method 'OnClick'");
    leftColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_left_use_tv, "method 'OnClick'");
    leftUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_color_tv, "method 'OnClick'");
    colorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_preview_tv, "method 'OnClick'");
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View currentView) {
        target.OnClick(currentView);
      }
    });
  }

  /**
   * Call on the UI thread when the activity's views are being discarded.
   */
  @Override
  @CallSuper
  public void unbind() {
    AudioFaceActivity target = this.target;
    // Reading target into a local and clearing the field first means any further call fails fast
    // with this exception instead of touching views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, activity code that still reads these fields gets null, so it must not use them
    // past unbind.
    target.mChoiceLl = null;
    target.mTitleTv = null;
    target.mSetLl = null;
    target.mPicIv = null;
    target.mRemoveTv = null;
    target.mSequTv = null;
    target.mRightEt = null;
    target.mLeftEt = null;

    // Clearing each listener stops the views from calling back into the activity if they outlive
    // it; the view reference is then dropped too.
    choiceView.setOnClickListener(null);
    choiceView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    sequView.setOnClickListener(null);
    sequView = null;
    backView.setOnClickListener(null);
    backView = null;
    changeView.setOnClickListener(null);
    changeView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    rightColorView.setOnClickListener(null);
    rightColorView = null;
    rightUseView.setOnClickListener(null);
    rightUseView = null;
    leftColorView.setOnClickListener(null);
    leftColorView = null;
    leftUseView.setOnClickListener(null);
    leftUseView = null;
    colorView.setOnClickListener(null);
    colorView = null;
    previewView.setOnClickListener(null);
    previewView = null;
  }
}
