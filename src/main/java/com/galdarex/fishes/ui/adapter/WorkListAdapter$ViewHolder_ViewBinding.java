/*
 * Connects the six view fields of a WorkListAdapter row holder to views in its inflated row, and
 * releases them again. The constructor runs when the holder calls ButterKnife.bind; unbind sets
 * every field and the target back to null.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.widget.RoundImageView;
import com.galdarex.fishes.R;

public class WorkListAdapter$ViewHolder_ViewBinding implements Unbinder {
    private WorkListAdapter.ViewHolder target;

    @UiThread
    public WorkListAdapter$ViewHolder_ViewBinding(WorkListAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.mSetIv = Utils.findRequiredViewAsType(view, R.id.m_set_iv, "field 'mSetIv'", ImageView.class);
        // The view under this id must be a RoundImageView. Any other class, or a missing id, makes
        // the lookup throw IllegalStateException naming the field.
        viewHolder.mPicIv = Utils.findRequiredViewAsType(view, R.id.m_pic_iv, "field 'mPicIv'", RoundImageView.class);
        viewHolder.mNameTv = Utils.findRequiredViewAsType(view, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        viewHolder.mTimeTv = Utils.findRequiredViewAsType(view, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
        // line is looked up without a type check because the holder declares it as a plain View.
        viewHolder.line = Utils.findRequiredView(view, R.id.line, "field 'line'");
        viewHolder.mStatusTv = Utils.findRequiredViewAsType(view, R.id.m_status_tv, "field 'mStatusTv'", TextView.class);
    }

    @Override
    @androidx.annotation.CallSuper
    public void unbind() {
        WorkListAdapter.ViewHolder viewHolder = this.target;
        // A null target marks the bindings as already cleared, so only the first unbind succeeds.
        if (viewHolder != null) {
            this.target = null;
            viewHolder.mSetIv = null;
            viewHolder.mPicIv = null;
            viewHolder.mNameTv = null;
            viewHolder.mTimeTv = null;
            viewHolder.line = null;
            viewHolder.mStatusTv = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
