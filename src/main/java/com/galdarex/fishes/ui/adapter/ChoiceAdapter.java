/*
 * Supplies list rows made of an image, a name and, in one mode, a check mark. Callers fill it
 * through the setters: names sets the row count, picIds is indexed by the same position, and
 * width, height and mode are applied to every row on each getView. Rows are recycled through a
 * ViewHolder kept in the view's tag. The adapter never changes selectedPosition itself, so a click
 * only reports a position to OnChoiceListener.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;

public class ChoiceAdapter extends BaseAdapter {
	Context context;
	String[] names;
	int[] picIds;
	/**
	 * Defaults to 0, so in mode 2 the first row shows as chosen until setSelectedPosition is
	 * called.
	 */
	int selectedPosition = 0;
	/**
	 * Width and height stay 0 until setSize, which gives the image zero-size layout params; mode
	 * starts at 0, which matches neither branch in getView.
	 */
	int width, height, mode;
	OnChoiceListener listener;

	public ChoiceAdapter(Context context) {
		this.context = context;
	}

	public interface OnChoiceListener {
		void onChoiceSelected(int position);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOnChoiceListener(OnChoiceListener listener) {
		this.listener = listener;
	}

	public void setPicIds(int[] picIds) {
		this.picIds = picIds;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	@Override
	public int getCount() {

		// With no names there are no rows, so getView never reads picIds before setNames.
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int i) {
		return names[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_choice,
					null);
			holder = new ViewHolder(view);
			// The tag carries the holder, so a recycled view skips the id lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		holder.mPicIv.setLayoutParams(params);

		// picIds needs at least as many entries as names, or this index throws.
		holder.mPicIv.setImageResource(picIds[i]);
		holder.mNameTv.setText(names[i]);
		// mode 1 shows a plain list, mode 2 shows a selectable list with a check mark
		if (mode == 1) {
			holder.mNameTv.setTextSize(14);
			holder.mChoiceIv.setVisibility(View.GONE);
		} else if (mode == 2) {
			holder.mChoiceIv.setVisibility(View.VISIBLE);

			holder.mNameTv.setTextSize(16);
			if (selectedPosition == i) {
				holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
			} else {
				holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
			}
			final int position = i;
			// The listener is replaced on every bind, so a recycled row reports its current
			// position, not the one it had when inflated.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// setOnChoiceListener must have been called before any mode 2 row is clicked.
					listener.onChoiceSelected(position);
				}
			});
		}

		return view;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	static class ViewHolder {
		@BindView(R.id.m_pic_iv)
		ImageView mPicIv;
		@BindView(R.id.m_name_tv)
		TextView mNameTv;
		@BindView(R.id.m_choice_iv)
		ImageView mChoiceIv;
		@BindView(R.id.layout)
		LinearLayout layout;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * This only stores the index; the check marks change on the next getView, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
