/*
 * Lists withdrawal history entries in a RecyclerView, each row showing the fee worked into a
 * localized message and the entry's time.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;

import java.util.List;

public class BillsAdapter3 extends RecyclerView.Adapter<BillsAdapter3.BillViewHolder> {


    Context context;

    public BillsAdapter3(Context context) {
        this.context = context;
    }

    /**
     * Null is allowed and yields an empty list through getItemCount.
     */
    List<Bills.HistoryBean> bills;


    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_pay_bills, parent, false));
    }

    @Override
    public int getItemCount() {
        return bills == null ? 0 : bills.size();
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position) {
        // The resource string is used as a String.format pattern with the fee as its argument, so
        // its format specifier must fit the type getFee returns or formatting throws.
        holder.feeView.setText(String.format(context.getString(R.string.successful_withdrawal_commission), bills.get(position).getFee()));
        holder.timeView.setText(bills.get(position).getTime());
    }

    class BillViewHolder extends RecyclerView.ViewHolder {

        TextView feeView;
        TextView timeView;

        public BillViewHolder(View itemView) {
            super(itemView);
            feeView = (TextView) itemView.findViewById(R.id.desc_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * Replaces the list reference without notifying; call notifyDataSetChanged afterwards.
     */
    public void setBills(List<Bills.HistoryBean> bills) {
        this.bills = bills;
    }
}
