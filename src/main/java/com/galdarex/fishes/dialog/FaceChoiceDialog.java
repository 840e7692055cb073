/*
 * Choice dialog with three options and a cancel control. Each option reports a fixed index, 0, 1
 * or 2, to the callback given through setCallback. Choosing an option does not dismiss the dialog;
 * only cancel does. onCreate lays the dialog out at full width and binds all four controls to this
 * listener.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;

public class FaceChoiceDialog extends Dialog implements View.OnClickListener {

    TextView thirdButton, sixButton, nineButton, cancelButton;
    IndexCallback callback;
    Context context;

    public FaceChoiceDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setCallback(IndexCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View currentView) {

        // The callback is used without a null check, so setCallback must be called before any
        // option is tapped. Cancel works without it.
        switch (currentView.getId()) {
            case R.id.m_cancle_tv:
                FaceChoiceDialog.this.dismiss();
                break;
            case R.id.m_third_tv:
                callback.onIndex(0);
                break;
            case R.id.m_six_tv:
                callback.onIndex(1);
                break;
            case R.id.m_nine_tv:
                callback.onIndex(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_third_face);

        // Full width with wrapped height is applied after setContentView, so the layout spans the
        // screen horizontally.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thirdButton = (TextView) findViewById(R.id.m_third_tv);
        sixButton = (TextView) findViewById(R.id.m_six_tv);
        nineButton = (TextView) findViewById(R.id.m_nine_tv);
        cancelButton = (TextView) findViewById(R.id.m_cancle_tv);

        thirdButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
