/*
 * Offers a VIP upgrade for a voice feature with three choices: open the charge screen, go to
 * AnchorActivity, or just close. Each choice dismisses the dialog after acting.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.tts.AnchorActivity;

public class MemberVoiceDialog extends Dialog implements View.OnClickListener {
    View closeView, vipView, cancelView;
    Context context;

    public MemberVoiceDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_vip_iv:
                // The context is cast to Activity here, so this path needs the dialog to have been
                // built with an Activity.
                CommonUtils.openChargeActivity((Activity) context, 0);
                dismiss();
                break;
            case R.id.m_close_iv:
                dismiss();
                break;
            // This view starts AnchorActivity from the dialog's context before dismissing.
            case R.id.m_cancle_iv:

                Intent intent = new Intent(context, AnchorActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_voice);
        // Stretches the dialog to the full window width, with the height wrapping the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        vipView = findViewById(R.id.m_vip_iv);
        closeView = findViewById(R.id.m_close_iv);
        cancelView = findViewById(R.id.m_cancle_iv);
        vipView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
