/*
 * Fills and clears the seven view fields of a WorkMp3Adapter row holder. The constructor runs when
 * the holder calls ButterKnife.bind and looks up each id inside the row view. unbind nulls those
 * fields and drops the target.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;

public class WorkMp3Adapter$ViewHolder_ViewBinding implements Unbinder {
    private WorkMp3Adapter.ViewHolder target;

    @UiThread
    public WorkMp3Adapter$ViewHolder_ViewBinding(WorkMp3Adapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // Each lookup throws IllegalStateException naming the quoted field if the id is missing or
        // the view there is not of the requested class. Here that class is CircleImageView.
        viewHolder.mHeadIv = Utils.findRequiredViewAsType(view, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
        viewHolder.mTitleTv = Utils.findRequiredViewAsType(view, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
        viewHolder.mArtistTv = Utils.findRequiredViewAsType(view, R.id.m_artist_tv, "field 'mArtistTv'", TextView.class);
        viewHolder.mDurationTv = Utils.findRequiredViewAsType(view, R.id.m_duration_tv, "field 'mDurationTv'", TextView.class);
        viewHolder.mChoiceIv = Utils.findRequiredViewAsType(view, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
        // Both layouts are required lookups as well. A row lacking either id fails at bind time,
        // before getView sets any text or image.
        viewHolder.mChoiceLl = Utils.findRequiredViewAsType(view, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
        viewHolder.mRootLl = Utils.findRequiredViewAsType(view, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    }

    @Override
    @androidx.annotation.CallSuper
    public void unbind() {
        WorkMp3Adapter.ViewHolder viewHolder = this.target;
        // A null target means unbind has already run, so a second call throws instead of clearing
        // anything.
        if (viewHolder != null) {
            this.target = null;
            viewHolder.mHeadIv = null;
            viewHolder.mTitleTv = null;
            viewHolder.mArtistTv = null;
            viewHolder.mDurationTv = null;
            viewHolder.mChoiceIv = null;
            viewHolder.mChoiceLl = null;
            viewHolder.mRootLl = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
