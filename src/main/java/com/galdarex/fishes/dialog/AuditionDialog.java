/*
 * A modal dialog that asks whether to audition or to pay for a RealInfo item. Either button marks
 * the item, opens RealPayActivity with it, notifies the DoneCallback and closes the dialog.
 * setRealInfo and setListener must be called before a button is tapped, because onClick uses both
 * without null checks.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.ui.real.RealPayActivity;

public class AuditionDialog extends Dialog implements View.OnClickListener {
    TextView sureView;
    TextView cancelView;
    TextView titleView;
    Context context;
    DoneCallback listener;
    RealInfo realInfo;

    public AuditionDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setRealInfo(RealInfo info) {
        this.realInfo = info;
    }

    public void setListener(DoneCallback listener) {
        this.listener = listener;
    }

    /**
     * The two branches differ only in the isaudition flag and the type extra: the cancel button
     * sends "0" and "pay", and the sure button sends "1" and "audition". The flag is set on
     * realInfo before putExtra, so the activity receives the updated value. The callback runs
     * after the activity is started and before the dialog closes.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_cancle_tv:
                realInfo.isaudition = "0";
                intent.setClass(context, RealPayActivity.class);
                intent.putExtra("type", "pay");
                intent.putExtra("realInfo", realInfo);
                context.startActivity(intent);
                listener.onDone();
                dismiss();
                break;
            case R.id.m_sure_tv:
                realInfo.isaudition = "1";
                intent.setClass(context, RealPayActivity.class);
                intent.putExtra("type", "audition");
                intent.putExtra("realInfo", realInfo);
                context.startActivity(intent);
                listener.onDone();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_audition);
        // The width is the screen width minus the pixel value dp2px returns for 80dp. If that
        // value is 240, a 1080-pixel screen gives an 840-pixel dialog.
        getWindow().setLayout(DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(80), WindowManager.LayoutParams.WRAP_CONTENT);
        sureView = (TextView) findViewById(R.id.m_sure_tv);
        cancelView = (TextView) findViewById(R.id.m_cancle_tv);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
