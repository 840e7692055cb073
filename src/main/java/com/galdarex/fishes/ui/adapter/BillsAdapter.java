/*
 * Lists bill history entries, one row per entry. setBills passes the incoming list through
 * BillUtils.filterNonNull and keeps the result. getView asks BillUtils for the entry's type code
 * and formatted amount, and picks the amount colour from the type. The row also shows the
 * description and time, and the last row reveals an extra tip view. The amount label uses the
 * coins and yuan strings from the adapter's context.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.util.ResultTypes;

import java.util.List;

public class BillsAdapter extends BaseAdapter implements ResultTypes {
    private Context context;
    /**
     * Only ever set through setBills. A null value makes getCount report zero rows.
     */
    List<Bills.HistoryBean> bills;
    private Bills billsInfo;

    public BillsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return bills == null ? 0 : bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflates with the application-level context returned by MyApplication.getInstance, while
            // colours and strings come from the adapter's context.
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.bill_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Bills.HistoryBean item = bills.get(position);
        // The type code decides the amount colour below.
        int type = BillUtils.parseType(item);
        // Credit entries and type 17 always get the theme colour. Other types get it unless they
        // are one of 0, 3, 4, 9, 10, 12, 13, 14, 15 or 18. For example, a non-credit type 9 entry
        // is shown in title_txt, while a type 5 entry is shown in theme_color.
        boolean eraseColor = BillUtils.isCreditType(item) || type == 17 ||
                (type != 0 && type != 9 && type != 10 &&
                        type != 3 && type != 4 && type != 12 &&
                        type != 13 && type != 14 &&
                        type != 15 && type != 18);
        viewHolder.mTipsTv.setTextColor(ContextCompat.getColor(context,
                eraseColor ? R.color.theme_color : R.color.title_txt));
        viewHolder.mTipsTv.setText(BillUtils.formatAmount(item, context.getString(R.string.coins),
                context.getString(R.string.yuan)));
        // Null-safe reads keep a null entry from crashing the row and show empty text instead.
        viewHolder.mTitleTv.setText(item == null ? "" : item.getDescription());
        viewHolder.mTimeTv.setText(item != null ? item.getTime() : "");
        // Only the final row shows mTipTv. Every other row hides it with GONE so recycled views do
        // not keep it visible.
        if (position == bills.size() - 1) {
            viewHolder.mTipTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTipTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setBills(List<Bills.HistoryBean> bills) {
        this.bills = BillUtils.filterNonNull(bills);
    }

    class ViewHolder {
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.m_tips_tv)
        TextView mTipsTv;
        @BindView(R.id.m_tip_tv)
        TextView mTipTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
