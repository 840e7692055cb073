/*
 * Renders paid plan rows from a list of ChargeInfo, with the layout chosen by mode. In mode 1, row
 * 0 is an upgrade card showing a monthly promotion price, the struck-out original price and a
 * total for the months value, and later rows are plan rows. In any other mode every row is a plan
 * row, and the selected one gets theme colours and a check icon. A plan row shows a month count
 * with a per-day price, or the lifetime label once the quantity reaches 360. The caller sets the
 * charges, mode, months and both callbacks, and moves selectedIndex and highlightedIndex. Row taps
 * report their position, and the card's inner button fires the finished callback.
 */
package com.galdarex.fishes.ui.adapter;

import lib.log.core.Logger;


import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.widget.GradientView;
import com.galdarex.fishes.audio.callback.FinishedCallback;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.util.CommonUtils;

import java.util.List;

public class VipAdapter extends RecyclerView.Adapter<VipAdapter.VipViewHolder> {
    Context context;
    List<ChargeInfo> charges;
    /**
     * 1 selects the upgrade-card layout; any other value, including the default 0, gives the plain
     * plan layout.
     */
    int mode;
    /**
     * Row drawn as selected; it is set from outside and read on every bind.
     */
    public int selectedIndex = 0;
    /**
     * Row whose tag view is shown; it is independent of the selection, so the two can point at
     * different rows.
     */
    public int highlightedIndex = 0;
    /**
     * Used only on the mode 1 card, as the month count shown and as the multiplier for its total.
     */
    int months;
    /**
     * Invoked from row taps with no null check, so it must be set before rows can be tapped.
     */
    IndexCallback itemClickListener;
    /**
     * Fired only by the card's inner vip layout in mode 1, again without a null check.
     */
    FinishedCallback vipClickListener;

    public VipAdapter(Context context) {
        this.context = context;
    }

