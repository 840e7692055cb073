/*
 * Connects a HomeFragment to the views of its inflated layout. The constructor looks up each view
 * by id in source and stores it in the matching fragment field. It gives each clickable view a
 * listener that forwards the click to fragment.onViewClicked. The clickable views are also kept in
 * this object's own fields, because unbind needs them to detach those listeners. The constructor
 * must run on the UI thread once the layout exists. unbind undoes the binding a single time,
 * clearing both the fragment fields and the listeners.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.my.widget.DelayTimeView;
import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound. unbind sets it to null, which is how a second unbind is detected.
     */
    private HomeFragment target;

    /**
     * This and the following View fields hold each view that got a click listener, including those
     * with no field in the fragment, so unbind can remove the listeners later.
     */
    private View helpView;

    private View tipView;

    private View musicView;

    private View playView;

    private View deleteView;

    private View pickUpView;

    private View photoFetchView;

    private View tryView;

    private View insertView;

    private View promotionView;

    private View composeView;

    private View singleView;

    private View polyphonicView;

    private View pcView;

    private View soundSettingsView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment fragment, View source) {
        this.target = fragment;

        // findRequiredViewAsType throws if the id is absent from source or the view has a
        // different type; the quoted text names the field in that error message.
        fragment.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        // A view that is both a field and a click target is found once, cast for the field and
        // remembered for unbind; the local variable view is reused further down for the click-only
        // views.
        View view = Utils.findRequiredView(source, R.id.m_help_tv, "field 'mHelpTv' and method 'onViewClicked'");
        fragment.mHelpTv = Utils.castView(view, R.id.m_help_tv, "field 'mHelpTv'", GradientView.class);
        helpView = view;
        // DebouncingOnClickListener ignores further clicks, on any such listener, until a
        // re-enable posted to the main thread has run, so a fast double tap reaches onViewClicked
        // once. The clicked view passed along is the only thing that tells the targets apart.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        fragment.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
        fragment.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
        fragment.mProgressTv = Utils.findRequiredViewAsType(source, R.id.m_progress_tv, "field 'mProgressTv'", TextView.class);
        // The tip image goes through the same find, cast, remember and listen steps as the help
        // view.
        View tip = Utils.findRequiredView(source, R.id.m_tip_iv, "field 'mTipIv' and method 'onViewClicked'");
        fragment.mTipIv = Utils.castView(tip, R.id.m_tip_iv, "field 'mTipIv'", ImageView.class);
        tipView = tip;
        tip.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        fragment.delayView = Utils.findRequiredViewAsType(source, R.id.pause, "field 'delayView'", DelayTimeView.class);
        fragment.delayLayout = Utils.findRequiredViewAsType(source, R.id.delay_layout, "field 'delayLayout'", RelativeLayout.class);
        fragment.mDelayPanel = Utils.findRequiredViewAsType(source, R.id.delay_panel, "field 'mDelayPanel'", LinearLayout.class);
        View music = Utils.findRequiredView(source, R.id.m_music_ll, "field 'mMusicLl' and method 'onViewClicked'");
        fragment.mMusicLl = Utils.castView(music, R.id.m_music_ll, "field 'mMusicLl'", LinearLayout.class);
        musicView = music;
        music.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        fragment.mMusicNameTv = Utils.findRequiredViewAsType(source, R.id.m_music_name_tv, "field 'mMusicNameTv'", TextView.class);
        View play = Utils.findRequiredView(source, R.id.m_play_tv, "field 'mPlayTv' and method 'onViewClicked'");
        fragment.mPlayTv = Utils.castView(play, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
        playView = play;
        play.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        // These views are bound by field only, with no listener, so unbind just clears their
        // references.
        fragment.mTTSPanel = Utils.findRequiredViewAsType(source, R.id.tts_panel, "field 'mTTSPanel'", LinearLayout.class);
        fragment.mRoot = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRoot'", LinearLayout.class);
        fragment.mAnchorGv = Utils.findRequiredViewAsType(source, R.id.anchor_gv, "field 'mAnchorGv'", GridView.class);
        // From here on the views only receive clicks. The fragment keeps no field for them, so
        // this object's fields are the only references unbind can use.
        view = Utils.findRequiredView(source, R.id.m_delete_tv, "method 'onViewClicked'");
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_pick_up_tv, "method 'onViewClicked'");
        pickUpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.photo_fetch_tv, "method 'onViewClicked'");
        photoFetchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_try_tv, "method 'onViewClicked'");
        tryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_insert_tv, "method 'onViewClicked'");
        insertView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.promotion_tv, "method 'onViewClicked'");
        promotionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.m_compose_tv, "method 'onViewClicked'");
        composeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.single_tv, "method 'onViewClicked'");
        singleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.polyphonic_tv, "method 'onViewClicked'");
        polyphonicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.pc_tv, "method 'onViewClicked'");
        pcView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
        // Last click target. A new target needs a field here, a listener here and the matching two
        // lines in unbind.
        view = Utils.findRequiredView(source, R.id.sound_settings_ll, "method 'onViewClicked'");
        soundSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.onViewClicked(p0);
            }
        });
    }

  /**
   * Releases what the constructor set up; a repeat call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeat call fails at the check above rather than running
    // again.
    this.target = null;

    // Nulling these fields drops the fragment's references to the views of this layout.
    target.mRootLl = null;
    target.mHelpTv = null;
    target.mInputEt = null;
    target.mSizeTv = null;
    target.mProgressTv = null;
    target.mTipIv = null;
    target.delayView = null;
    target.delayLayout = null;
    target.mDelayPanel = null;
    target.mMusicLl = null;
    target.mMusicNameTv = null;
    target.mPlayTv = null;
    target.mTTSPanel = null;
    target.mRoot = null;
    target.mAnchorGv = null;
    // Removing each listener drops the anonymous listener that captures the fragment, so the view
    // no longer reaches it; the saved field is nulled afterwards.
    helpView.setOnClickListener(null);
    helpView = null;
    tipView.setOnClickListener(null);
    tipView = null;
    musicView.setOnClickListener(null);
    musicView = null;
    playView.setOnClickListener(null);
    playView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    pickUpView.setOnClickListener(null);
    pickUpView = null;
    photoFetchView.setOnClickListener(null);
    photoFetchView = null;
    tryView.setOnClickListener(null);
    tryView = null;
    insertView.setOnClickListener(null);
    insertView = null;
    promotionView.setOnClickListener(null);
    promotionView = null;
    composeView.setOnClickListener(null);
    composeView = null;
    singleView.setOnClickListener(null);
    singleView = null;
    polyphonicView.setOnClickListener(null);
    polyphonicView = null;
    pcView.setOnClickListener(null);
    pcView = null;
    soundSettingsView.setOnClickListener(null);
    soundSettingsView = null;
  }
}
