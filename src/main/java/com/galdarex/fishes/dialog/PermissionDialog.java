/*
 * Shows a themed permission prompt whose cancel and confirm buttons report 0 or 1 to a
 * ResultListener and then dismiss the dialog. onCreate sets the layout before ButterKnife binds
 * clicks to onViewClicked, so the listener must be set before either button can be tapped.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarex.fishes.common.listener.ResultListener;
import com.galdarex.fishes.R;

public class PermissionDialog extends Dialog {

    Context context;

    /**
     * Must be set through setListener before a button is tapped, because onViewClicked calls it
     * with no null check.
     */
    ResultListener listener;
    public void setListener(ResultListener listener){
        this.listener=listener;
    }

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        this.context=context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // Binding has to follow setContentView, since the button ids are looked up in that layout.
        ButterKnife.bind(this);
    }
    @OnClick({R.id.m_cancle_tv, R.id.m_sure_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_cancle_tv:
                listener.onResult(0);
                dismiss();
                break;
            case R.id.m_sure_tv:
                listener.onResult(1);
                dismiss();
                break;
        }
    }
}
