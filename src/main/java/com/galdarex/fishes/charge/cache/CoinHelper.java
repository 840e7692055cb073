/*
 * Spends the locally stored coin balance on a feature, or sends the user to a purchase screen when
 * the balance is too low. payCoins checks the balance held by KeychainManager. When it is enough,
 * payCoins stores the amount and callback in instance fields, asks RightsManager to consume the
 * coins, and posts a delayed message. The handler then lowers the local balance by the stored
 * amount and shows a success dialog on the current activity. A second later it dismisses the
 * dialog, calls onPaySuccess and refreshes rights. These fields belong to a singleton, so a second
 * payment made before the handler fires replaces the first one's amount and callback.
 */
package com.galdarex.fishes.charge.cache;

import app.prefs.ToastUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galdarex.fishes.ActivityTracker;
import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.api.session.KeychainManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.dialog.CoinChargeDialog;
import com.galdarex.fishes.ui.exportshare.PayCenterActivity3;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;

public class CoinHelper {
    public static String TYPE_1 = "1";
    public static String TYPE_2 = "2";
    public static String TYPE_3 = "3";
    public static String TYPE_4 = "4";
    public static String TYPE_5 = "5";
    public static String TYPE_6 = "6";

    /**
     * One shared instance; getInstance swaps in each caller's context, so the stored context
     * always belongs to whoever called last.
     */
    private static CoinHelper instance;
    private Context context;
    private PayCallback callback;
    /**
     * Amount the pending payment deducts; payCoins sets it and the handler reads it when its
     * message arrives.
     */
    private int coins; //消耗的妖币

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Uses the foreground activity rather than the stored context, because the dialog
            // needs an Activity window and later lines cast it to Activity.
            context = ActivityTracker.getInstance().getCurrentActivity();
            // The local balance drops only now, a second after consumeCoins was requested; e.g.
            // balance 50 and coins 20 leave 30 stored.
            KeychainManager.getInstance(context).setLocalCoinCount(KeychainManager.getInstance(context).getLocalCoinCount() - coins);
            final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle)
                    .setTitle(null)
                    .setMessage(context.getString(R.string.coin_cosume_success))
                    .setPositiveButton(null, null)
                    .show();
            // A second one-second wait, so onPaySuccess fires about two seconds after payCoins.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    // The dialog is dismissed only while the activity is still alive; the callback
                    // and rights refresh below run in either case.
                    if(((Activity)context).isFinishing() || ((Activity)context).isFinishing()){

                    }else {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                    callback.onPaySuccess();
                    RightsManager.getInstance(context).refreshRights("", null);
                }
            },1000);
        }
    };

    public CoinHelper(Context context) {
        this.context = context;
    }

    /**
     * Synchronized, so two threads cannot each create their own instance.
     */
    public static synchronized CoinHelper getInstance(Context context) {
        if(instance == null) {
            instance = new CoinHelper(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public int getCoins(){
        return KeychainManager.getInstance(context).getLocalCoinCount();
    }

    /**
     * Three outcomes. A short balance calls onPayStart and opens a purchase screen. Enough balance
     * but no network only shows a toast and calls no callback. Enough balance with a network
     * spends the coins. E.g. balance 10 and coins 30 gives -20, so the user is sent to recharge;
     * balance 30 and coins 30 gives 0, which is not below zero, so the payment goes ahead.
     */
    public void payCoins(final TrackInfo info, int coins, final String des, String type, final PayCallback callback){
        if(KeychainManager.getInstance(context).getLocalCoinCount() - coins < 0){
            //余额不足,去充值
            callback.onPayStart();
            Intent intent = new Intent();
            // For ad removal, or when no track is given, opens the pay center in remove-ad mode
            // along with the coin amount needed.
            if(des.equals("去除广告")){
                intent.setClass(context, PayCenterActivity3.class);
                intent.putExtra("type", CoinChargeDialog.MODE_REMOVE_AD);
                intent.putExtra("coins", coins);
                context.startActivity(intent);
            }else if(info == null){
                intent.setClass(context, PayCenterActivity3.class);
                intent.putExtra("type", CoinChargeDialog.MODE_REMOVE_AD);
                intent.putExtra("coins", coins);
                context.startActivity(intent);
            }else{
                // With a track, VIP users go to the pay center carrying the track; other users get
                // a tip dialog whose second button (index 1) opens the charge screen at tab 0.
                if(RemoteConfig.getInstance().isVip()){
                    intent.setClass(context, PayCenterActivity3.class);
                    intent.putExtra("data", info);
                    context.startActivity(intent);
                }else {
                    CommonUtils.showTipDialog(context, "开通VIP,即可使用此功能!", "取消", "去开通", new IndexCallback() {
                        @Override
                        public void onIndex(int index) {
                            if (index == 1) {
                                Intent intent = new Intent();
                                intent.setClass(context, ChargeActivity.class);
                                intent.putExtra("index", 0);
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }else {
            if(CommonUtils.isNetworkAvailable(context)){
                // Stored before consumeCoins so the delayed handler reads this call's callback and
                // amount.
                this.callback = callback;
                this.coins = coins;
                RightsManager.getInstance(context).consumeCoins(null, coins + "", des, type);
                // When coins is zero or negative, no message is posted, so onPaySuccess never
                // fires and the local balance is left unchanged.
                if(coins > 0){
                    //显示消耗成功对话框,延时一秒做下一步动作
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }else{
                ToastUtil.showToast(context, "无网络，请联网重试！");
            }
        }
    }
}
