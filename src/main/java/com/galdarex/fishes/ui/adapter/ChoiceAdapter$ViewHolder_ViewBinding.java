/*
 * Wires the four view fields of ChoiceAdapter.ViewHolder to the views with matching ids under a
 * row view, and nulls them again on unbind. Each lookup goes through ButterKnife's
 * Utils.findRequiredViewAsType, which throws when a view is missing or has another type.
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

import com.galdarex.fishes.R;

public class ChoiceAdapter$ViewHolder_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and nulled by the first unbind, so null means the bindings are
	 * already cleared.
	 */
	private ChoiceAdapter.ViewHolder holder;

	@UiThread
	public ChoiceAdapter$ViewHolder_ViewBinding(ChoiceAdapter.ViewHolder holder, View source) {
		this.holder = holder;

		holder.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'", ImageView.class);
		holder.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
		holder.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
		holder.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ChoiceAdapter.ViewHolder holder = this.holder;
		if (holder == null) {
			// Only a second unbind gets here, because the first one nulled the field below.
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.holder = null;

		holder.mPicIv = null;
		holder.mNameTv = null;
		holder.mChoiceIv = null;
		holder.layout = null;
	}
}
