/*
 * Displays a list of ChargeInfo offers in a RecyclerView. Each row shows a title, the promotion
 * price, and the original price with a yuan sign and a strikethrough. The caller supplies the data
 * through setCharges and a tap callback through setOnChargeClickListener. The row whose position
 * equals selectedPosition gets the orange background and every other row gets the white one. A tap
 * only reports the row's index, and nothing here changes selectedPosition, so moving the highlight
 * takes a write to that field followed by a notify call.
 */
package com.galdarex.fishes.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;

import app.prefs.StringUtil;

import java.util.List;

public class ChargeAdapter extends RecyclerView.Adapter<ChargeAdapter.ChargeViewHolder> {

    Context context;

    List<ChargeInfo> charges;

    /**
     * Index of the highlighted row, compared against each bound position, so a value outside
     * 0..count-1 leaves every row white. It starts at 0, which highlights the first row by
     * default.
     */
    public int selectedPosition = 0;

    /**
     * Read and written only through its getter and setter; binding does not look at it.
     */
    int checkedIndex;
    int spacing;

    IndexCallback clickListener;

    @Override
    public int getItemCount() {
        // A list that was never set yields an empty list instead of a crash.
        return charges == null ? 0 : charges.size();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    public ChargeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference without notifying, so rows already on screen refresh only after a
     * notify call.
     */
    public void setCharges(List<ChargeInfo> charges) {
        this.charges = charges;
    }

    @Override
    public ChargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChargeViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_char, parent, false));
    }

    public void setOnChargeClickListener(IndexCallback listener) {
        this.clickListener = listener;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ChargeViewHolder holder, final int position) {

        if (selectedPosition == position) {
            holder.container.setBackgroundResource(R.drawable.rect_orange_5);
        } else {
            holder.container.setBackgroundResource(R.drawable.rect_part_white_5);
        }

        // Every field is read from the same charges entry at the bound position.
        holder.titleView.setText(charges.get(position).title);

        holder.priceView.setText(charges.get(position).promotionPrice);
        StringUtil.divideToFloat(charges.get(position).promotionPrice, charges.get(position).price, 2);

        // The original price gets a yuan prefix and, below, a strikethrough so it reads as the
        // pre-discount amount.
        holder.originalPriceView.setText("¥" + CommonUtils.formatDecimal("#.##", charges.get(position).price));
        // setFlags replaces every paint flag with strikethrough alone, which is why anti-aliasing
        // is switched back on just after.
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.originalPriceView.getPaint().setAntiAlias(true);

        // Passes the bound position to clickListener, which has to be set before any row is
        // tapped.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onIndex(position);
            }
        });
    }


    /**
     * Looks up the row's views once when the row is created, so binding does not search the view
     * tree again.
     */
    class ChargeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;

        TextView titleView;

        TextView priceView;

        TextView originalPriceView;

        GradientView discountView;

        public ChargeViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.layout);
            titleView = itemView.findViewById(R.id.m_char_size_tv);
            priceView = itemView.findViewById(R.id.m_price_tv);
            originalPriceView = itemView.findViewById(R.id.m_vip_tv);
            discountView = itemView.findViewById(R.id.m_discount_tv);
        }
    }
}
