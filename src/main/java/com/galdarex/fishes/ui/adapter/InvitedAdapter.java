/*
 * Lists invitation history records in a RecyclerView, one row per Bills.HistoryBean, showing user
 * id, name and time. The caller hands in the list with setRecords, which stores it without
 * notifying, so a refresh call is needed after replacing the data. A null list shows no rows.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;

import java.util.List;

public class InvitedAdapter extends RecyclerView.Adapter<InvitedAdapter.InvitedViewHolder> {
    Context context;
    List<Bills.HistoryBean> records;

    public InvitedAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<Bills.HistoryBean> records) {
        this.records = records;
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public InvitedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvitedViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_invited, parent, false));
    }

    @Override
    public void onBindViewHolder(InvitedViewHolder holder, int position) {
        Bills.HistoryBean bean = records.get(position);

        // A name that isEmptyText reports as empty shows the placeholder "未知" instead of a blank
        // cell.
        if (!StringUtil.isEmptyText((bean.getName()))) {
            holder.nameView.setText(bean.getName());
        } else {
            holder.nameView.setText("未知");
        }

        // Time and user id are shown exactly as returned, with no formatting.
        holder.timeView.setText(bean.getTime());
        holder.idView.setText(bean.getUserid());
    }


    /**
     * Holds the three text views, found once for each inflated row.
     */
    class InvitedViewHolder extends RecyclerView.ViewHolder {
        private final TextView idView;
        private final TextView nameView;
        private final TextView timeView;

        public InvitedViewHolder(View itemView) {
            super(itemView);

            idView = itemView.findViewById(R.id.id_tv);
            nameView = itemView.findViewById(R.id.name_tv);
            timeView = itemView.findViewById(R.id.time_tv);
        }
    }
}
