/*
 * Shows a coupon offer. Tapping the coupon area stamps the coupon with a claim window, saves it
 * encrypted to the coupon data file and, one second later, posts a "refresh" event tagged "coupon"
 * and closes the dialog. The coupon must be passed to setCoupon before the dialog is created,
 * because onCreate fills in the description and price only when a coupon is present. The close
 * icon simply dismisses the dialog.
 */
package com.galdarex.fishes.dialog;

import com.google.gson.Gson;



import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.AppConfigLoader;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DesCipher;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CouponInfos;
import com.galdarex.fishes.business.rxbus.TagMessage;

import java.util.List;

public class CouponDialog extends Dialog implements View.OnClickListener {
    CouponInfos coupon;
    FrameLayout couponLayout;
    ImageView closeButton;
    TextView tipText;
    TextView discountText;
    Context context;

    public CouponDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context=context;
    }

    /**
     * Handles message code 2000 from onClick, so the refresh event and the dismissal come one
     * second after the file write.
     */
    Handler refreshHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==2000){
                RxBus.get().post("refresh",new TagMessage("coupon"));
                dismiss();
            }
            return false;
        }
    });
     private void loadCoupons(){
        new AppConfigLoader(context).fetchConfig(new ResultCallback() {
            @Override
            public void onSuccess(String str) {
                CouponInfos shareResult = new Gson() .fromJson(str, CouponInfos.class);
                List<CouponInfos>coupons = shareResult.coupo;
                if(coupons==null||coupons.size()<=0){
                   dismiss();
                }
            }

            @Override
            public void onFailed(String msg) {

            }

            @Override
            public void onFailed(String errCode, String errMessage) {
                CallbackDispatcher.notifyFailed(this, errCode, errMessage);
            }
        });
    }
    public void setCoupon(CouponInfos coupon) {
        this.coupon = coupon;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_coupon_fl:
                // Without a coupon, taps on the coupon area do nothing.
                if(coupon!=null){
                   String couponDataPath = PathConfig.couponDataPath();
                    // Times here are Unix seconds: the claim window starts now and would end three
                    // days (259200 s) later.
                    coupon.start_time=""+System.currentTimeMillis()/1000;
                    long endTime=Long.parseLong(coupon.start_time)+3*24*60*60;
                    coupon.end_time=""+endTime;
                    // coupon.endtime is read as yyyy-MM-dd HH:mm:ss; if the converted value is not
                    // numeric, Long.parseLong throws and nothing is saved.
                    long expireTime = Long.parseLong(CommonUtils.dateStringToTimestamp(coupon.endtime, "yyyy-MM-dd HH:mm:ss"));
                    // end_time becomes the earlier of now plus three days and the coupon's own
                    // endtime. For example, a now of 1000000 gives 1259200; an endtime of 1100000
                    // is earlier, so end_time becomes 1100000.
                    if(expireTime-endTime>0){
                        coupon.end_time=""+endTime;
                    }else {
                        coupon.end_time=""+expireTime;
                    }
                    // The whole coupon, including the new start_time and end_time, is serialised
                    // to JSON and encrypted before it is written.
                    FileUtil.writeTextToFile(couponDataPath, DesCipher.encryptMy(new Gson() .toJson(coupon), "andpyy_coupon"), false);
                    refreshHandler.sendEmptyMessageDelayed(2000,1000);
                }
                break;
            case R.id.m_close_iv:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        couponLayout=findViewById(R.id.m_coupon_fl);
        closeButton=findViewById(R.id.m_close_iv);
        tipText=findViewById(R.id.m_tip_tv);
        discountText=findViewById(R.id.m_discount_tv);

        couponLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // When no coupon was set, the views keep their layout defaults; the price is shown with at
        // most two decimals.
        if (coupon!=null){
            tipText.setText(coupon.desc);
            discountText.setText(""+ CommonUtils.formatDecimal("#.##",coupon.price));
        }
    }
}
