/*
 * Feeds a list of text-sample types into an AdapterView, one row per item. Each row shows a
 * gradient badge with the name's first character and the full name beside it. Rows reuse inflated
 * views through a ViewHolder stored as the view's tag. Clicking a row starts ExampleTxtActivity
 * with that item's type id under the "typeId" extra. setItems only swaps the list reference and
 * nothing here calls notifyDataSetChanged, so redrawing is up to the caller.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamplesType;
import com.galdarex.fishes.ui.tts.ExampleTxtActivity;

import java.util.List;

public class TypeAdapter extends BaseAdapter {
    Context context;
    /**
     * Null until setItems runs; getCount then reports zero rows.
     */
    List<TextSamplesType.ItemsBean> items;

    /**
     * Paired index by index with endColors; both hold color resource ids that getView resolves
     * through the context's resources.
     */
    int[] startColors = {R.color.color11, R.color.color12, R.color.color13, R.color.color14,
            R.color.color15, R.color.color16, R.color.color17, R.color.color18
    };
    int[] endColors = {R.color.color1, R.color.color2, R.color.color3, R.color.color4,
            R.color.color5, R.color.color6, R.color.color7, R.color.color8
    };

    public TypeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflated with no parent, so the inflater does not apply layout params from the row
            // layout's root.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_type, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Colors cycle every eight rows: position 10 gives 10 % 8 = 2, so the gradient runs from
        // color13 to color3.
        viewHolder.mFirstTv.setStartColor(context.getResources().getColor(startColors[position % 8]));
        viewHolder.mFirstTv.setEndColor(context.getResources().getColor(endColors[position % 8]));

        viewHolder.mFirstTv.setText(items.get(position).getName().substring(0, 1));

        viewHolder.mTypeTv.setText(items.get(position).getName());

        // A new listener is set on every bind, so a recycled row opens the item at its current
        // position, captured through the final parameter.
        viewHolder.mRootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, ExampleTxtActivity.class);
                intent.putExtra("typeId", items.get(position).getTypeId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    public void setItems(List<TextSamplesType.ItemsBean> items) {
        this.items = items;
    }

    /**
     * Fields are package-private so the binding class can assign them when ButterKnife.bind runs
     * on the row view.
     */
    static class ViewHolder {
        @BindView(R.id.m_first_tv)
        GradientView mFirstTv;
        @BindView(R.id.m_type_tv)
        TextView mTypeTv;
        @BindView(R.id.m_tip_tv)
        TextView mTipTv;
        @BindView(R.id.m_root_rl)
        RelativeLayout mRootRl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
