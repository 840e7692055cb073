/*
 * Shows a full-width, centred VIP prompt with a close icon, a pay button that opens the charge
 * screen, and an optional secondary button. That button's label and click handler come from
 * setInfoWithListener. The setInfo methods only store values, so one of them must be called before
 * the first show for onCreate to see them.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;

public class VipTipDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView closeView;

    TextView payView;
    TextView noPayView;
    private View.OnClickListener noPayListener;
    LinearLayout rootLayout;
    String title;
    String message;
    String content;
    String noPayText;
    int tipType;

    public VipTipDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setInfo(String price, String content, String tip, int payType) {
        this.title = price;
        this.content = content;
        this.message = tip;
        this.tipType = payType;
    }


    public void setInfoSimple(String price, String content, int payType) {
        this.title = price;
        this.content = content;
        this.tipType = payType;
    }

    /**
     * The only setter that supplies noPayText and a listener; when only the other two are used,
     * noPayText stays null and the secondary button is hidden.
     */
    public void setInfoWithListener(String title, String content, String tip,String noPayText, View.OnClickListener listener, int payType) {
        this.title=title;
        this.content = content;
        this.message = tip;
        this.noPayText=noPayText;
        this.noPayListener=listener;
        this.tipType = payType;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_pay_tv:
                // As in the pay dialog, the context must be an Activity or this cast fails.
                CommonUtils.openChargeActivity((Activity) context, 0);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_tip3);
        Window window = getWindow();
        // getWindow can return null, so the layout, animation and gravity are applied only when a
        // window exists.
        if (window != null){
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.IOSAnimStyle);
            window.setGravity(Gravity.CENTER);
        }
        closeView = (ImageView) findViewById(R.id.m_close_iv);
        noPayView= (TextView) findViewById(R.id.no_pay_tv);
        payView = (TextView) findViewById(R.id.m_pay_tv);
        rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);


        // The lookup returns null if the layout has no such id, hence the check. An empty or null
        // label hides the button, and a label without a listener shows it with no click action.
        // Clicks on it never dismiss the dialog unless the supplied listener does.
        if (noPayView!=null){
            if (TextUtils.isEmpty(noPayText)){
                noPayView.setVisibility(View.GONE);
            }else {
                noPayView.setText(noPayText);
                if (noPayListener!=null){
                    noPayView.setOnClickListener(noPayListener);
                }
            }
        }
        // set click listener
        closeView.setOnClickListener(this);
        payView.setOnClickListener(this);
    }
}
