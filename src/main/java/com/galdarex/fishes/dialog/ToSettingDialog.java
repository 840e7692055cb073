/*
 * Shows a dialog with a close icon and a confirm button; confirm opens the app's settings through
 * CommonUtils, and either button reports an index to the callback and then dismisses the dialog.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;

public class ToSettingDialog extends Dialog {
    Context context;

    public ToSettingDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    /**
     * Must be set before the user taps either button, because both click paths call it without a
     * null check.
     */
    IndexCallback callback;

    public void setCallback(IndexCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_setting);
        // Binding after setContentView lets ButterKnife find both clickable views.
        ButterKnife.bind(this);

    }

    @OnClick({R.id.m_close_iv, R.id.m_sure_tv})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.m_sure_tv:
                CommonUtils.openAppSettings(context);
                // 1 reports confirm and 0 (below) reports close.
                callback.onIndex(1);
                this.dismiss();
                break;
            case R.id.m_close_iv:
                callback.onIndex(0);
                this.dismiss();
                break;
        }
    }
}
