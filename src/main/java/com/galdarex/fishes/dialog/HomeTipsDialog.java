/*
 * Shows a simple tips dialog in the shared dialog style, inflating its layout in onCreate; tapping
 * the confirm view dismisses it.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.my.widget.GradientView;
import com.galdarex.fishes.R;

public class HomeTipsDialog extends Dialog implements View.OnClickListener {

    TextView tipText;
    Context context;
    GradientView sureButton;

    public HomeTipsDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_sure_tv) {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after setContentView, so the fields stay null until the dialog
        // is first created.
        setContentView(R.layout.dialog_home_tips);
        tipText = findViewById(R.id.m_tip_tv);
        sureButton = findViewById(R.id.m_sure_tv);
        sureButton.setOnClickListener(this);
    }

}
