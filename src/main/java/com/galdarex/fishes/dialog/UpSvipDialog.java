/*
 * Shows the user's VIP and SVIP figures read from UserSettings, together with the month count for
 * an SVIP upgrade and the formula that produced it. Only the close view has a click handler.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.UserSettings;

public class UpSvipDialog extends Dialog implements View.OnClickListener{
    Context context;
    View rootView;
    TextView vipDaysText;
    TextView vipTimeText;
    TextView svipDaysText;
    TextView upMonthText;
    TextView methodText;

    ImageView iconImage;
    View closeView;

    public UpSvipDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_close_iv :
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_up_svip);
        vipDaysText = findViewById(R.id.m_vip_days_tv);
        vipTimeText = findViewById(R.id.m_viptime_tv);
        svipDaysText = findViewById(R.id.m_svip_days_tv);
        upMonthText = findViewById(R.id.m_up_month_tv);
        methodText = findViewById(R.id.m_method_tv);
         closeView = findViewById(R.id.m_close_iv);
         closeView.setOnClickListener(this);

        // All four values are displayed as stored, while vipDays and svipDays must also be integer
        // text, because the month formula parses them.
        String vipDays = UserSettings.getInstance().getVipDays();
        String vipTime = UserSettings.getInstance().getVipEndTime();
        String svipDays = UserSettings.getInstance().getSVipDays();
        String upMonth = UserSettings.getInstance().getUpSVipMonth();
        vipDaysText.setText(vipDays);
        vipTimeText.setText("有效期："+vipTime);
        svipDaysText.setText(svipDays);
        upMonthText.setText(upMonth);
        // Integer division drops the remainder: vipDays 60 and svipDays 3 give (60+5-3)/31 = 62/31
        // = 2 months. The same numbers are echoed in the label as "(60+5-3)/31=2个月".
        int up = (Integer.parseInt(vipDays) + 5 - Integer.parseInt(svipDays))/31;
        methodText.setText("("+vipDays+"+5-"+svipDays+")/31="+up+"个月");
    }
}
