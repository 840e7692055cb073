/*
 * Bottom wheel picker of month counts, with each entry showing its label and total price. onCreate
 * reads the maximum month count from user settings and the unit price from the charge info, then
 * builds the labels and binds a MonthWheelAdapter that prices each entry. Two wheel listeners keep
 * the centred entry enlarged and record the index where scrolling stops. Confirming converts that
 * index into the value sent to the IndexCallback. setChargeInfo must be called before showing and
 * setCallback before confirming, since both fields are read without null checks.
 */
package com.galdarex.fishes.dialog;

import lib.log.core.Logger;



import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.my.widget.wheelview.OnWheelChangedListener;
import com.my.widget.wheelview.WheelView;
import com.my.widget.wheelview.BillsHelper;
import com.my.widget.wheelview.adapters.AbstractWheelTextAdapter;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;

import java.util.ArrayList;
import java.util.List;

public class MonthChoiceDialog extends Dialog implements View.OnClickListener {

    int price;
    IndexCallback callback;
    TextView cancelText, sureText;
    WheelView wheelView;
    Context hostContext;
    ChargeInfo chargeInfo;

    List<String> monthLabels = new ArrayList<String>();
    MonthWheelAdapter wheelAdapter;

    private int selectedTextSize = 20;
    private int normalTextSize = 14;
    int selectedIndex = 0;
    private int monthCount = 0;


    public MonthChoiceDialog(Context context) {
        super(context, R.style.DialogStyle);
        hostContext = context;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    /**
     * Item text also carries the price, as in "3个月  ¥57", so the match uses contains rather than
     * equals. Matching views get the selected size and the rest get the normal size.
     */
    public void updateTextSizes(String selectedValue, MonthWheelAdapter adapter) {
        ArrayList<View> items = adapter.getItemViews();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            TextView labelTextView = (TextView) items.get(i);
            if (labelTextView.getText().toString().contains(selectedValue)) {
                labelTextView.setTextSize(selectedTextSize);
            } else {
                labelTextView.setTextSize(normalTextSize);
            }
        }
    }

    public void setCallback(IndexCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_choice_month);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }
        cancelText = (TextView) findViewById(R.id.m_cancle_tv);
        sureText = (TextView) findViewById(R.id.m_sure_tv);
        wheelView = (WheelView) findViewById(R.id.wheelview);

        String mMonth = UserSettings.getInstance().getUpSVipMonth();
        // The promotion price is parsed as a float and truncated to int, so "19.9" becomes 19. A
        // non-numeric price, or a non-numeric month setting on the next line, throws
        // NumberFormatException.
        price = (int) Float.parseFloat(chargeInfo.promotionPrice);
        monthCount = Integer.parseInt(mMonth);

        // Up to three months, labels run from 1 to monthCount, so index i means i+1 months. Above
        // three, labels start at 3, so monthCount 6 gives 3, 4, 5 and 6 months and index i means
        // i+3. A count of zero or less yields no labels.
        if (monthCount <= 3) {

            for (int i = 0; i < monthCount; i++) {
                monthLabels.add((i + 1) + "个月");
            }
        } else {
            for (int i = 2; i < monthCount; i++) {
                monthLabels.add((i + 1) + "个月");
            }
        }


        wheelAdapter = new MonthWheelAdapter(hostContext, monthLabels, 
                0, selectedTextSize, normalTextSize);

        wheelView.setVisibleItems(5);
        wheelView.setViewAdapter(wheelAdapter);
        // The start position is index 11 only when more than 12 months are offered. selectedIndex
        // is set alongside it because the scroll listener updates it only when a scroll ends.
        if (monthCount > 12) {
            wheelView.setCurrentItem(11);
            selectedIndex = 11;
        } else {
            wheelView.setCurrentItem(0);
            selectedIndex = 0;
        }
        // Runs on every change while scrolling, so the text sizes follow the centred entry.
        // selectedIndex is left to the scroll-finished listener.
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
                updateTextSizes(currentText, wheelAdapter);
            }
        });

        wheelView.addScrollingListener(new BillsHelper() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String str = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
                // This is the only place selectedIndex changes after onCreate, so a confirm tap
                // during a scroll uses the last settled position.
                selectedIndex = wheel.getCurrentItem();
                updateTextSizes(str, wheelAdapter);

            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        });
        cancelText.setOnClickListener(this);
        sureText.setOnClickListener(this);
    }

    @Override
    public void onClick(View currentView) {

        int currentViewId = currentView.getId();
        if (currentViewId == R.id.m_cancle_tv) {
            dismiss();
        } else if (currentViewId == R.id.m_sure_tv) {
            Logger.debug("mMonth = " + monthCount);
            // The value sent is months minus one in both cases. With monthCount 6, index 1 is
            // "4个月" and sends 1 + 2 = 3. With monthCount 3, index 1 is 2 months and sends 1.
            if (monthCount > 3) {
                callback.onIndex(selectedIndex + 2);
            } else {
                callback.onIndex(selectedIndex);
            }

            dismiss();
        }

    }

    /**
     * Wheel adapter over the month labels that renders each entry with its total price in red
     * through Html.fromHtml.
     */
    private class MonthWheelAdapter extends AbstractWheelTextAdapter {
        List<String> labels;

        protected MonthWheelAdapter(Context context, List<String> items, int i1, int i2, int i3) {
            super(context, R.layout.item_birth_year, 0, i1, i2, i3);
            labels = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView tempTextTextView = (TextView) view.findViewById(R.id.tempValue);
            int currencyPrice;
            // The total is the unit price times the entry's month count, using the same offsets as
            // the labels. With price 19 and more than three months, index 0 is 3 months at ¥57;
            // otherwise index 0 is 1 month at ¥19.
            if (monthCount > 3) {
                currencyPrice = (price * (index + 3));
            } else {
                currencyPrice = (price * (index + 1));
            }
            tempTextTextView.setText(Html.fromHtml(labels.get(index) + "  <font color='#F5455F'>¥" + currencyPrice + "</font>"));
            return view;
        }

        @Override
        public int getItemsCount() {
            return labels.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Returns an empty string when there are no labels instead of reading from the empty
            // list.
            if (labels.size() > 0) {
                return labels.get(index) + "";
            }
            return "";
        }
    }
}
