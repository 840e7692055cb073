/*
 * Collects an improvement note for an audition request. Once non-empty text is entered, it
 * forwards the RealInfo from setRealInfo to RealPayActivity with type "audition". setRealInfo must
 * be called before confirm, because onClick changes realInfo and its note without a null check.
 */
package com.galdarex.fishes.dialog;

import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.ui.real.RealPayActivity;

public class TryDialog extends Dialog  implements View.OnClickListener{

    EditText inputEdit;
    TextView sureButton;
    ImageView closeButton;
    Context context;
    RealInfo realInfo;
    String feedback;
    public TryDialog(Context context) {
        super(context, R .style.DialogStyle);
        this.context=context;
    }

    public void setRealInfo(RealInfo realInfo) {
        this.realInfo = realInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_sure_tv:
                // Empty input only shows a toast and keeps the dialog open.
                feedback=inputEdit .getText() .toString();
                if(StringUtil.isEmpty(feedback)){
                    ToastUtil.show(context,"请输入改进意见");
                }else {
                    Intent intent = new Intent();
                    // The trade number is cleared and the status set to "1" on the same object
                    // that goes into the Intent, so the caller's RealInfo changes too.
                    realInfo.originTradeNo="";
                    realInfo.status="1";
                    String[] split = realInfo.note.split("\\|");
                    // A note with more than four pipe-separated parts gets the feedback after a
                    // semicolon; otherwise the feedback becomes a new pipe-separated part. For
                    // example, "a|b|c|d|e" becomes "a|b|c|d|e;x", and "a|b" becomes "a|b|需求：x".
                    if(split.length>4){
                        realInfo .note += ";"+feedback;
                    }else {
                        realInfo .note +="|需求："+feedback;
                    }
                    intent.setClass(context, RealPayActivity.class);
                    intent.putExtra("type", "audition");
                    intent.putExtra("realInfo",realInfo);
                    context.startActivity(intent);
                    dismiss();
                }


                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_try);
        // The dialog is as wide as the screen minus 40 dp and only as tall as its content.
        getWindow().setLayout(DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px( 40.0F),ViewGroup.LayoutParams.WRAP_CONTENT);
        closeButton = findViewById(R.id.m_close_iv);
        sureButton = findViewById(R.id.m_sure_tv);
        inputEdit = findViewById(R.id.m_input_et);
        sureButton .setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }
}
