/*
 * Draws the VIP membership price options as a list of ChargeInfo cards, one per entry. The public
 * fields selectedIndex and promotedIndex decide which card is highlighted and which shows the
 * promotion tag, so callers change them and then redraw. Each card shows a duration, the promotion
 * price, the struck-through original monthly price and a discount tip taken from the ratio of the
 * two prices.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.util.CommonUtils;

import text.util.chars.StringUtil;

import java.util.List;

public class VipChargeAdapter extends BaseAdapter {
    /**
     * Starts at 0 so the first option is highlighted before the user picks one.
     */
    public int selectedIndex = 0;
    /**
     * -1 matches no position, so no tag shows until a caller sets it.
     */
    public int promotedIndex = -1;
    List<ChargeInfo> charges;

    Context context;

    public VipChargeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        return charges == null ? 0 : charges.size();
    }

    @Override
    public Object getItem(int i) {
        return charges.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VipHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_vip, null);
            holder = new VipHolder();
            holder.rootLayout = (LinearLayout) view.findViewById(R.id.layout);
            holder.timeView = (TextView) view.findViewById(R.id.m_time_tv);
            holder.priceView = (TextView) view.findViewById(R.id.m_price_tv);
            holder.oldPriceView = (TextView) view.findViewById(R.id.m_old_price_tv);
            holder.unitView = (TextView) view.findViewById(R.id.m_unit_tv);
            holder.tagView = (GradientView) view.findViewById(R.id.m_tag_tv);
            holder.tipView = (TextView) view.findViewById(R.id.m_tip_tv);
            holder.selectedIconView = (ImageView) view.findViewById(R.id.vip_selected_iv);
            view.setTag(holder);
        } else {
            holder = (VipHolder) view.getTag();
        }

        // Visibility is set in both branches because the reused view may come from a card that
        // showed the tag.
        if (i == promotedIndex)
            holder.tagView.setVisibility(View.VISIBLE);
        else
            holder.tagView.setVisibility(View.GONE);

        // The selected card gets the selected icon, a black rounded background and theme color on
        // all text. Other cards get a white background, title color on the texts and a gray tip.
        if (selectedIndex == i) {

            holder.selectedIconView.setVisibility(View.VISIBLE);
            holder.selectedIconView.setBackgroundResource(R.mipmap.ic_vip_selected);
            holder.rootLayout.setBackgroundResource(R.drawable.rect_black_8);
            holder.unitView.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.oldPriceView.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.tipView.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
        } else {
            holder.selectedIconView.setVisibility(View.GONE);

            holder.rootLayout.setBackgroundResource(R.drawable.rect_part_white_8);
            holder.unitView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.oldPriceView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.tipView.setTextColor(ContextCompat.getColor(context, R.color.color_b2));
        }

        List<ChargeInfo> charges = this.charges;
        // Quantity must be numeric text here, since Integer.parseInt throws NumberFormatException
        // otherwise; an empty quantity falls back to the option's title.
        if (!StringUtil.isEmptyText(charges.get(i).getQuantity())) {
            // 360 months or more is shown as a lifetime membership
            if (Integer.parseInt(charges.get(i).getQuantity()) >= 360) {
                holder.timeView.setText(context.getString(R.string.终身会员));

            } else {
                holder.timeView.setText(charges.get(i).getQuantity() + " " + context.getString(R.string.个月2));

                // The per-day price divides the promotion price by the quantity times 30 days,
                // passed as a string, so 12 months gives "360".
                holder.tipView.setText(context.getString(R.string.低至) + CommonUtils.divideDecimal(charges.get(i).getPromotionPrice(), Integer.parseInt(charges.get(i).getQuantity()) * 30 + "", 1)
                        + context.getString(R.string.元_天));
            }
        } else {
            holder.timeView.setText(charges.get(i).getTitle());
        }

        holder.priceView.setText(CommonUtils.formatDecimal("#.##", charges.get(i).getPromotionPrice()));


        holder.oldPriceView.setText(CommonUtils.formatDecimal("#.##", charges.get(i).getPrice()) + "元/月");
        // setFlags replaces all paint flags with strike-through alone, which drops anti-aliasing,
        // so the next line turns it back on.
        holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.oldPriceView.getPaint().setAntiAlias(true);


        // The ratio of the promotion price to the original price is scaled by 10 and then
        // truncated to int. A returned 0.8 becomes 8.0 and shows as 8, and any fraction left after
        // scaling is dropped.
        float discount = app.prefs.StringUtil.divideToFloat(charges.get(i).getPromotionPrice(), charges.get(i).getPrice(), 1) * 10;

        holder.tipView.setText("限时" + (int) discount + "折");

        return view;
    }

    /**
     * Replaces the list without redrawing; callers follow with notifyDataSetChanged.
     */
    public void setCharges(List<ChargeInfo> charges) {
        this.charges = charges;
    }

    private static class VipHolder {
        LinearLayout rootLayout;
        TextView timeView;
        TextView priceView;
        TextView oldPriceView;
        TextView unitView;
        GradientView tagView;
        TextView tipView;

        private ImageView selectedIconView;
    }
}
