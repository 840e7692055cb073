/*
 * Fills a sign-in strip with one cell per SignInfos entry. In each cell, the status string chooses
 * between a red check mark and a coin badge, and the position chooses the weekday label. The list
 * is set through setSignInfos and read on each getView; a null list gives zero cells.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.SignInfos;

import java.util.List;

public class SignInfoAdapter extends BaseAdapter {
    Context context;

    List<SignInfos> signInfos;

    public SignInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return signInfos == null ? 0 : signInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return signInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SignHolder holder;

        // Views are reused through the SignHolder tag, so each status branch below sets the
        // visibility of both the check icon and the coin badge instead of relying on the layout
        // defaults.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_sign, null);
            holder = new SignHolder();
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.m_choice_iv);
            holder.dayView = (TextView) convertView.findViewById(R.id.m_time_tv);
            holder.coinView = (TextView) convertView.findViewById(R.id.m_coin_tv);
            convertView.setTag(holder);
        } else {
            holder = (SignHolder) convertView.getTag();
        }

        // Status "1" shows only the red check. Statuses "0" and "2" hide the check and show the
        // coin amount on a gray or light-blue circle, so coin 5 shows as "+5". Any other status
        // leaves the cell as it was last bound.
        if (signInfos.get(position).status.equals("1")) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.coinView.setVisibility(View.GONE);
            holder.checkIcon.setImageResource(R.mipmap.icon_choice_red);
        } else if (signInfos.get(position).status.equals("0")) {
            holder.checkIcon.setVisibility(View.GONE);
            holder.coinView.setVisibility(View.VISIBLE);
            holder.coinView.setBackgroundResource(R.drawable.circle_gray);

            holder.coinView.setText("+" + signInfos.get(position).coin);
        } else if (signInfos.get(position).status.equals("2")) {
            holder.checkIcon.setVisibility(View.GONE);
            holder.coinView.setVisibility(View.VISIBLE);
            holder.coinView.setBackgroundResource(R.drawable.circle_light_blue);
            holder.coinView.setText("+" + signInfos.get(position).coin);
        }
        // Positions 0 to 6 map to Monday through Sunday; any later position keeps whatever day
        // text the reused view held.
        switch (position) {
            case 0:
                holder.dayView.setText("周一");
                break;
            case 1:
                holder.dayView.setText("周二");
                break;
            case 2:
                holder.dayView.setText("周三");
                break;
            case 3:
                holder.dayView.setText("周四");
                break;
            case 4:
                holder.dayView.setText("周五");
                break;
            case 5:
                holder.dayView.setText("周六");
                break;
            case 6:
                holder.dayView.setText("周日");
                break;
            default:
                break;
        }

        return convertView;
    }

    private static class SignHolder {
        ImageView checkIcon;
        TextView dayView;

        TextView coinView;
    }

    /**
     * No redraw is triggered here; callers need notifyDataSetChanged after replacing the list.
     */
    public void setSignInfos(List<SignInfos> signInfos) {
        this.signInfos = signInfos;
    }
}