    public void setCharges(List<ChargeInfo> charges) {
        this.charges = charges;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    @Override
    public int getItemCount() {
        return charges == null ? 0 : charges.size();
    }

    public void setItemClickListener(IndexCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMonths() {
        return months;
    }

    @NonNull
    @Override
    public VipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VipViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.adapter_vip2, parent, false));
    }

    public void setVipClickListener(FinishedCallback vipClickListener) {
        this.vipClickListener = vipClickListener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(VipViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (mode == 1) {
            // In mode 1 the first item is the upgrade card, the others are plain plans
            if (position == 0) {
                // Card and plan rows share one layout, so each branch shows its own part and hides
                // the other.
                holder.container.setVisibility(View.VISIBLE);
                holder.vipContainer.setVisibility(View.GONE);
                if (selectedIndex == position) {
                    holder.container.setBackgroundResource(R.drawable.rect_black_5_svip);
                } else {
                    holder.container.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                holder.upPriceText.setText(CommonUtils.formatDecimal("#.##", "" + charges.get(position).getPromotionPrice()));
                holder.upOldPriceText.setText(context.getString(R.string._原价_) + CommonUtils.formatDecimal("#.##", "" + charges.get(position).getPrice()) + context.getString(R.string._月));
                // setFlags replaces every paint flag with strike-through, which also clears
                // anti-aliasing, so that is turned back on next.
                holder.upOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.upOldPriceText.getPaint().setAntiAlias(true);
                holder.monthText.setText(months + context.getString(R.string.个月2));
                // The total is months times the promotion price, formatted with #.##; for example,
                // months 3 and price 20 give 60, shown as ¥60.
                holder.totalPriceText.setText("¥" + CommonUtils.formatDecimal("#.##", "" + months * Float.parseFloat(charges.get(position).getPromotionPrice())));
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onIndex(position);
                    }
                });
                holder.vipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card's inner layout has its own listener, separate from the tap on
                        // the whole card, which reports the position.
                        vipClickListener.onFinished();
                    }
                });
            } else {
                holder.container.setVisibility(View.GONE);
                holder.vipContainer.setVisibility(View.VISIBLE);
                // A recycled holder may come from the card or from a selected row, so the plan
                // text colours and the card background are reset here.
                holder.unitText.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.container.setBackgroundResource(R.drawable.rect_part_white_5);
                if (selectedIndex == position) {
                    holder.itemLayout.setBackgroundResource(R.drawable.rect_black_5_svip);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                if (!StringUtil.isEmptyText(charges.get(position).getQuantity())) {
                    // Price per day (30 days a month), at least 0.1
                    double max = Math.max(CommonUtils.divideDecimal(charges.get(position).getPromotionPrice(), "" + (Integer.parseInt(charges.get(position).getQuantity())) * 30, 1), 0.1);
                    Logger.debug("max = " + max);
                    // A quantity of 360 or more shows the lifetime label and a fixed tip string
                    // instead of a per-day price.
                    if (Integer.parseInt(charges.get(position).getQuantity()) >= 360) {
                        holder.timeText.setText(context.getString(R.string.终身会员));
                        holder.tipText.setText(R.string.低至_元);
                    } else {
                        holder.timeText.setText(charges.get(position).getQuantity() + " " + context.getString(R.string.个月2));
                        // In this layout the raw double is appended to the tip as it is.
                        holder.tipText.setText(context.getString(R.string.低至) + max + context.getString(R.string.元_天));
                    }
                } else {
                    // Without a quantity, the title stands in for the duration and the tip text is
                    // not set.
                    holder.timeText.setText(charges.get(position).getTitle());
                }
                holder.priceText.setText(CommonUtils.formatDecimal("#.##", charges.get(position).getPromotionPrice()));
                holder.oldPriceText.setText(context.getString(R.string._原价_) + CommonUtils.formatDecimal("#.##", charges.get(position).getPrice()));
                holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.oldPriceText.getPaint().setAntiAlias(true);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onIndex(position);
                    }
                });
            }
        } else {
            holder.container.setVisibility(View.GONE);
            holder.vipContainer.setVisibility(View.VISIBLE);
            // Selected plan row: dark background, a visible check icon, and the theme colour on
            // every text.
            if (selectedIndex == position) {
                holder.itemLayout.setBackgroundResource(R.drawable.rect_black_8);
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setBackgroundResource(R.mipmap.ic_vip_selected);
                holder.unitText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                holder.oldPriceText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                holder.tipText.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.rect_part_white_8);
                holder.selectedIcon.setVisibility(View.GONE);
                holder.unitText.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.oldPriceText.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                // An unselected row uses color_b2 for the tip text and the title colour for the
                // other texts.
                holder.tipText.setTextColor(ContextCompat.getColor(context, R.color.color_b2));
            }
            if (!StringUtil.isEmptyText(charges.get(position).getQuantity())) {
                // Price per day (30 days a month), at least 0.1
                double max = Math.max(CommonUtils.divideDecimal(charges.get(position).getPromotionPrice(), "" + (Integer.parseInt(charges.get(position).getQuantity())) * 30, 1), 0.1);
                Logger.debug("max = " + max);
                if (Integer.parseInt(charges.get(position).getQuantity()) >= 360) {
                    holder.timeText.setText(context.getString(R.string.终身会员));
                    holder.tipText.setText(R.string.低至_元);
                } else {
                    holder.timeText.setText(charges.get(position).getQuantity() + " " + context.getString(R.string.个月2));
                    // Here the per-day value is formatted with #.# before display, so 1.0 is shown
                    // as 1.
                    holder.tipText.setText(context.getString(R.string.低至) + CommonUtils.formatDecimal("#.#", max + "") + context.getString(R.string.元_天));
                }
            } else {
                holder.timeText.setText(charges.get(position).getTitle());
            }
            holder.priceText.setText(CommonUtils.formatDecimal("#.##", charges.get(position).getPromotionPrice()));
            holder.oldPriceText.setText(context.getString(R.string._原价_) + CommonUtils.formatDecimal("#.##", charges.get(position).getPrice()));
            holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldPriceText.getPaint().setAntiAlias(true);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onIndex(position);
                }
            });
        }
        // Applied after both branches, so the tag follows highlightedIndex in every mode.
        if (position == highlightedIndex) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds views for both the upgrade card and the plan row, because one layout carries both and
     * onBindViewHolder switches between them.
     */
    class VipViewHolder extends RecyclerView.ViewHolder {
        GradientView tagView;
        LinearLayout container;
        TextView upPriceText, upOldPriceText, monthText, totalPriceText;
        LinearLayout itemLayout;
        TextView unitText;
        TextView tipText;
        TextView timeText, priceText, oldPriceText;
        LinearLayout vipLayout;
        ConstraintLayout vipContainer;
        ImageView selectedIcon;

        public VipViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.m_up_ll);
            upPriceText = itemView.findViewById(R.id.m_up_price_tv);
            upOldPriceText = itemView.findViewById(R.id.m_up_old_price_tv);
            vipLayout = itemView.findViewById(R.id.m_up_vip_ll);
            monthText = itemView.findViewById(R.id.m_month_tv);
            totalPriceText = itemView.findViewById(R.id.m_total_price_tv);
            vipContainer = itemView.findViewById(R.id.m_vip_fl);
            itemLayout = itemView.findViewById(R.id.layout);
            tipText = itemView.findViewById(R.id.m_tip_tv);
            timeText = itemView.findViewById(R.id.m_time_tv);
            priceText = itemView.findViewById(R.id.m_price_tv);
            oldPriceText = itemView.findViewById(R.id.m_old_price_tv);
            tagView = itemView.findViewById(R.id.m_tag_tv2);
            unitText = itemView.findViewById(R.id.m_unit_tv);
            selectedIcon = itemView.findViewById(R.id.vip_selected_iv);
        }
    }

}
