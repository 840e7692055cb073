/*
 * Promotes membership in a small dialog. onCreate sizes the window, builds the welcome title and
 * sends clicks on the close and pay views to onClick. onClick either closes the dialog, or opens
 * the charge screen and then closes.
 */
package com.galdarex.fishes.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.DisplayHelper;

public class JoinVipDialog extends Dialog implements View.OnClickListener {


    Context context;

    TextView titleView;
    ImageView closeView;
    TextView payView;
    int mode;

    public JoinVipDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_pay_tv:
                // The context given to the constructor must be an Activity, or this cast throws
                // ClassCastException. The 0 is passed to openChargeActivity unchanged.
                CommonUtils.openChargeActivity((Activity) context, 0);
                dismiss();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_join_vip);

        Window window = getWindow();
        // The screen width less 80dp leaves a fixed side margin, while the height wraps the
        // content.
        window.setLayout(DisplayHelper.getScreenWidth(context) - DimensionUtils.dp2px(80), ViewGroup.LayoutParams.WRAP_CONTENT);

        titleView = findViewById(R.id.m_title_tv);
        closeView = findViewById(R.id.m_close_iv);
        payView = findViewById(R.id.m_pay_tv);

        // Three string resources are joined with no separator, so any spacing between them must
        // live in the resources themselves.
        titleView.setText(context.getString(R.string.欢迎加入) +
                context.getString(R.string.app_name) + context.getString(R.string.会员));

        closeView.setOnClickListener(this);
        payView.setOnClickListener(this);


    }
}
