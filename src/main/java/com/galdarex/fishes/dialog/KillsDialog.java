/*
 * Shows a fixed-content dialog that closes when its cancel view is tapped.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.DisplayHelper;

public class KillsDialog extends Dialog implements View.OnClickListener {
    TextView cancelView;
    Context context;

    public KillsDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only cancelView is registered, so every click that reaches here closes the dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_kills);
        // The width is the screen width less 80 converted with spToPx, so it follows the font
        // scale as well as the density. -2 is WRAP_CONTENT for the height.
        getWindow().setLayout(DisplayHelper.getScreenWidth(context) - DisplayUtil.spToPx(80.0F, context), -2);
        cancelView = findViewById(R.id.m_cancle_tv);
        cancelView.setOnClickListener(this);
    }
}
