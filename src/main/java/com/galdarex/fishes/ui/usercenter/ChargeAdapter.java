/*
 * Shows a list of charge options, one row per ChargeInfo, with its quantity, its promotion price
 * as a yuan amount with two decimals, and the regular price when that differs. Each row also shows
 * a discount label unless the quantity is exactly ten times the promotion price. The selected row
 * is tracked by index and drawn with an orange background. setSelectedPosition moves it and
 * redraws the list. Row views are recycled, with their child views cached in a ViewHolder stored
 * as the view's tag.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.StringUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.widget.GradientView;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;

import java.util.List;

public class ChargeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference, so later edits to it appear after
     * notifyDataSetChanged.
     */
    List<ChargeInfo> chargeList;

    //选中的项
    private int selectedPosition = 1;
    private int defaultPosition = 0;

    public ChargeAdapter(Context context, List<ChargeInfo> chargeList) {
        this.context = context;
        this.chargeList = chargeList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return chargeList != null ? chargeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chargeList != null ? chargeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions rather than items.
        return chargeList != null ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Child views are looked up only when a row is first inflated; recycled rows take them
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fee_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.quantityView = (TextView) convertView.findViewById(R.id.m_coin_tv);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.m_price_tv);
            viewHolder.oldPriceView = (TextView) convertView.findViewById(R.id.m_old_price_tv);
            viewHolder.discountView = (GradientView) convertView.findViewById(R.id.m_discount_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.quantityView.setText(chargeList.get(position).getQuantity());
        viewHolder.priceView.setText("￥" + CommonUtils.formatDecimal("0.00", chargeList.get(position).getPromotionPrice()));

        // Each branch sets the background, because a recycled row may still carry the other one.
        if (selectedPosition == position) {//保存项选中背景
            viewHolder.itemLayout.setBackgroundResource(R.drawable.rect_orange_5);
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.rect_part_white_10);
        }

        // The prices are compared as text, so the old price is shown whenever the two strings
        // differ.
        if (!chargeList.get(position).getPromotionPrice().equals(chargeList.get(position).getPrice())) {
            viewHolder.oldPriceView.setVisibility(View.VISIBLE);
            viewHolder.oldPriceView.setText(chargeList.get(position).getPrice() + "元");
        } else {
            viewHolder.oldPriceView.setVisibility(View.GONE);
        }

        // Both values are parsed with Float.parseFloat, which throws NumberFormatException on text
        // that is not a number. With price "6" and quantity "60", 60 equals 6 × 10 and the label
        // is hidden.
        if (Float.parseFloat(chargeList.get(position).getQuantity()) == (Float.parseFloat(chargeList.get(position).getPromotionPrice()) * 10)) {
            viewHolder.discountView.setVisibility(View.GONE);
        } else {
            viewHolder.discountView.setVisibility(View.VISIBLE);
            // The ten-times promotion price and the quantity go to StringUtil.divideToFloat with a
            // scale argument of 1. The result is multiplied by 10 and truncated, so a returned 0.8
            // shows as 8折.
            float discount = StringUtil.divideToFloat((Float.parseFloat(chargeList.get(position).getPromotionPrice()) * 10) + "", chargeList.get(position).getQuantity(), 1);
            viewHolder.discountView.setText((int) (discount * 10) + "折");
        }


        return convertView;
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, so the highlight moves at once.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        LinearLayout itemLayout;
        TextView quantityView;
        TextView priceView;
        TextView oldPriceView;
        GradientView discountView;
    }
}
