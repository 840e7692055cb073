/*
 * Shows a list of RealInfo orders, each with its title, anchor name, music name and a status icon.
 * The icon is chosen from the order's status and isaudition fields. Only orders with status 6 show
 * the edit area, and clicking it hands the order to the listener set with setListener. The list
 * comes in through setOrders, and until then the adapter reports no rows.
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

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;

import text.util.chars.StringUtil;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private static class OrderViewHolder {
        ImageView statusIcon;
        TextView titleText;
        TextView nameText;
        TextView musicText;
        LinearLayout editLayout;
        TextView tipText;
    }

    Context context;
    List<RealInfo> orders;
    OnOrderActionListener listener;

    public interface OnOrderActionListener {
        void onOrderOpened(RealInfo order);

        void onEditClicked(RealInfo order);
    }

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnOrderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // Until setOrders supplies a list, the adapter has no rows.
        if (orders == null) {
            return 0;
        }
        return orders.size();

    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final OrderViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the row's root layout params come from the list rather
            // than the XML.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_order, null);
            holder = new OrderViewHolder();
            holder.statusIcon = (ImageView) view.findViewById(R.id.m_status_iv);
            holder.titleText = (TextView) view.findViewById(R.id.m_title_tv);
            holder.nameText = (TextView) view.findViewById(R.id.m_name_tv);
            holder.musicText = (TextView) view.findViewById(R.id.m_music_tv);
            holder.editLayout = (LinearLayout) view.findViewById(R.id.re_edit);
            holder.tipText = (TextView) view.findViewById(R.id.m_tip_tv);
            view.setTag(holder);
        } else {
            holder = (OrderViewHolder) view.getTag();
        }
        holder.titleText.setText(orders.get(position).text);
        holder.nameText.setText("主播：" + orders.get(position).anchorname);
        // An empty music name falls back to a fixed free-music label.
        if (StringUtil.isEmptyText(orders.get(position).bgmname)) {
            holder.musicText.setText("音乐：免费音乐");
        } else {
            holder.musicText.setText("音乐：" + orders.get(position).bgmname);
        }
        // status must be integer text. Its string form is compared again below.
        int status = Integer.parseInt(orders.get(position).status);
        // A missing isaudition is written back into the order as "1", so later binds and other
        // readers see the default.
        if(orders.get(position).isaudition==null){
            orders.get(position).isaudition ="1";
        }
        // status "3" with isaudition "0" becomes -1 and shows the wait-pay icon. The same status
        // with isaudition null or "1" stays 3 and shows the tried icon.
        if (orders.get(position).isaudition.equals("0") && orders.get(position).status.equals("3")) status = -1;
        switch (status) {
            case -1:
                holder.statusIcon.setImageResource(R.mipmap.icon_wait_pay);
                holder.editLayout.setVisibility(View.GONE);
                break;
            case 0:
            case 1:
                holder.statusIcon.setImageResource(R.mipmap.icon_wait_pay);
                holder.editLayout.setVisibility(View.GONE);
                break;
            case 2:
                holder.statusIcon.setImageResource(R.mipmap.icon_trying);
                holder.editLayout.setVisibility(View.GONE);
                break;
            case 3:
                //已试听
                holder.statusIcon.setImageResource(R.mipmap.icon_tryed);
                holder.editLayout.setVisibility(View.GONE);
                break;
            case 4:
                //制作中
                holder.statusIcon.setImageResource(R.mipmap.icon_peiyining);
                holder.editLayout.setVisibility(View.GONE);
                break;
            case 5:
                //已完成
                holder.statusIcon.setImageResource(R.mipmap.icon_peiyined);
                holder.editLayout.setVisibility(View.GONE);
                break;
            case 6:
                //已结单
                holder.statusIcon.setImageResource(R.mipmap.icon_over);
                // This is the only status that shows the edit area.
                holder.editLayout.setVisibility(View.VISIBLE);
                break;
            case 7:
                holder.statusIcon.setImageResource(R.mipmap.icon_trying);
                holder.editLayout.setVisibility(View.GONE);
                break;
        }
        // The listener is set again on each bind, so a recycled row always reports the order at
        // its current position.
        holder.editLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEditClicked(orders.get(position));
                    }
                }
        );
        return view;
    }


    /**
     * Only the reference is replaced. The caller has to call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setOrders(List<RealInfo> result) {
        this.orders = result;
    }
}
