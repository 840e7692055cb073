/*
 * Asks the user to spend coins, either for an operation or to remove ads, and offers three ways
 * on: the charge screen, the task center, or closing. The caller sets cost, mode and listener
 * before showing, because onCreate reads them once to build the tip text and later setter calls do
 * not change it. Each button first notifies the listener, then acts and dismisses.
 */
package com.galdarex.fishes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.ui.usercenter.TaskCenterActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.util.DisplayHelper;

public class CoinChargeDialog extends Dialog implements View.OnClickListener {
    public static int MODE_REMOVE_AD = 1;
    public static int MODE_COIN_CHARGE = 0;
    Context context;
    ImageView closeView;
    TextView tipView, payView, coinView;
    /**
     * mode defaults to 0, which equals MODE_COIN_CHARGE.
     */
    int coinCost, mode;
    TrackInfo coinAccount;
    ChargeListener chargeListener;

    public CoinChargeDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setCoinCost(int coinCost) {
        this.coinCost = coinCost;
    }

    public void setCoinAccount(TrackInfo coinAccount) {
        this.coinAccount = coinAccount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setChargeListener(ChargeListener chargeListener) {
        this.chargeListener = chargeListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_pay_tv:
                if (chargeListener != null) {
                    chargeListener.onAction();
                }
                // The context is cast to Activity here, so this path needs the dialog to have been
                // built with an Activity.
                CommonUtils.openChargeActivity((Activity) context, 0);
                dismiss();
                break;
            case R.id.m_close_iv:
                if (chargeListener != null) {
                    chargeListener.onAction();
                }
                dismiss();
                break;
            case R.id.m_coin_tv:
                if (chargeListener != null) {
                    chargeListener.onAction();
                }
                Intent intent = new Intent();
                intent.setClass(context, TaskCenterActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge_coin);
        // Width is the screen width less 80dp, and the height wraps the content. For example, on a
        // 1080px screen at density 3 the width is 1080 - 240 = 840px.
        getWindow().setLayout(DisplayHelper.getScreenWidth(context) - DimensionUtils.dp2px(80.0F), WindowManager.LayoutParams.WRAP_CONTENT);
        closeView = findViewById(R.id.m_close_iv);
        tipView = findViewById(R.id.m_tip_tv);
        payView = findViewById(R.id.m_pay_tv);
        coinView = findViewById(R.id.m_coin_tv);

        // Any mode other than MODE_COIN_CHARGE, not only MODE_REMOVE_AD, shows the ad-removal
        // text. The coin branch reads the balance from CoinHelper at creation time, so the shown
        // balance does not update while the dialog stays open.
        if (mode == MODE_COIN_CHARGE) {
            tipView.setText(Html.fromHtml("本次操作需要<font color='#F5455F'><big>" + coinCost + "</big></font>金币<br>当前账户余额" + CoinHelper.getInstance(context).getCoins() + "金币，可购买金币或开通VIP会员，享VIP会员特权，不限次免费合成"));
        } else {
            tipView.setText("去除广告需要" + coinCost + "金币，付费后可删除所有广告");
        }
        closeView.setOnClickListener(this);
        payView.setOnClickListener(this);
        coinView.setOnClickListener(this);
    }

    public interface ChargeListener {
        void onAction();
    }
}
