/*
 * Wires the sixteen view fields of CommentAdapter.ViewHolder to the views with matching ids under
 * a comment row, and nulls them again on unbind. Each lookup goes through ButterKnife's
 * Utils.findRequiredViewAsType, which throws when a view is missing or has another type, so the
 * row layout must hold every id used here. unbind may run only once for each binding object.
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

import com.my.widget.CircleImageView;
import com.my.widget.ListViewForScrollView;
import com.galdarex.fishes.R;

public class CommentAdapter$ViewHolder_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and nulled by the first unbind, so null means the bindings are
	 * already cleared.
	 */
	private CommentAdapter.ViewHolder holder;

	@UiThread
	public CommentAdapter$ViewHolder_ViewBinding(CommentAdapter.ViewHolder holder, View source) {
		this.holder = holder;

		// The casts succeed only if the head view really is a CircleImageView and the reply list a
		// ListViewForScrollView, not just any ImageView or ListView.
		holder.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", CircleImageView.class);
		holder.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
		holder.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
		holder.mMoreIv = Utils.findRequiredViewAsType(source, R.id.m_more_iv, "field 'mMoreIv'", ImageView.class);
		holder.mReplyLl = Utils.findRequiredViewAsType(source, R.id.m_reply_ll, "field 'mReplyLl'", LinearLayout.class);
		holder.mDelLl = Utils.findRequiredViewAsType(source, R.id.m_del_ll, "field 'mDelLl'", LinearLayout.class);
		holder.mCommentTv = Utils.findRequiredViewAsType(source, R.id.m_comment_tv, "field 'mCommentTv'", TextView.class);
		holder.mShowLl = Utils.findRequiredViewAsType(source, R.id.m_show_ll, "field 'mShowLl'", LinearLayout.class);
		holder.mShowTv = Utils.findRequiredViewAsType(source, R.id.m_show_tv, "field 'mShowTv'", TextView.class);
		holder.mShowIv = Utils.findRequiredViewAsType(source, R.id.m_show_iv, "field 'mShowIv'", ImageView.class);
		holder.mMoreLl = Utils.findRequiredViewAsType(source, R.id.m_more_ll, "field 'mMoreLl'", LinearLayout.class);
		holder.mReplyNumLl = Utils.findRequiredViewAsType(source, R.id.m_reply_num_ll, "field 'mReplyNumLl'", LinearLayout.class);
		holder.mReplyNumTv = Utils.findRequiredViewAsType(source, R.id.m_reply_num_tv, "field 'mReplyNumTv'", TextView.class);
		holder.mReplyNumIv = Utils.findRequiredViewAsType(source, R.id.m_reply_num_iv, "field 'mReplyNumIv'", ImageView.class);
		holder.mReplylv = Utils.findRequiredViewAsType(source, R.id.m_reply_lv, "field 'mReplylv'", ListViewForScrollView.class);
		holder.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		CommentAdapter.ViewHolder holder = this.holder;
		// Only a second unbind gets here, because the first one set the field to null below.
		if (holder == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.holder = null;

		// Every field set in the constructor is nulled here, so the holder holds no view
		// references afterwards; adding a binding means adding it in both places.
		holder.mHeadIv = null;
		holder.mNameTv = null;
		holder.mTimeTv = null;
		holder.mMoreIv = null;
		holder.mReplyLl = null;
		holder.mDelLl = null;
		holder.mCommentTv = null;
		holder.mShowLl = null;
		holder.mShowTv = null;
		holder.mShowIv = null;
		holder.mMoreLl = null;
		holder.mReplyNumLl = null;
		holder.mReplyNumTv = null;
		holder.mReplyNumIv = null;
		holder.mReplylv = null;
		holder.root = null;
	}
}
