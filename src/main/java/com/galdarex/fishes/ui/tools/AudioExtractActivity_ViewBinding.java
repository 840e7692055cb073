/*
 * Connects the layout's views to the activity's fields by ID and routes four clickable views to
 * the activity's onClick. Each view is looked up as required, so a missing ID or wrong type fails
 * while the binding is built. The four click views are kept in fields so unbind can detach their
 * listeners, after which the activity's view fields are nulled.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.widget.WaveCutView;
import com.galdarex.fishes.R;

public class AudioExtractActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind call fails because of this.
     */
    private AudioExtractActivity target;

    private View addMediaView;
    private View playImgView;
    private View backView;
    private View exportView;

    @UiThread
    public AudioExtractActivity_ViewBinding(AudioExtractActivity target) {
        // Uses the window's decor view as the root, so every ID is searched in the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AudioExtractActivity_ViewBinding(final AudioExtractActivity target, View source) {
        this.target = target;

        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        View view;
        // Looked up once as a plain View because it serves both as the mAddMediaRl field and as a
        // click source; castView then checks its type.
        view = Utils.findRequiredView(source, R.id.add_media, "field 'mAddMediaRl' and method 'onClick'");
        target.mAddMediaRl = Utils.castView(view, R.id.add_media, "field 'mAddMediaRl'", RelativeLayout.class);
        addMediaView = view;
        // The debouncing listener drops rapid repeat taps before forwarding the view to the
        // activity's shared onClick switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_img, "field 'mPlayImg' and method 'onClick'");
        target.mPlayImg = Utils.castView(view, R.id.play_img, "field 'mPlayImg'", ImageView.class);
        playImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mCurrentTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_position, "field 'mCurrentTimeTv'", TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
        target.mEndTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mEndTimeTv'", TextView.class);
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
        target.mResultTv = Utils.findRequiredViewAsType(source, R.id.result_tv, "field 'mResultTv'", TextView.class);
        target.mCutView = Utils.findRequiredViewAsType(source, R.id.m_cut_view, "field 'mCutView'", WaveCutView.class);
        target.mPlayLl = Utils.findRequiredViewAsType(source, R.id.play_layout, "field 'mPlayLl'", LinearLayout.class);
        // The back and export views get click handlers only and no field in the activity.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.export, "method 'onClick'");
        exportView = view;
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
        AudioExtractActivity target = this.target;
        // Guards against a repeat call after the bindings are gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLl = null;
        target.mTitleTv = null;
        target.mAddMediaRl = null;
        target.mPlayImg = null;
        target.mCurrentTimeTv = null;
        target.mSeekBar = null;
        target.mEndTimeTv = null;
        target.videoView = null;
        target.mResultTv = null;
        target.mCutView = null;
        target.mPlayLl = null;

        // Removing each listener drops its captured reference to the activity, and nulling the
        // view fields ends the binding's hold on the layout.
        addMediaView.setOnClickListener(null);
        addMediaView = null;
        playImgView.setOnClickListener(null);
        playImgView = null;
        backView.setOnClickListener(null);
        backView = null;
        exportView.setOnClickListener(null);
        exportView = null;
    }
}
