/*
 * Shows a fixed-width VIP payment prompt whose title and tip text come from setData. The close
 * icon simply dismisses it, and the pay button opens the charge screen and then dismisses. setData
 * must be called before the dialog is first shown, because the texts are applied only in onCreate.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.DisplayHelper;

public class VipPayDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView closeView;

    TextView payView;
    TextView tipView;
    TextView titleView;
    TextView hintView;
    LinearLayout rootLayout;
    String title;
    String message;
    int payType;

    public VipPayDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * Only stores the texts for onCreate; calling it after the dialog has been created does not
     * update the views.
     */
    public void setData(String title, String tip, int payType) {
        this.title = title;
        this.message = tip;
        this.payType = payType;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_pay_tv:
                // The context is cast to Activity here, so the dialog must be built with an
                // Activity context for the pay button to work.
                CommonUtils.openChargeActivity((Activity) context, 0);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_vip);
        getWindow().setLayout(DisplayHelper.getScreenWidth(context) - DimensionUtils.dp2px(80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = (TextView) findViewById(R.id.m_title_tv);
        closeView = (ImageView) findViewById(R.id.m_close_iv);
        tipView = (TextView) findViewById(R.id.m_tip_tv);
        payView = (TextView) findViewById(R.id.m_pay_tv);
        rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);
        titleView.setText(title);
        tipView.setText(message);
        // set click listener
        closeView.setOnClickListener(this);
        payView.setOnClickListener(this);
    }
}
