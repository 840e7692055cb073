/*
 * Looks up the four views of a UseAnchorAdapter.ViewHolder in the row view by id, checks each
 * against its field type and stores it, then clears them all on unbind. Binding happens once in
 * the constructor; a second unbind throws because the stored target is already null.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.widget.RoundImageView;
import com.galdarex.fishes.R;

public class UseAnchorAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can reach the holder; null once released.
     */
    private UseAnchorAdapter.ViewHolder target;

    @UiThread
    public UseAnchorAdapter$ViewHolder_ViewBinding(UseAnchorAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws, with the field name in the message, if the id is missing or its view
        // has another type.
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", RoundImageView.class);
        target.mSvipIv = Utils.findRequiredViewAsType(source, R.id.svip_iv, "field 'mSvipIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UseAnchorAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled first so any later unbind fails the guard above.
        this.target = null;

        target.layout = null;
        target.mAnchorIv = null;
        target.mSvipIv = null;
        target.mNameTv = null;
    }
}
