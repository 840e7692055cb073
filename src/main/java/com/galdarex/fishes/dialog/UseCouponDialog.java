/*
 * Presents a time-limited coupon offer for a VIP purchase. Callers pass the charge and coupon
 * data, VIP type, coupon index and listener through setters before show(), because onCreate reads
 * them only once to fill the countdown, the offer text and the discounted price. The pay-method
 * rows change payType, the check icon toggles agreement, and buying either confirms at once or
 * first asks for agreement through ShowVipXieyiDialog. Both closing and confirming save the coupon
 * encrypted, including the end_time computed in onCreate, to the coupon data path and announce it
 * over RxBus, but only when no file exists there yet.
 */
package com.galdarex.fishes.dialog;

import com.galdarex.fishes.util.DimensionUtils;
import text.util.chars.StringUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.LiliIlll.JsonFileUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.bl.bizinterface.model.CouponInfos;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.ui.usercenter.HelpActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DesCipher;
import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

public class UseCouponDialog extends Dialog implements View.OnClickListener {
    Context context;
    @BindView(R.id.m_coupon_time_tv)
    CountdownView mCouponTimeTv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_price_tv)
    TextView mPriceTv;
    @BindView(R.id.m_wechat_iv)
    ImageView mWechatIv;
    @BindView(R.id.m_alipay_iv)
    ImageView mAlipayIv;

    @BindView(R.id.m_buy_iv)
    ImageView mBuyIv;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    @BindView(R.id.m_xieyi_tv)
    TextView mXieyiTv;
    /**
     * Toggled by the check icon; buying while it is false first asks for agreement.
     */
    boolean couponChecked = false;
    /**
     * Starts at 2, the value the m_alipay_ll row sets, and is passed unchanged to the listener.
     */
    int payType = 2;
    /**
     * 0 selects the yearly or permanent wording in onCreate; any other value selects the SVIP
     * wording.
     */
    int vipType = 0;
    int couponIndex = 0;

    public UseCouponDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    ChargeInfo chargeInfo;
    CouponInfos couponInfos;

    /**
     * Receives the chosen pay type and the coupon index the caller set; it is called only from
     * confirm, right before the dialog is dismissed.
     */
    public interface OnCouponConfirmListener {
        void onCouponConfirmed(int payType, int couponIndex);
    }

    OnCouponConfirmListener listener;

    /**
     * Assigned at the end of onCreate; confirm uses it to test whether the coupon was already
     * saved.
     */
    File cacheFile;

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public void setListener(OnCouponConfirmListener listener) {
        this.listener = listener;
    }

    public void setCouponIndex(int couponIndex) {
        this.couponIndex = couponIndex;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }


    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setCouponInfos(CouponInfos couponInfos) {
        this.couponInfos = couponInfos;
    }

    @Override
    @OnClick({R.id.m_wechat_ll, R.id.m_alipay_ll, R.id.m_buy_iv, R.id.m_close_iv, R.id.m_choice_iv, R.id.m_xieyi_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_xieyi_tv:
                // Casts the context, so this dialog needs an Activity context for the agreement
                // page to open.
                HelpActivity.startWithTitle((Activity) context, "会员协议", "http://www.agreement.example/newapp/default/#/pages/agreement/agreement?app=示例应用&abb=样例&c=样例公司&type=py");
                break;
            case R.id.m_choice_iv:
                if (couponChecked) {
                    couponChecked = false;
                    mChoiceIv.setImageResource(R.mipmap.icon_coupon_unchoice);
                } else {
                    mChoiceIv.setImageResource(R.mipmap.icon_choice_red);
                    couponChecked = true;
                }
                break;
            case R.id.m_buy_iv:
                // With the box unchecked, the purchase goes ahead only if the agreement dialog
                // calls onDone, which checks the box and then confirms.
                if (!couponChecked) {
                    ShowVipXieyiDialog showVipXieyiDialog = new ShowVipXieyiDialog(context);
                    showVipXieyiDialog.setListener(new DoneCallback() {
                        @Override
                        public void onDone() {
                            mChoiceIv.setImageResource(R.mipmap.icon_choose);
                            couponChecked = true;
                            confirm();
                        }
                    });
                    showVipXieyiDialog.show();
                } else {
                    confirm();
                }
                break;
            case R.id.m_close_iv: {
                // Saves and announces the coupon only once: if the data file already exists,
                // closing just dismisses the dialog.
                File file = new File(PathConfig.couponDataPath());
                if (!file.exists()) {

                    String json = new Gson().toJson(couponInfos);
                    // The JSON is encrypted with DesCipher before writing, so this path never
                    // writes the plain coupon.
                    String enPassword = DesCipher.encryptMy(json, "<coupon-cipher-key>");
                    FileUtil.writeStringToFile(PathConfig.couponDataPath(), enPassword, false);
                    TagMessage tagMessage = new TagMessage("coupon_get");
                    tagMessage.setCouponInfos(couponInfos);
                    // Subscribers on the refresh tag receive the coupon inside the coupon_get
                    // message.
                    RxBus.get().post("refresh", tagMessage);
                }
                this.dismiss();
                break;
            }
            case R.id.m_wechat_ll:
                payType = 1;
                updatePayIcons();//显示支付图标
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                updatePayIcons();//显示支付图标
                break;
        }
    }

    /**
     * Repeats the save-and-announce step of the close path and skips it when the file exists, then
     * hands payType and couponIndex to the listener. The listener must have been set, because it
     * is called without a null check.
     */
    private void confirm() {
        if (!cacheFile.exists()) {
            String json = JsonFileUtils.toJson(couponInfos);
            String enPassword = DesCipher.encryptMy(json, "<coupon-cipher-key>");
            FileUtil.writeStringToFile(PathConfig.couponDataPath(), enPassword, false);
            TagMessage tagMessage = new TagMessage("coupon_get");
            tagMessage.setCouponInfos(couponInfos);
            RxBus.get().post("refresh", tagMessage);
        }
        listener.onCouponConfirmed(payType, couponIndex);
        this.dismiss();
    }

    /**
     * Exactly one of the two icons shows as chosen, and it is decided only by payType.
     */
    private void updatePayIcons() {
        mWechatIv.setImageResource(payType == 1 ? R.mipmap.icon_coupon_choice : R.mipmap.icon_coupon_unchoice);
        mAlipayIv.setImageResource(payType == 2 ? R.mipmap.icon_coupon_choice : R.mipmap.icon_coupon_unchoice);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_coupon);
        ButterKnife.bind(this);
        getWindow().setLayout(DisplayHelper.getScreenWidth(context) - DimensionUtils.dp2pxWithContext(80.0F, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back and outside taps can't dismiss the dialog; only close, confirm or the end of the
        // countdown do.
        this.setCancelable(false);
        // Without coupon data, the countdown, texts and price stay as the layout defines them.
        if (couponInfos != null) {
            //赋值
            if (StringUtil.isEmpty(couponInfos.end_time)) {//优惠券终点时间为空
                couponInfos.start_time = System.currentTimeMillis() / 1000 + "";//起始是起始时间
                // On a first showing the offer starts now and ends getCouponTime() seconds later,
                // capped by the coupon's own endtime. For example, a start of 1000 and a coupon
                // time of 3600 give 4600; an endtime of 5000 keeps 4600, while 4000 would replace
                // it.
                int timeCount = RemoteConfig.getInstance().getCouponTime();
                long endTime = Long.parseLong(couponInfos.start_time) + timeCount;
                couponInfos.end_time = endTime + "";
                //优惠券的截至时间和人为设置的时间比较
                long newEndTime = Long.parseLong(CommonUtils.dateStringToTimestamp(couponInfos.endtime, "yyyy-MM-dd HH:mm:ss"));
                if (newEndTime - endTime > 0) {//取较短的
                    couponInfos.end_time = endTime + "";
                } else {
                    couponInfos.end_time = newEndTime + "";
                }
            }
            // The total offer length in seconds picks the countdown fields. Under a day (e.g.
            // 7200) it shows hours, minutes and seconds, and a day or more adds days; the first
            // two branches set the same fields.
            long time = Long.parseLong(couponInfos.end_time) - Long.parseLong(couponInfos.start_time);
            DynamicConfig.Builder builder = new DynamicConfig.Builder();
            if (time < 3600) {//小于1小时
                builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
            } else if (time < 24 * 3600) {//小于一天(24小时)
                builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
            } else {
                builder.setShowDay(true).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
            }
            DynamicConfig config = builder.build();
            mCouponTimeTv.dynamicShow(config);
            long cursTimestamp = System.currentTimeMillis() / 1000;//当前时间戳
            long minusCount = Long.parseLong(couponInfos.end_time) - cursTimestamp;//剩余时间秒
            // The countdown runs from the seconds left until end_time, not from the total length,
            // converted to milliseconds; for example, an end of 4600 at a current time of 1600
            // starts it at 3,000,000 ms.
            mCouponTimeTv.start(minusCount * 1000);
            // When the countdown reaches zero the dialog closes without saving the coupon or
            // calling the listener.
            mCouponTimeTv.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    //倒计时结束了
                    UseCouponDialog.this.dismiss();

                }
            });

            if (vipType == 0) {//年
                // The quantity is parsed as an integer; 360 or more uses the 永久VIP仅需 wording, and
                // less uses 年VIP仅需.
                if (Integer.parseInt(chargeInfo.getQuantity()) >= 360) {
                    mNameTv.setText(context.getString(R.string.原价) + CommonUtils.formatDecimal("#.##", chargeInfo.promotionPrice) + context.getString(R.string._再降_) + CommonUtils.formatDecimal("#.##", couponInfos.price) + context.getString(R.string.永久VIP仅需));
                } else {
                    mNameTv.setText(context.getString(R.string.原价) + CommonUtils.formatDecimal("#.##", chargeInfo.promotionPrice) + context.getString(R.string._再降_) + CommonUtils.formatDecimal("#.##", couponInfos.price) + context.getString(R.string.年VIP仅需));
                }

            } else {//SVIP
                mNameTv.setText(context.getString(R.string.原价) + CommonUtils.formatDecimal("#.##", chargeInfo.promotionPrice) + context.getString(R.string._再降_) + CommonUtils.formatDecimal("#.##", couponInfos.price) + context.getString(R.string.SVIP年会员仅需));
            }
            // The shown price is promotionPrice minus the coupon price, both parsed as floats; for
            // example, 98 and 30 give 68.0 before it is formatted with #.##.
            String priceStr = "" + (Float.parseFloat(chargeInfo.promotionPrice) - Float.parseFloat(couponInfos.price));
            mPriceTv.setText("" + CommonUtils.formatDecimal("#.##", priceStr));
        }
        // Set after the coupon block so that it exists even without coupon data, as confirm
        // requires.
        cacheFile = new File(PathConfig.couponDataPath());
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_big);
        anim.start();
        mBuyIv.startAnimation(anim);
        // The title part of the agreement label is coloured through an HTML font tag.
        mXieyiTv.setText(Html.fromHtml("开通前请阅读<font color='#467EFF'>《会员协议》</font>"));
    }

}
