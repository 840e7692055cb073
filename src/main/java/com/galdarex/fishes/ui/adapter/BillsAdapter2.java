/*
 * Binds a list of Bills.HistoryBean records into RecyclerView rows showing time, source id, name,
 * cash amount and a fixed label. The list is handed in through setHistories and read directly by
 * onBindViewHolder, and a null list counts as empty.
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
import text.util.chars.StringUtil;

import java.util.List;

public class BillsAdapter2 extends RecyclerView.Adapter<BillsAdapter2.BillHolder> {

    Context context;

    List<Bills.HistoryBean> histories;

    public BillsAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public BillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillHolder(LayoutInflater.from(context).inflate(R.layout.adapter_consume, parent, false));
    }

    @Override
    public void onBindViewHolder(BillHolder holder, int position) {
        Bills.HistoryBean history = histories.get(position);

        holder.timeView.setText(history.getTime());
        holder.idView.setText(history.getSourceid());
        // An empty name shows "未知" (unknown) instead of a blank cell.
        holder.nameView.setText(StringUtil.isEmptyText(history.getName()) ? "未知" : history.getName());

        holder.cashView.setText(history.getCash());
        // Every row gets the same rebate label, "返佣", whatever the record holds.
        holder.consumeView.setText("返佣");

    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for rows already on
     * screen to change.
     */
    public void setHistories(List<Bills.HistoryBean> histories) {
        this.histories = histories;
    }


    class BillHolder extends RecyclerView.ViewHolder {

        private final TextView idView;
        private final TextView nameView;
        private final TextView consumeView;
        private final TextView cashView;
        private final TextView timeView;


        public BillHolder(View itemView) {
            super(itemView);
            idView = (TextView) itemView.findViewById(R.id.m_id_tv);
            nameView = (TextView) itemView.findViewById(R.id.m_name_tv);
            consumeView = (TextView) itemView.findViewById(R.id.m_consume_tv);
            cashView = (TextView) itemView.findViewById(R.id.m_cash_tv);
            timeView = (TextView) itemView.findViewById(R.id.m_time_tv);
        }
    }
}
