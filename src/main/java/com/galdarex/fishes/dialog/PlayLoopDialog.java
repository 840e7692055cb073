/*
 * A prompt for unlocking a paid track with coins: onCreate shows the price, and the pay button
 * either spends coins through CoinHelper or, for a logged-out user, replaces this dialog with an
 * AskDialog that leads to login. setItem, setPrice and setListener must be called before the
 * dialog is shown or paid for, because onCreate reads the price and the code uses item and
 * listener without null checks. A successful payment marks the track as purchased, saves it and
 * hands it to PayListener.onPlay.
 */
package com.galdarex.fishes.dialog;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.ActivityTracker;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.charge.cache.PayCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;

public class PlayLoopDialog extends Dialog implements View.OnClickListener {

    TextView tipView;
    TextView cancelView;
    TextView payView;
    LinearLayout rootLayout;
    Context context;
    int price;
    TrackInfo item;
    PayListener listener;
    String fallbackText;

    public interface PayListener {
        void onPlay(TrackInfo item);
    }

    public void setItem(TrackInfo item) {
        this.item = item;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public PlayLoopDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }


    private void consumeByCoin() {
        // The payment description is delAd when it is non-null and passes both StringUtil checks;
        // otherwise it is the track's mixFileName.
        String text = item.delAd != null && StringUtil.hasText(item.delAd) && !StringUtil.isBlank(item.delAd) ? item.delAd : item.mixFileName;
        CoinHelper.getInstance(context).payCoins(item, price, text, CoinHelper.TYPE_1, new PayCallback() {
            @Override
            public void onPaySuccess() {
                // The flag is set before updateRecordFields, so the stored record shows the
                // purchase before the listener plays the track.
                item.isMp3Purchased = true;
                TTSDataManager.getInstance(context).updateRecordFields(item);
                listener.onPlay(item);
                // %d needs voicePerson to be an integral type; otherwise String.format throws.
                EventReporter.reportEventWithValue(context, "Export_MP3_File_Coin_Consume", String.format("%d", item.voicePerson));

                PlayLoopDialog.this.dismiss();
            }

            @Override
            public void onPayStart() {
                // The dialog closes as soon as payment starts, so onPaySuccess later calls dismiss
                // on a dialog that is already closed.
                PlayLoopDialog.this.dismiss();
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_close_iv:
            // The close icon, the cancel text and a tap on the root layout all just dismiss the
            // dialog.
            case R.id.m_cancle_tv:
            case R.id.m_root_ll:
                this.dismiss();
                break;

            case R.id.m_pay_tv:
                if (AccountSession.getInstance().isLoggedIn()) {
                    consumeByCoin();
                } else {
                    this.dismiss();
                    AskDialog askDialog = new AskDialog(context, context.getString(R.string.coin_not_enough), "请登陆后购买金币", "登陆", "取消");
                    askDialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onConfirm() {
                            // Login is checked again because the state may have changed while the
                            // AskDialog was open. A logged-in user goes to the charge screen and
                            // anyone else goes to login, using the currently tracked Activity when
                            // context is not an Activity.
                            if (AccountSession.getInstance().isLoggedIn()) {
                                CommonUtils.openChargeActivity((Activity) context, 0);
                            } else {
                                if (context instanceof Activity) {
                                    CommonUtils.goToLogin((Activity) context);
                                } else {
                                    CommonUtils.goToLogin(ActivityTracker.getInstance().getCurrentActivity());
                                }
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    askDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_play_loop);

        tipView = (TextView) findViewById(R.id.m_tip_tv);
        cancelView = (TextView) findViewById(R.id.m_cancle_tv);
        payView = (TextView) findViewById(R.id.m_pay_tv);
        rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);


        // The price is formatted into the tip string resource, so calling setPrice after the first
        // show does not update the text.
        String text = String.format(context.getString(R.string.该作品未付费_), price);
        tipView.setText(text);

        rootLayout.setOnClickListener(this);
        payView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }
}
