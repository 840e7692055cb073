/*
 * Finds the six views of a UseAnchorAdapter2.ViewHolder in the row view by id, type-checks each
 * and stores it on the holder; unbind nulls them again. The constructor binds once. unbind can
 * succeed only once because it clears the stored target first and throws when it finds the target
 * already null.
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

import com.my.widget.GradientView;
import com.my.widget.RoundImageView;
import com.galdarex.fishes.R;

public class UseAnchorAdapter2$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Reference to the bound holder, kept for unbind; null after release.
     */
    private UseAnchorAdapter2.ViewHolder target;

    @UiThread
    public UseAnchorAdapter2$ViewHolder_ViewBinding(UseAnchorAdapter2.ViewHolder target, View source) {
        this.target = target;

        // A missing id, or a view of another type, throws at once with the field name in the
        // message.
        target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
        target.mAnchorSelectedIv = Utils.findRequiredViewAsType(source, R.id.anchor_selected_iv, "field 'mAnchorSelectedIv'", ImageView.class);
        target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", RoundImageView.class);
        target.mSvipIv = Utils.findRequiredViewAsType(source, R.id.svip_iv, "field 'mSvipIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
        // The emotion label must be a GradientView in the layout; a plain TextView under that id
        // fails the type check.
        target.mEmotionTv = Utils.findRequiredViewAsType(source, R.id.emotion_tv, "field 'mEmotionTv'", GradientView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UseAnchorAdapter2.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so a repeat unbind fails the guard.
        this.target = null;

        target.layout = null;
        target.mAnchorSelectedIv = null;
        target.mAnchorIv = null;
        target.mSvipIv = null;
        target.mNameTv = null;
        target.mEmotionTv = null;
    }
}
