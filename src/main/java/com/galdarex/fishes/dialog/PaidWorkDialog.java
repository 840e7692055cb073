/*
 * Tells the user that a work is unpaid and offers to buy it. When the user confirms with a
 * logged-in account, coins are paid for the work through CoinHelper. On success the work is marked
 * purchased and saved, the listener is notified and an event is reported. Without a login, the
 * dialog closes and opens a prompt that either opens the pay center with the work or sends the
 * user to log in. setWork and setWorkPosition should be called before show, because startPurchase
 * and the pay-center intent read them.
 */
package com.galdarex.fishes.dialog;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.my.widget.GradientView;
import com.galdarex.fishes.ActivityTracker;
import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.charge.cache.PayCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.exportshare.PayCenterActivity3;

public class PaidWorkDialog extends Dialog implements View.OnClickListener {
    OnPurchaseListener listener;
    Context context;
    TextView tipTextView;
    ImageView closeButton;
    GradientView sureView;
    LinearLayout rootLayout;
    String tipText;
    TrackInfo work;
    String workId;
    int workPosition;
    TextView descTextView;

    public PaidWorkDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setWork(TrackInfo work) {
        this.work = work;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setOnPurchaseListener(OnPurchaseListener listener) {
        this.listener = listener;
    }

    public void setWorkPosition(int position) {
        this.workPosition = position;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The root layout is registered as a click target in onCreate, so taps that reach it close
        // the dialog just as the close icon would.
        if (id == R.id.m_close_iv || id == R.id.m_root_ll) {
            dismiss();
        } else if (id == R.id.m_sure_tv) {
            if (AccountSession.getInstance().isLoggedIn()) {
                startPurchase();
            } else {
                // This dialog closes before the login prompt appears, so the two dialogs are not
                // shown stacked.
                dismiss();
                AskDialog askDialog = new AskDialog(context, context.getString(R.string.温馨提示), context.getString(R.string.购买VIP_请先登录), context.getString(R.string.login_btn), context.getString(R.string.cancel));
                askDialog.setListener(new AskDialog.AskDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Login state is checked again when the prompt is confirmed. A logged-in
                        // user goes straight to the pay center, with the work passed as the "data"
                        // extra.
                        if (AccountSession.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(context, PayCenterActivity3.class);
                            intent.putExtra("data", work);
                            context.startActivity(intent);
                        } else {
                            // goToLogin takes an Activity. When this dialog was built on a context
                            // that is not an Activity, the tracked current activity is used
                            // instead.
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        tipTextView = (TextView) findViewById(R.id.m_tip_tv);
        closeButton = (ImageView) findViewById(R.id.m_close_iv);
        sureView = (GradientView) findViewById(R.id.m_sure_tv);
        rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);
        tipText = context.getString(R.string.该作品未付费_付费后_);
        tipTextView.setText(tipText);
        rootLayout.setOnClickListener(this);
        sureView.setOnClickListener(this);
    }

    private void startPurchase() {
        // The display name is delAd when that value is non-null, has text and is not blank;
        // otherwise it falls back to mixFileName.
        String showName = work.delAd != null && StringUtil.hasText(work.delAd) && !StringUtil.isBlank(work.delAd) ? work.delAd : work.mixFileName;
        CoinHelper.getInstance(context).payCoins(work, workPosition, showName, CoinHelper.TYPE_1, new PayCallback() {
            @Override
            public void onPaySuccess() {
                // The flag is set on the shared TrackInfo before the database update, so the
                // stored record and the listener both see the work as purchased.
                work.isMp3Purchased = true;
                // 更新MP3作品到数据库里
                TTSDataManager.getInstance(context).updateRecordFields(work);
                if (listener != null) {
                    listener.onPurchased(work);
                }
                EventReporter.reportEventWithValue(PaidWorkDialog.this.context, "Export_MP3_File_Consume", " 主播:" + work.rawPcmFileName);
                dismiss();
            }

            @Override
            public void onPayStart() {
                // The dialog closes as soon as payment starts. The later dismiss in onPaySuccess
                // is then a no-op on an already dismissed Dialog.
                dismiss();
            }
        });
    }

    public interface OnPurchaseListener {
        void onPurchased(TrackInfo work);
    }
}
