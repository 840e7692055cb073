/*
 * Dialog about a camera limit. Its close control dismisses it, and its confirm control opens the
 * charge screen through a shared utility without dismissing. onCreate sets the layout, fits the
 * window width and binds both controls to this click listener. A handler built with the dialog
 * turns messages with one code into toasts.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;
import app.prefs.ToastUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.R;

public class CameraLimitDialog extends Dialog implements View.OnClickListener {

    private static final int MSG_LOG = 4;
    private static final int DEFAULT_TWO = 2;
    private static int sCounter;
    Context hostContext;
    View closeView;
    TextView sureText;
    IndexCallback listener;
    private boolean loaded = false;
    /**
     * Handler() with no Looper binds to the thread that constructs the dialog, so its toasts run
     * on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        // Only MSG_LOG is acted on, and other codes are ignored. msg.obj goes through
        // String.valueOf, so a null obj shows the text "null".
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_LOG:
                    ToastUtil.showToast(hostContext, String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    public CameraLimitDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.hostContext = context;
    }

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View currentView) {

        int currentViewid = currentView.getId();
        if (currentViewid == R.id.m_close_iv) {
            dismiss();
        } else if (currentViewid == R.id.m_sure_tv) {

            // The host context is cast to Activity, so the dialog must be built with an Activity
            // or this throws ClassCastException. The dialog stays open after this call.
            CommonUtils.openChargeActivity((Activity) hostContext, 0);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_camera_limit);
        // Width is the screen width minus 80 sp in pixels, and height wraps the content. For
        // example, on a 1080 px screen where 80 sp maps to 240 px, the window is 840 px wide.
        getWindow().setLayout(DisplayHelper.getScreenWidth(hostContext) - DisplayUtil.spToPx(80.0F, hostContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        closeView = findViewById(R.id.m_close_iv);

        sureText = (TextView) findViewById(R.id.m_sure_tv);

        // Views are looked up only after setContentView, since findViewById before it would return
        // null and these listener calls would throw.
        closeView.setOnClickListener(this);
        sureText.setOnClickListener(this);

    }
}
