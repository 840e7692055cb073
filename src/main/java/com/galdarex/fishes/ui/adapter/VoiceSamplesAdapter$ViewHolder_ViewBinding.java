/*
 * Fills and clears the five view fields of a VoiceSamplesAdapter row holder. The constructor runs
 * when the holder calls ButterKnife.bind and looks up each id inside the row view; unbind sets
 * those fields back to null.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galdarex.fishes.R;

public class VoiceSamplesAdapter$ViewHolder_ViewBinding implements Unbinder {
    private VoiceSamplesAdapter.ViewHolder target;

    @UiThread
    public VoiceSamplesAdapter$ViewHolder_ViewBinding(VoiceSamplesAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // Each lookup throws IllegalStateException naming the quoted field if the inflated row
        // lacks that id or holds a different view type there, so the row layout must contain all
        // five.
        viewHolder.mMakeTv = Utils.findRequiredViewAsType(view, R.id.m_make_tv, "field 'mMakeTv'", TextView.class);
        viewHolder.mArrowIv = Utils.findRequiredViewAsType(view, R.id.m_arrow_iv, "field 'mArrowIv'", ImageView.class);
        viewHolder.mTitleTv = Utils.findRequiredViewAsType(view, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        viewHolder.mContentTv = Utils.findRequiredViewAsType(view, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
        viewHolder.mRootRl = Utils.findRequiredViewAsType(view, R.id.m_root_rl, "field 'mRootRl'", RelativeLayout.class);
    }

    @Override
    @androidx.annotation.CallSuper
    public void unbind() {
        VoiceSamplesAdapter.ViewHolder viewHolder = this.target;
        // A null target means unbind has already run, so only the first call succeeds and a second
        // one fails.
        if (viewHolder != null) {
            this.target = null;
            viewHolder.mMakeTv = null;
            viewHolder.mArrowIv = null;
            viewHolder.mTitleTv = null;
            viewHolder.mContentTv = null;
            viewHolder.mRootRl = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
