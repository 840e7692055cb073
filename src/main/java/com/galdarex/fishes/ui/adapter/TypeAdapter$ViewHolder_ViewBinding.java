/*
 * Binds the four views of a TypeAdapter.ViewHolder by looking each id up in the row view, casting
 * it to the field's type and storing it on the holder. unbind nulls them again. The constructor
 * binds once, and unbind can succeed only once: it clears the stored target first and throws if
 * the target is already null.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class TypeAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can reach the holder's fields; a null value marks the binding as
     * released.
     */
    private TypeAdapter.ViewHolder target;

    @UiThread
    public TypeAdapter$ViewHolder_ViewBinding(TypeAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the id is absent from the layout
        // or its view has another type, so a layout change fails at binding rather than as a later
        // null.
        target.mFirstTv = Utils.findRequiredViewAsType(source, R.id.m_first_tv, "field 'mFirstTv'", GradientView.class);
        target.mTypeTv = Utils.findRequiredViewAsType(source, R.id.m_type_tv, "field 'mTypeTv'", TextView.class);
        target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
        target.mRootRl = Utils.findRequiredViewAsType(source, R.id.m_root_rl, "field 'mRootRl'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TypeAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that a repeat call trips the guard above.
        this.target = null;

        target.mFirstTv = null;
        target.mTypeTv = null;
        target.mTipTv = null;
        target.mRootRl = null;
    }
}
