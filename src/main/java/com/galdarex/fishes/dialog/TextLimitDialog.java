/*
 * Offers a choice when text exceeds a length limit: a trial button that calls the DoneCallback, a
 * pay button that opens the charge screen, and a close image. setText must be called before the
 * dialog is created, because onCreate reads the text length to label the trial button.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.R;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DisplayHelper;

public class TextLimitDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView closeImage;
    LinearLayout rootLayout;
    TextView tryButton;
    TextView payButton;

    String text;
    DoneCallback listener;

    public TextLimitDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_limit);
        // The width is the screen width minus 80 converted with the dip helper, and the height
        // wraps the content.
        getWindow().setLayout(DisplayHelper.getScreenWidth(context)- DisplayUtil.dipToPx(context, 80), LinearLayout.LayoutParams.WRAP_CONTENT);

        closeImage = findViewById(R.id.m_close_iv);
        tryButton = findViewById(R.id.m_try_tv);
        payButton = findViewById(R.id.m_pay_tv);
        rootLayout = findViewById(R.id.m_root_ll);
        // The limit comes from RemoteConfig. With a limit of 300 and 500 characters of text the
        // button reads 试听300字, while text at or under the limit gets 去试听.
        int textLimit = RemoteConfig.getInstance().getSvipTextLimit();
        if (text.length()>textLimit)
            tryButton.setText("试听"+textLimit+"字");
        else
            tryButton.setText("去试听");

        closeImage.setOnClickListener(this);
        payButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);

    }

    public void setText(String text){
        this.text = text;
    }

    public void setListener(DoneCallback listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.m_close_iv:
                this.dismiss();
                break;
            case R.id.m_pay_tv:
                // The context is cast to Activity, so the dialog must be built with an Activity.
                CommonUtils.openChargeActivity((Activity) context, 0);
                this.dismiss();
                break;
            case R.id.m_try_tv:
                // A listener must have been set before this button is tapped.
                listener.onDone();
                this.dismiss();
                break;
        }

    }
}
