/*
 * Binds ChargeInfo packages into RecyclerView cards that show a duration, a promotion price, a
 * struck-through original price and a per-day tip. setMode picks the layout: in mode 1 the row at
 * position 0 is a separate card showing the promotion price multiplied by monthCount with its own
 * action button, and every other row is a regular card. In any other mode all rows are regular
 * cards, and the selected one also gets a check icon and highlight colours. Row taps only report
 * the position through the IndexCallback; the adapter never changes selectedPosition or
 * checkedPosition itself, so the caller updates those public fields and refreshes.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.widget.GradientView;
import com.galdarex.fishes.audio.callback.FinishedCallback;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.util.CommonUtils;

import java.util.List;

public class VipPackageAdapter extends RecyclerView.Adapter<VipPackageAdapter.VipViewHolder> {

    Context context;
    List<ChargeInfo> chargeList;
    /**
     * Only the value 1 switches to the layout with the special first card; any other value,
     * including the default 0, uses regular cards.
     */
    int mode;
    IndexCallback itemClickListener;
    /**
     * Row drawn with the highlighted background; it starts at 0, so the first package appears
     * chosen.
     */
    public int selectedPosition = 0;
    /**
     * Row whose tag view is made visible, in either mode; independent of selectedPosition.
     */
    public int checkedPosition = 0;
    FinishedCallback vipActionListener;

    /**
     * Multiplier for the first card's total in mode 1, also shown beside it as the month count.
     */
    int monthCount;

    public VipPackageAdapter(Context context) {
        this.context = context;
    }

    public void setChargeList(List<ChargeInfo> chargeList) {
        this.chargeList = chargeList;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

    @Override
    public int getItemCount() {
        return chargeList==null?0:chargeList.size();
    }

    public void setItemClickListener(IndexCallback listener) {
        this.itemClickListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMonthCount() {
        return monthCount;
    }

    @Override
    public VipPackageAdapter.VipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the card the parent's layout
        // params while leaving attachment to RecyclerView.
        return new VipPackageAdapter.VipViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_vip2, parent, false));
    }

    public void setVipActionListener(FinishedCallback vipActionListener) {
        this.vipActionListener = vipActionListener;
    }

    @Override
    public void onBindViewHolder(final VipViewHolder holder,final int position) {
        // Each branch sets the visibility of both upLayout and vipContainer because holders are
        // recycled between the first card and regular cards.
        if (mode == 1) {
            if (position == 0) {
                holder.upLayout.setVisibility(View.VISIBLE);
                holder.vipContainer.setVisibility(View.GONE);
                if (selectedPosition == position) {
                    holder.upLayout.setBackgroundResource(R.drawable.rect_black_5_svip);
                } else {
                    holder.upLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                holder.upPriceView.setText(CommonUtils.formatDecimal("#.##",chargeList.get(position).getPromotionPrice() + ""));
                holder.upOldPriceView.setText(context.getString(R.string._原价_)+ CommonUtils.formatDecimal("#.##",chargeList.get(position).getPrice() + "") + context.getString(R.string._月));
                // setFlags replaces all paint flags with strike-through alone, which drops
                // anti-aliasing, so the next line turns it back on.
                holder.upOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.upOldPriceView.getPaint().setAntiAlias(true);
                holder.monthView.setText(monthCount + context.getString(R.string.个月2));
                // The promotion price string is parsed as a float and multiplied by monthCount:
                // "9.9" with monthCount 3 gives about 29.7, formatted with the pattern "#.##" and
                // prefixed with the currency sign. A price that is not a number throws
                // NumberFormatException.
                holder.totalPriceView.setText("¥" +CommonUtils.formatDecimal("#.##", (Float.parseFloat(chargeList.get(position).getPromotionPrice())*monthCount) + ""));
                holder.upLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both listeners here are called without a null check, so
                        // setItemClickListener and setVipActionListener must be called before rows
                        // can be tapped.
                        itemClickListener.onIndex(position);
                    }
                });
                holder.vipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action button inside the first card fires its own callback instead
                        // of reporting a position.
                        vipActionListener.onFinished();
                    }
                });
            } else {
                holder.upLayout.setVisibility(View.GONE);
                holder.vipContainer.setVisibility(View.VISIBLE);
                // In mode 1, regular cards use title_txt colours whether selected or not; only the
                // background marks the selection.
                holder.unitView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                // Clears the first card's background on holders recycled from position 0.
                holder.upLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                if (selectedPosition == position) {
                    holder.itemLayout.setBackgroundResource(R.drawable.rect_black_5_svip);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                // Quantity is parsed as a whole number of months only when StringUtil.isEmpty returns
                // false for it. Otherwise the package title is shown instead.
                if (!StringUtil.isEmpty(chargeList.get(position).getQuantity())) {
                    // The quantity is read as months; at 360 or more the card shows fixed string
                    // resources instead of a month count and per-day figure.
                    if (Integer.parseInt(chargeList.get(position).getQuantity()) >= 360) {
                        holder.timeView.setText(context.getString(R.string.终身会员));
                        holder.tipView.setText(R.string.低至_元);
                    } else {
                        holder.timeView.setText(chargeList.get(position).getQuantity() + " " +
                                context.getString(R.string.个月2));
                        // The tip passes the promotion price and quantity times 30, as a string,
                        // to divideDecimal with 1 as the last argument; quantity "6" gives a
                        // divisor of "180".
                        holder.tipView.setText(context.getString(R.string.低至) +
                                CommonUtils.divideDecimal(chargeList.get(position).getPromotionPrice(), Integer.parseInt(chargeList.get(position).getQuantity()) * 30 + "", 1) + context.getString(R.string.元_天));
                    }
                } else {
                    holder.timeView.setText(chargeList.get(position).getTitle());
                }
                // Here the promotion price string goes to formatDecimal as is, while the first
                // card appends "" to it first.
                holder.priceView.setText(CommonUtils.formatDecimal("#.##",chargeList.get(position).getPromotionPrice()));

                holder.oldPriceView.setText(context.getString(R.string._原价_) + CommonUtils.formatDecimal("#.##",chargeList.get(position).getPrice()));
                holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.oldPriceView.getPaint().setAntiAlias(true);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onIndex(position);
                    }
                });
            }
        } else {
            holder.upLayout.setVisibility(View.GONE);
            holder.vipContainer.setVisibility(View.VISIBLE);
            // Outside mode 1 the selected card also shows the check icon and switches five text
            // views to svip_text; the else branch restores all of them, since holders are
            // recycled.
            if (selectedPosition == position) {
                holder.itemLayout.setBackgroundResource(R.drawable.rect_black_5_svip);
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.unitView.setTextColor(ContextCompat.getColor(context, R.color.svip_text));
                holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.svip_text));
                holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.svip_text));
                holder.oldPriceView.setTextColor(ContextCompat.getColor(context, R.color.svip_text));
                holder.tipView.setTextColor(ContextCompat.getColor(context, R.color.svip_text));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.rect_part_white_8);
                holder.selectedView.setVisibility(View.GONE);
                holder.unitView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.priceView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.oldPriceView.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                // The unselected tip uses color_b2 rather than title_txt.
                holder.tipView.setTextColor(ContextCompat.getColor(context, R.color.color_b2));
            }
            // Same quantity rules as in mode 1: an empty quantity shows the title, 360 or more
            // shows fixed strings, anything else shows months and a per-day price.
            if (!StringUtil.isEmpty(chargeList.get(position).getQuantity())) {
                if (Integer.parseInt(chargeList.get(position).getQuantity()) >= 360) {
                    holder.timeView.setText(context.getString(R.string.终身会员));
                    holder.tipView.setText(R.string.低至_元);
                } else {
                    holder.timeView.setText(chargeList.get(position).getQuantity() + " " +
                            context.getString(R.string.个月2));
                    holder.tipView.setText(context.getString(R.string.低至)+
                            CommonUtils.divideDecimal(chargeList.get(position).getPromotionPrice(), Integer.parseInt(chargeList.get(position).getQuantity()) * 30 + "", 1) + context.getString(R.string.元_天));
                }
            } else {
                holder.timeView.setText(chargeList.get(position).getTitle());
            }
            holder.priceView.setText(CommonUtils.formatDecimal("#.##",chargeList.get(position).getPromotionPrice()));
            holder.oldPriceView.setText(context.getString(R.string._原价_) + CommonUtils.formatDecimal("#.##",chargeList.get(position).getPrice()));
            holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.oldPriceView.getPaint().setAntiAlias(true);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onIndex(position);
                }
            });
        }
        // Runs for every row in both modes, so checkedPosition is marked regardless of mode or
        // selection.
        if (position == checkedPosition) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-static inner holder; the views for both card kinds are looked up once here, and
     * onBindViewHolder toggles which group is visible.
     */
    class VipViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        GradientView tagView;
        TextView timeView;
        TextView priceView;
        TextView oldPriceView;
        TextView tipView;
        TextView unitView;
        LinearLayout upLayout;
        ImageView selectedView;
        TextView upPriceView;
        TextView upOldPriceView;
        LinearLayout vipLayout;
        TextView monthView;
        TextView totalPriceView;
        androidx.constraintlayout.widget.ConstraintLayout vipContainer;

        public VipViewHolder(View itemView) {
            super(itemView);
            upLayout = (LinearLayout) itemView.findViewById(R.id.m_up_ll);
            upPriceView = (TextView) itemView.findViewById(R.id.m_up_price_tv);
            upOldPriceView = (TextView) itemView.findViewById(R.id.m_up_old_price_tv);
            vipLayout = (LinearLayout) itemView.findViewById(R.id.m_up_vip_ll);
            monthView = (TextView) itemView.findViewById(R.id.m_month_tv);
            totalPriceView = (TextView) itemView.findViewById(R.id.m_total_price_tv);
            vipContainer = (androidx.constraintlayout.widget.ConstraintLayout) itemView.findViewById(R.id.m_vip_fl);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout);
            tipView = (TextView) itemView.findViewById(R.id.m_tip_tv);
            timeView = (TextView) itemView.findViewById(R.id.m_time_tv);
            priceView = (TextView) itemView.findViewById(R.id.m_price_tv);
            oldPriceView = (TextView) itemView.findViewById(R.id.m_old_price_tv);
            unitView = (TextView) itemView.findViewById(R.id.m_unit_tv);
            tagView = (GradientView) itemView.findViewById(R.id.m_tag_tv2);
            selectedView = (ImageView) itemView.findViewById(R.id.vip_selected_iv);
        }
    }
}
