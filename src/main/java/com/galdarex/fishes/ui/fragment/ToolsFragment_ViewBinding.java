/*
 * Connects ToolsFragment's @BindView fields to the inflated view. The constructor looks up all six
 * views by id and assigns them to the fragment, and unbind sets them back to null.
 */
package com.galdarex.fishes.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.galdarex.fishes.R;

public class ToolsFragment_ViewBinding implements Unbinder {
    /**
     * Held so that unbind can reach the fragment's fields. It is null once unbind has run.
     */
    private ToolsFragment target;

    @UiThread
    public ToolsFragment_ViewBinding(ToolsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted field name appears in that error message.
        target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
        target.mBGABanner = Utils.findRequiredViewAsType(source, R.id.bgabanner, "field 'mBGABanner'", BGABanner.class);
        target.mHotRv = Utils.findRequiredViewAsType(source, R.id.hot_rv, "field 'mHotRv'", RecyclerView.class);
        target.mAudioRv = Utils.findRequiredViewAsType(source, R.id.audio_rv, "field 'mAudioRv'", RecyclerView.class);
        target.mVideoRv = Utils.findRequiredViewAsType(source, R.id.video_rv, "field 'mVideoRv'", RecyclerView.class);
        target.mRecommendRv = Utils.findRequiredViewAsType(source, R.id.recommend_rv, "field 'mRecommendRv'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ToolsFragment target = this.target;
        // A second unbind call finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRootLl = null;
        target.mBGABanner = null;
        target.mHotRv = null;
        target.mAudioRv = null;
        target.mVideoRv = null;
        target.mRecommendRv = null;
    }
}
