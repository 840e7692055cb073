/*
 * Shows the payment screen for a dubbing order: the launching intent supplies a "type" string and
 * a RealInfo, and refreshPriceView works out the prices, shows them and writes paid, fee and
 * status back into that RealInfo. Tapping pay hands the same RealInfo to the WeChat or Alipay
 * helper, chosen by payChannel, once the user is logged in. The activity registers with RxBus in
 * initView and unregisters in onDestroy. In between, a "refresh" event tagged "pay_real_success"
 * opens OrderActivity and closes this screen.
 */
package com.galdarex.fishes.ui.real;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.AlipayPayHelper;
import com.galdarex.fishes.api.account.WxPayHelper;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.ui.main.BaseActivity;
import text.util.chars.StringUtil;

/**
 * 真人配音支付页面
 */
public class RealPayActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout rootLayout;
    RelativeLayout titleLayout;
    ImageView backIv;
    TextView titleTv;
    TextView sizeTv;
    LinearLayout musicLayout;
    TextView musicTv;
    LinearLayout videoLayout;
    TextView videoPriceTv;
    LinearLayout auditionLayout;
    TextView auditionPriceTv;
    LinearLayout txtLayout;
    TextView txtPriceTv;
    LinearLayout couponLayout;
    TextView couponTv;
    LinearLayout totalLayout;
    TextView totalPriceTv;

    LinearLayout wechatLayout;
    ImageView chooseWxIv;
    LinearLayout alipayLayout;
    ImageView chooseAliIv;
    TextView payTv;
    View couponLine;

    /**
     * Selected payment channel: 1 means the WeChat helper and 2 the Alipay helper; it starts at 1,
     * so WeChat is used unless the Alipay row is tapped.
     */
    int payChannel = 1;
    String payType;
    RealInfo realInfo;
    /**
     * The five amounts below are whole numbers shown with a "元" suffix; refreshPriceView sets all
     * of them.
     */
    int totalFee;//总金额
    int price;//文本价格
    int couponAmount;//优惠券
    int videoPrice;//加视频价格
    int payAmount;//实际支付

    @Override
    protected void initView() {
        // Registration must happen before any payment starts so that onRefresh can receive the
        // success event; onDestroy undoes it.
        RxBus.get().register(this);
        // Both extras are required: refreshPriceView dereferences payType and realInfo without
        // null checks, so a missing extra throws.
        payType = getIntent().getStringExtra("type");
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        rootLayout=findViewById(R.id.m_root_ll);
        titleLayout = findViewById(R.id.title_layout);
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        sizeTv = findViewById(R.id.m_size_tv);
        musicLayout = findViewById(R.id.m_music_ll);
        musicTv = findViewById(R.id.m_music_tv);
        videoLayout = findViewById(R.id.m_video_ll);
        videoPriceTv = findViewById(R.id.m_video_price_tv);
        auditionLayout = findViewById(R.id.m_audition_ll);
        auditionPriceTv = findViewById(R.id.m_audition_price_tv);
        txtLayout = findViewById(R.id.m_txt_ll);
        txtPriceTv = findViewById(R.id.m_txt_price_tv);
        couponLayout = findViewById(R.id.m_coupon_ll);
        couponTv = findViewById(R.id.m_coupon_tv);
        couponLine=findViewById(R.id.coupon_line);
        totalLayout = findViewById(R.id.m_total_ll);
        totalPriceTv = findViewById(R.id.m_total_price_tv);
        wechatLayout = findViewById(R.id.m_wechat_ll);
        chooseWxIv = findViewById(R.id.m_choose_wx_iv);
        alipayLayout = findViewById(R.id.m_alipay_ll);
        chooseAliIv = findViewById(R.id.m_choose_ali_iv);
        payTv = findViewById(R.id.m_pay_tv);
        payTv.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        backIv.setOnClickListener(this);
        // Must run after every findViewById above, because it writes into these views immediately.
        refreshPriceView();
    }

    private void refreshPriceView() {
        titleTv.setText("支付");
        CommonUtils.setStatusBarPadding(this, rootLayout);
        sizeTv.setText(realInfo.textlength);
        // The anchor price is always reloaded from RealAnchorManager by anchorid, overwriting what
        // the intent carried; the lookup result is used without a null check.
        realInfo.anchorprice = RealAnchorManager.instance().getAnchorById(realInfo.anchorid).getAnchor().getPrice();
        price = CommonUtils.calculatePrice(realInfo.anchorprice, realInfo.textlength);
        // Attaching a video adds a flat 100 whenever videourl is non-empty.
        videoPrice = StringUtil.isEmptyText(realInfo.videourl) ? 0 : 100;
        // giftcard must be empty or an integer string; any other text makes parseInt throw
        // NumberFormatException.
        couponAmount = StringUtil.isEmptyText(realInfo.giftcard) ? 0 : Integer.parseInt(realInfo.giftcard);
        // The fee starts with a fixed 10 on top, e.g. price 50 and no video gives totalFee 60.
        totalFee = price + videoPrice + 10;
        // The "pay" branch shows the full breakdown; any other type skips the price rows and only
        // fills in the order fields.
        if (payType.equals("pay")) {
            musicLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            auditionLayout.setVisibility(View.GONE);
            txtLayout.setVisibility(View.VISIBLE);
            totalLayout.setVisibility(View.VISIBLE);
            videoPriceTv.setText(videoPrice + "元");
            txtPriceTv.setText(price + "元");
            if (StringUtil.isEmptyText(realInfo.giftcard)) {
                couponLayout.setVisibility(View.GONE);
                couponLine.setVisibility(View.GONE);
                couponAmount = 0;
                couponTv.setText("0元");
            } else {
                // Recomputed exactly as above; a giftcard of "0" keeps the row hidden but still
                // sets its text to "-0元".
                couponAmount = Integer.parseInt(realInfo.giftcard);
                if (couponAmount == 0) {
                    couponLayout.setVisibility(View.GONE);
                    couponLine.setVisibility(View.GONE);
                }else{
                    couponLayout.setVisibility(View.VISIBLE);
                    couponLine.setVisibility(View.VISIBLE);
                }
                couponTv.setText("-"+realInfo.giftcard + "元");
            }
            // Both branches give the same payable amount and differ only in the recorded fee: with
            // totalFee 60 and coupon 20, isaudition "0" gives fee 50 and paid 30, otherwise fee 60
            // and paid 60 - 20 - 10 = 30.
            if (realInfo.isaudition.equals("0")) {
                totalFee -= 10;
                payAmount = totalFee - couponAmount;
            } else {
                payAmount = totalFee - couponAmount - 10;
            }
            totalPriceTv.setText(payAmount + "元");
            // These string fields travel inside realInfo to the payment helpers when pay is
            // tapped.
            realInfo.paid = payAmount + "";
            realInfo.fee = totalFee + "";
            realInfo.status = "3";
        } else {
            // Outside "pay" mode the charge is fixed at 10, the order is marked status "1" with
            // isaudition "1", and fee still records the full totalFee.
            realInfo.paid = "10";
            realInfo.fee = totalFee + "";
            realInfo.status = "1";
            realInfo.isaudition = "1";
            // An empty background music name is replaced with "无" both in realInfo and on screen.
            if (StringUtil.isEmptyText(realInfo.bgmname)) realInfo.bgmname = "无";
            musicTv.setText(realInfo.bgmname);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_wechat_ll:
                payChannel = 1;
                chooseWxIv.setImageResource(R.mipmap.icon_choice_pay);
                chooseAliIv.setImageResource(R.mipmap.icon_unchice_pay);
                break;
            case R.id.m_alipay_ll:
                payChannel = 2;
                chooseWxIv.setImageResource(R.mipmap.icon_unchice_pay);
                chooseAliIv.setImageResource(R.mipmap.icon_choice_pay);
                break;
            case R.id.m_pay_tv:
                // When autoGuestLogin returns true the click stops here; otherwise the normal
                // login check follows.
                if (GuestLoginManager.getInstance().autoGuestLogin(this)) return;
                if (AccountSession.getInstance().isLoggedIn()) {
                    if (payChannel == 1) {
                        // The helpers receive realInfo as filled by refreshPriceView, together
                        // with the constant 3 and this activity.
                        WxPayHelper.getInstance(this).startRealPay(realInfo, 3, this);
                    } else {
                        AlipayPayHelper.getInstance(this).payRealInfo(realInfo, 3, this);
                    }
                } else {
                    // When not logged in a confirm dialog is shown: confirm sends the user to
                    // login, cancel just dismisses it.
                    final AskDialog dialog = new AskDialog(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(RealPayActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_pay;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Delivered on the main thread, so it may start activities directly; tags other than
     * "pay_real_success" are ignored.
     */
    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage message) {
        if (message.tag.equals("pay_real_success")) {
            startActivity(new Intent(this, OrderActivity.class));
            finish();
        }
    }
}
