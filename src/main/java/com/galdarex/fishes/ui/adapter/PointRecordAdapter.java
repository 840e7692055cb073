/*
 * Fills RecyclerView rows with points records, each showing a description, a time and a quantity.
 * setRecords replaces the rows with the given entries plus a filter string. That one filter
 * applies to all rows: it goes to formatQuantity and picks the quantity color, member_blue for
 * "add" and member_text for any other value. Rows are inflated in onCreateViewHolder, and their
 * views are looked up once in the holder.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.PointsRecords;

import java.util.ArrayList;
import java.util.List;

public final class PointRecordAdapter extends RecyclerView.Adapter<PointRecordAdapter.PointRecordViewHolder> {

    /**
     * The adapter owns this list and changes it only in setRecords, which copies entries in rather
     * than keeping the caller's list.
     */
    private final List<PointsRecords.PointsItem> items= new ArrayList<>();
    /**
     * Stays "add" until the first setRecords call.
     */
    private String filter = "add";

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PointRecordViewHolder holder, int position) {
        PointsRecords.PointsItem item = items.get(position);
        // An empty description is replaced by the points_record_default string.
        holder.titleView.setText(item.desc.isEmpty() ? holder.itemView.getContext().getString(R.string.points_record_default) : item.desc);
        holder.timeView.setText(item.time);
        holder.quantityView.setText(holder.itemView.getContext().getString(R.string.points_quantity, item.formatQuantity(filter)));
        holder.quantityView.setTextColor(holder.itemView.getResources().getColor(
                "add".equals(filter) ? R.color.member_blue : R.color.member_text));
    }

    public void setRecords(List<PointsRecords.PointsItem> list, String filter) {
        // Clear first, then copy, so that later changes to the caller's list do not change the
        // rows shown.
        items.clear();
        items.addAll(list);
        this.filter = filter;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PointRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only
        // for layout parameters.
        return new PointRecordViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_point_record, parent, false));
    }

    static final class PointRecordViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView timeView;
        final TextView quantityView;

        PointRecordViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.point_record_title);
            timeView = itemView.findViewById(R.id.point_record_time);
            quantityView = itemView.findViewById(R.id.point_record_quantity);
        }
    }
}
