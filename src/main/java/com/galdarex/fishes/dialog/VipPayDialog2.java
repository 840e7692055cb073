/*
 * Shows a full-screen VIP offer. The VIP image opens the charge screen and closes the dialog,
 * while the close icon and the make image only close it.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;

public class VipPayDialog2 extends Dialog implements View.OnClickListener {
    Context context;
    ImageView vipButton;
    ImageView closeButton;
    View makeButton;

    public VipPayDialog2(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.m_vip_iv) {
            // The cast requires the dialog to have been built with an Activity context. The 0 is
            // passed to openChargeActivity unchanged.
            CommonUtils.openChargeActivity((Activity) context, 0);
            dismiss();
        } else if (id == R.id.m_close_iv || id == R.id.m_make_iv) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_vip2);
        Window mWindow = getWindow();
        // MATCH_PARENT in both directions makes the window fill the screen. The FrameLayout params
        // only hold these two sizes for setLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setLayout(lp.width, lp.height);
        vipButton = findViewById(R.id.m_vip_iv);
        closeButton = findViewById(R.id.m_close_iv);
        makeButton = findViewById(R.id.m_make_iv);
        vipButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        makeButton.setOnClickListener(this);
    }
}
