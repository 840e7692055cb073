/*
 * Wires TTsSettingsActivity to its layout. The constructor looks up each view by id, checks its
 * type and stores it in the activity's fields, and gives the twelve clickable views a debounced
 * listener that forwards the clicked view to target.onViewClicked. unbind reverses this exactly
 * once: it nulls every bound field and detaches the listeners, so the activity drops its view
 * references. The private View fields exist only so that unbind can reach the click targets again.
 */
package com.galdarex.fishes.ui.tts;

import android.view.View;
import android.widget.CheckBox;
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

import com.my.widget.VolumeView;
import com.galdarex.fishes.R;

/**
 * Binds 41 TTsSettingsActivity fields and its click targets, as ButterKnife 10.2.3 would generate it.
 */
public class TTsSettingsActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity; it is null after unbind, which is how a second unbind is detected.
     */
    private TTsSettingsActivity target;

    /**
     * The click targets are kept only for unbind; each holds the same view as its matching
     * activity field, except the back button, which has none.
     */
    private View playPbView;

    private View ttssettingsMusicchooseLayoutView;

    private View textLoopTimeMinusView;

    private View textLoopTimePlusView;

    private View textIntvlTimeMinusView;

    private View textIntvlTimePlusView;

    private View textOffsetTimeMinusView;

    private View textOffsetTimePlusView;

    private View bgmDurTimeMinusView;

    private View bgmDurTimePlusView;

    private View playView;

    /**
     * The back button is bound for its click only, so this field is the one reference to it.
     */
    private View backView;

    @UiThread
    public TTsSettingsActivity_ViewBinding(TTsSettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TTsSettingsActivity_ViewBinding(final TTsSettingsActivity target, View source) {
        this.target = target;

        // A reused holder for each clickable view between its lookup, its cast and its listener
        // setup.
        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not a VolumeView; the
        // quoted text names the field in that error.
        target.musicView = Utils.findRequiredViewAsType(source, R.id.m_music_view, "field 'musicView'", VolumeView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.m_text_view, "field 'textView'", VolumeView.class);
        // The divider lines are bound as plain View, so any view type passes.
        target.mMusicLine = Utils.findRequiredView(source, R.id.m_music_line, "field 'mMusicLine'");
        target.mVoiceLine = Utils.findRequiredView(source, R.id.m_voice_line, "field 'mVoiceLine'");
        target.mLoopLine = Utils.findRequiredView(source, R.id.m_loop_line, "field 'mLoopLine'");
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        // Clickable views are looked up untyped first, so the same view can be cast for the field
        // and also kept for its listener.
        view = Utils.findRequiredView(source, R.id.play_pb_btn, "field 'mPlayPbBtn' and method 'onViewClicked'");
        target.mPlayPbBtn = Utils.castView(view, R.id.play_pb_btn, "field 'mPlayPbBtn'", ImageView.class);
        playPbView = view;
        // The debouncing listener drops clicks on every debounced view until a posted reset runs
        // on the main thread, so a double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the clicked view itself, so one handler serves all twelve targets and can
                // tell them apart by id.
                target.onViewClicked(p0);
            }
        });
        // The playback texts and seek bar are type-checked like the rest; a wrong widget class in
        // the layout fails here, not later in the activity.
        target.mPlayDurtv = Utils.findRequiredViewAsType(source, R.id.play_dur, "field 'mPlayDurtv'", TextView.class);
        target.mTotalDurTv = Utils.findRequiredViewAsType(source, R.id.total_dur, "field 'mTotalDurTv'", TextView.class);
        target.mPlayDurBar = Utils.findRequiredViewAsType(source, R.id.dur_bar, "field 'mPlayDurBar'", SeekBar.class);
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.mVoiceRl = Utils.findRequiredViewAsType(source, R.id.m_voice_rl, "field 'mVoiceRl'", RelativeLayout.class);
        // The music chooser row is clickable as a whole; its field is typed RelativeLayout.
        view = Utils.findRequiredView(source, R.id.ttssettings_musicchoose_layout, "field 'mMusicRl' and method 'onViewClicked'");
        target.mMusicRl = Utils.castView(view, R.id.ttssettings_musicchoose_layout, "field 'mMusicRl'", RelativeLayout.class);
        ttssettingsMusicchooseLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.mBgMusicTitle = Utils.findRequiredViewAsType(source, R.id.ttssettings_bgmusic_title, "field 'mBgMusicTitle'", TextView.class);
        target.mBgMusicLine = Utils.findRequiredView(source, R.id.m_bg_music_line, "field 'mBgMusicLine'");
        target.mBgMusicLl = Utils.findRequiredViewAsType(source, R.id.m_bg_music_ll, "field 'mBgMusicLl'", LinearLayout.class);
        target.mLoopNumRl = Utils.findRequiredViewAsType(source, R.id.m_loop_num_rl, "field 'mLoopNumRl'", RelativeLayout.class);
        target.mLoopInvlRl = Utils.findRequiredViewAsType(source, R.id.m_loop_invl_rl, "field 'mLoopInvlRl'", RelativeLayout.class);
        target.mLoopInvlLine = Utils.findRequiredView(source, R.id.m_loop_invl_line, "field 'mLoopInvlLine'");
        target.mSecondMusicLl = Utils.findRequiredViewAsType(source, R.id.m_second_music_ll, "field 'mSecondMusicLl'", LinearLayout.class);
        // Each minus/plus pair below follows the same three steps: an untyped lookup, a cast to
        // ImageView and a debounced forward to onViewClicked.
        view = Utils.findRequiredView(source, R.id.text_loop_time_minus, "field 'mLoopMinus' and method 'onViewClicked'");
        target.mLoopMinus = Utils.castView(view, R.id.text_loop_time_minus, "field 'mLoopMinus'", ImageView.class);
        textLoopTimeMinusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_loop_time_plus, "field 'mLoopPlus' and method 'onViewClicked'");
        target.mLoopPlus = Utils.castView(view, R.id.text_loop_time_plus, "field 'mLoopPlus'", ImageView.class);
        textLoopTimePlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // CheckBox fields are only looked up here; the binding never reads or sets their checked
        // state.
        target.mBgmDecreaseSwitch = Utils.findRequiredViewAsType(source, R.id.bgm_vol_check, "field 'mBgmDecreaseSwitch'", CheckBox.class);
        // Ids and field names differ here (text_intvl_time feeds the mInvtl fields); the lookup
        // uses the id and the error text uses the field name.
        view = Utils.findRequiredView(source, R.id.text_intvl_time_minus, "field 'mInvtlMinus' and method 'onViewClicked'");
        target.mInvtlMinus = Utils.castView(view, R.id.text_intvl_time_minus, "field 'mInvtlMinus'", ImageView.class);
        textIntvlTimeMinusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_intvl_time_plus, "field 'mInvtlPlus' and method 'onViewClicked'");
        target.mInvtlPlus = Utils.castView(view, R.id.text_intvl_time_plus, "field 'mInvtlPlus'", ImageView.class);
        textIntvlTimePlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // text_offset_time ids feed the mDelay fields, and bgm_dur_time ids feed mBgmMore below;
        // renaming either side means editing these lines.
        view = Utils.findRequiredView(source, R.id.text_offset_time_minus, "field 'mDelayMinus' and method 'onViewClicked'");
        target.mDelayMinus = Utils.castView(view, R.id.text_offset_time_minus, "field 'mDelayMinus'", ImageView.class);
        textOffsetTimeMinusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_offset_time_plus, "field 'mDelayPlus' and method 'onViewClicked'");
        target.mDelayPlus = Utils.castView(view, R.id.text_offset_time_plus, "field 'mDelayPlus'", ImageView.class);
        textOffsetTimePlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bgm_dur_time_minus, "field 'mBgmMoreMinus' and method 'onViewClicked'");
        target.mBgmMoreMinus = Utils.castView(view, R.id.bgm_dur_time_minus, "field 'mBgmMoreMinus'", ImageView.class);
        bgmDurTimeMinusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bgm_dur_time_plus, "field 'mBgmMorePlus' and method 'onViewClicked'");
        target.mBgmMorePlus = Utils.castView(view, R.id.bgm_dur_time_plus, "field 'mBgmMorePlus'", ImageView.class);
        bgmDurTimePlusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // If any of these ids is missing, the exception ends the constructor, and the views after
        // it stay unbound and without listeners.
        target.mLoopTimesTv = Utils.findRequiredViewAsType(source, R.id.textLoop_times, "field 'mLoopTimesTv'", TextView.class);
        target.mLoopIntvlTv = Utils.findRequiredViewAsType(source, R.id.text_intvl_dur, "field 'mLoopIntvlTv'", TextView.class);
        target.mVolumeHintTV = Utils.findRequiredViewAsType(source, R.id.tts_volume_hint, "field 'mVolumeHintTV'", TextView.class);
        target.mTextOffsetTv = Utils.findRequiredViewAsType(source, R.id.text_offset_dur, "field 'mTextOffsetTv'", TextView.class);
        target.mBgmMoreTv = Utils.findRequiredViewAsType(source, R.id.bgm_dur_dur, "field 'mBgmMoreTv'", TextView.class);
        target.mLoopTipTv = Utils.findRequiredViewAsType(source, R.id.bgm_set_title, "field 'mLoopTipTv'", TextView.class);
        target.mVolTipTv = Utils.findRequiredViewAsType(source, R.id.bgm_vol__set_title, "field 'mVolTipTv'", TextView.class);
        target.mPlayTxtTv = Utils.findRequiredViewAsType(source, R.id.text_offset_title, "field 'mPlayTxtTv'", TextView.class);
        target.mPlayBgTv = Utils.findRequiredViewAsType(source, R.id.bgm_dur_title, "field 'mPlayBgTv'", TextView.class);
        // play_btn is a TextView used as a button and is cast accordingly.
        view = Utils.findRequiredView(source, R.id.play_btn, "field 'mPlayBtn' and method 'onViewClicked'");
        target.mPlayBtn = Utils.castView(view, R.id.play_btn, "field 'mPlayBtn'", TextView.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // bgm_dur is the whole row as a RelativeLayout, not the text bgm_dur_dur bound above; the
        // ids are similar but the views are different.
        target.mBgmSetView = Utils.findRequiredViewAsType(source, R.id.bgm_dur, "field 'mBgmSetView'", RelativeLayout.class);
        target.mBgmMoreSwitch = Utils.findRequiredViewAsType(source, R.id.bgm_play_end_btn, "field 'mBgmMoreSwitch'", CheckBox.class);
        // The back button has no field, so only the method is named in its description and no cast
        // is made.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TTsSettingsActivity target = this.target;
        // A second unbind fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before anything else, so this binding no longer reaches the activity.
        this.target = null;

        // Nulls every field the constructor set, in the same order, so the views can be collected
        // with the layout.
        target.musicView = null;
        target.textView = null;
        target.mMusicLine = null;
        target.mVoiceLine = null;
        target.mLoopLine = null;
        target.mTitleTv = null;
        target.mPlayPbBtn = null;
        target.mPlayDurtv = null;
        target.mTotalDurTv = null;
        target.mPlayDurBar = null;
        target.mRootLl = null;
        target.mVoiceRl = null;
        target.mMusicRl = null;
        target.mBgMusicTitle = null;
        target.mBgMusicLine = null;
        target.mBgMusicLl = null;
        target.mLoopNumRl = null;
        target.mLoopInvlRl = null;
        target.mLoopInvlLine = null;
        target.mSecondMusicLl = null;
        target.mLoopMinus = null;
        target.mLoopPlus = null;
        target.mBgmDecreaseSwitch = null;
        target.mInvtlMinus = null;
        target.mInvtlPlus = null;
        target.mDelayMinus = null;
        target.mDelayPlus = null;
        target.mBgmMoreMinus = null;
        target.mBgmMorePlus = null;
        target.mLoopTimesTv = null;
        target.mLoopIntvlTv = null;
        target.mVolumeHintTV = null;
        target.mTextOffsetTv = null;
        target.mBgmMoreTv = null;
        target.mLoopTipTv = null;
        target.mVolTipTv = null;
        target.mPlayTxtTv = null;
        target.mPlayBgTv = null;
        target.mPlayBtn = null;
        target.mBgmSetView = null;
        target.mBgmMoreSwitch = null;

        // Each listener is detached before its reference is dropped; the anonymous listeners
        // capture target, so leaving them would keep the activity reachable through the views.
        playPbView.setOnClickListener(null);
        playPbView = null;
        ttssettingsMusicchooseLayoutView.setOnClickListener(null);
        ttssettingsMusicchooseLayoutView = null;
        textLoopTimeMinusView.setOnClickListener(null);
        textLoopTimeMinusView = null;
        textLoopTimePlusView.setOnClickListener(null);
        textLoopTimePlusView = null;
        textIntvlTimeMinusView.setOnClickListener(null);
        textIntvlTimeMinusView = null;
        textIntvlTimePlusView.setOnClickListener(null);
        textIntvlTimePlusView = null;
        textOffsetTimeMinusView.setOnClickListener(null);
        textOffsetTimeMinusView = null;
        textOffsetTimePlusView.setOnClickListener(null);
        textOffsetTimePlusView = null;
        bgmDurTimeMinusView.setOnClickListener(null);
        bgmDurTimeMinusView = null;
        bgmDurTimePlusView.setOnClickListener(null);
        bgmDurTimePlusView = null;
        playView.setOnClickListener(null);
        playView = null;
        // The back button is reachable only through this field, so its listener can be removed
        // only here.
        backView.setOnClickListener(null);
        backView = null;
    }
}
