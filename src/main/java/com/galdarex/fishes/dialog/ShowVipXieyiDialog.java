/*
 * A three-button dialog. Cancel dismisses it. The agreement text opens MemberServiceActivity while
 * the dialog stays open. Confirm calls the caller's DoneCallback and then dismisses.
 * ButterKnife.bind in onCreate attaches the click handling after the layout is set.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.ui.usercenter.MemberServiceActivity;

public class ShowVipXieyiDialog extends Dialog {
    int vipLevel;

    Context hostContext;

    public ShowVipXieyiDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.hostContext = context;
    }

    /**
     * This must be set before confirm is pressed, because onDone is called on it directly.
     */
    DoneCallback listener;

    public void setListener(DoneCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_xieyi);
        ButterKnife.bind(this);

    }

    @OnClick({R.id.m_cancle_iv, R.id.m_xieyi_tv, R.id.m_sure_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_cancle_iv:
                dismiss();
                break;
            case R.id.m_xieyi_tv:
                // The activity is started without dismissing, so the dialog is still showing when
                // the user comes back.
                hostContext.startActivity(new Intent(hostContext, MemberServiceActivity.class));
                break;
            case R.id.m_sure_tv:
                // The callback runs before dismiss, while the dialog is still showing.
                listener.onDone();
                dismiss();
                break;
        }
    }

}
