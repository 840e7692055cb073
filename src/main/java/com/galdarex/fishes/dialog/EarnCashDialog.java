/*
 * Shows a promotional dialog with two images: tapping the close image dismisses it, and tapping
 * the other opens InviteToEarnCashActivity and then dismisses.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.usercenter.InviteToEarnCashActivity;

public class EarnCashDialog extends Dialog implements View.OnClickListener {
    Context context;

    ImageView vipImage;
    ImageView closeImage;

    public EarnCashDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_earn_cash);
        // The width is the screen width minus 40 converted with the sp helper, and the height
        // wraps the content.
        getWindow().setLayout(DisplayUtil.getScreenWidth(context)-DisplayUtil.spToPx(40, context), LinearLayout.LayoutParams.WRAP_CONTENT);
        vipImage = findViewById(R.id.m_vip_iv);
        closeImage = findViewById(R.id.m_close_iv);

        vipImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_vip_iv:
                // The activity is started from the dialog's context before dismissing. A
                // non-Activity context would need a new-task flag, which is not set here.
                Intent intent = new Intent(context, InviteToEarnCashActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }
}
