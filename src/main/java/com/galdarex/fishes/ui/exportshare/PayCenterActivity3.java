/*
 * Lets the user pick membership, WeChat or Alipay to pay for the item in the "data" extra, shows
 * the price as a tenth of its original price, and starts the chosen payment flow. Payment progress
 * arrives as RxBus "refresh" events: "pay_cash" stores the order string in payCash and the record,
 * and "pay_export_success" starts polling the order status through the handler. Polling reruns
 * requestPayStatus once a second until the server answers "2". It stops after six retries or when
 * a failure arrives. On success the record is marked purchased and saved, "export" and "export2"
 * refresh events are posted, and the screen closes. The "pay_cash" event has to arrive before
 * polling starts, because the status check sends payCash.
 */
package com.galdarex.fishes.ui.exportshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.account.AlipayPayHelper;
import com.galdarex.fishes.api.account.WxPayHelper;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.PayOrderChecker;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.ui.usercenter.CoinsActivity;

import audio.player.PcmPlayer;

/**
 * 支付中心
 */
public class PayCenterActivity3 extends BaseActivity {
    /**
     * VIP按钮点击
     */
    private static final int TYPE_VIP = 1;
    /**
     * 虚拟货币按钮点击
     */
    private static final int TYPE_COINS = 2;
    /**
     * 微信按钮点击
     */
    private static final int TYPE_WECHAT = 3;

    /**
     * 主动查询微信支付宝是否真的支付成功的消息
     */
    private static final int MSG_RETRY = 4;

    /**
     * VIP按钮
     */
    @BindView(R.id.m_choice_vip_iv)
    ImageView mChoiceVipIv;
    /**
     * 微信按钮
     */
    @BindView(R.id.m_choice_wx_iv)
    ImageView mChoiceWxIv;
    /**
     * 阿里按钮
     */
    @BindView(R.id.m_choice_ali_iv)
    ImageView mChoiceAliIv;
    /**
     * 支付按钮
     */
    @BindView(R.id.m_pay_tv)
    TextView mPayTv;

    /**
     * Current selection: TYPE_VIP, TYPE_WECHAT, or 4, which the Alipay row sets and the pay button
     * treats as Alipay.
     */
    int payType = TYPE_VIP;

    private int statusFlag;
    private TrackInfo orderData;
    private String cachedText = null;
    private boolean paying = false;

    /**
     * Order string taken from the "pay_cash" event and sent to PayOrderChecker on every status
     * check.
     */
    String payCash;
    /**
     * Amount shown and charged, derived in initView by integer division, e.g. an original price of
     * 125 gives 12.
     */
    int amount;
    int originalPrice;
    /**
     * Counts polling retries and is never reset, so the retry budget covers the whole life of this
     * screen.
     */
    int retryCount = 0;

    /**
     * 保存进数据库以应用的状态码
     */
    private static final int MSG_SUCCESS = 5;

    /**
     * Exactly one icon turns red for the three selectable types. A payType of TYPE_COINS would
     * leave all three unchosen.
     */
    private void updatePaySelection() {
        mChoiceVipIv.setImageResource(payType == TYPE_VIP ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        mChoiceWxIv.setImageResource(payType == TYPE_WECHAT ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        mChoiceAliIv.setImageResource(payType == 4 ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
    }

    private PcmPlayer pcmPlayer;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RETRY) {
                // Each MSG_RETRY below six runs one more check, so the server is queried at most
                // six times from here. The seventh MSG_RETRY closes the screen without marking the
                // purchase.
                if (retryCount < 6) {
                    retryCount++;
                    requestPayStatus();
                } else {
                    finish();
                }
            }
            if (msg.what == MSG_SUCCESS) {
                // Marks the purchase, saves the record, and tells export screens to refresh before
                // closing.
                PayCenterActivity3.this.orderData.isMp3Purchased = true;
                TTSDataManager.getInstance(PayCenterActivity3.this).updateRecordFields(PayCenterActivity3.this.orderData);
                RxBus.get().post("refresh", new TagMessage("export"));
                RxBus.get().post("refresh", new TagMessage("export2"));
                finish();
            }
        }
    };

    private void requestPayStatus() {
        // Only the exact result "2" counts as paid; any other result schedules another check in
        // 1000 ms. The one-argument failure does nothing, so polling stops there. The two-argument
        // failure forwards this callback object to CallbackDispatcher.
        new PayOrderChecker(this).checkPayOrder(payCash, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result.equals("2")) {
                    handler.sendEmptyMessage(MSG_SUCCESS);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_RETRY, 1000);
                }
            }

            @Override
            public void onFailed(String flag) {

            }

            @Override
            public void onFailed(String flag, String msg) {
                CallbackDispatcher.notifyFailed(this, flag, msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_center3;
    }

    @Override
    protected void initView() {
        RxBus.get().register(this);
        applyDefaultStatusBar();
        // The "data" extra must hold a TrackInfo; without it the next line throws.
        orderData = (TrackInfo) getIntent().getSerializableExtra("data");
        // The first element of the anchor's price array is taken as the original price.
        originalPrice = AnchorManager.instance().getAnchorPriceById(orderData.anchorId, orderData.voicePerson)[0];
        amount = originalPrice / 10;//价格除以10取整
        updatePaySelection();
    }

    @OnClick({R.id.m_choice_vip_iv, R.id.m_wechat_ll, R.id.m_alipay_ll, R.id.ll_root, R.id.m_pay_tv, R.id.iv_life_member})
    @SuppressLint("SetTextI18n")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_choice_vip_iv://选择支付方式为会员
            case R.id.iv_life_member:
                payType = TYPE_VIP;
                mPayTv.setText("去开通");
                updatePaySelection();
                break;
            case R.id.m_wechat_ll://选择支付方式为微信
                payType = TYPE_WECHAT;
                mPayTv.setText(getString(R.string.需支付金额) + amount + getString(R.string.元));
                updatePaySelection();
                break;
            case R.id.m_alipay_ll://选择支付方式为支付宝
                payType = 4;
                mPayTv.setText(getString(R.string.需支付金额) + amount + getString(R.string.元));
                updatePaySelection();
                break;
            case R.id.ll_root:
                finish();
                break;
            // Membership opens the charge screen with 0 and closes this one. WeChat and Alipay
            // keep this screen open so it can receive the RxBus events that drive polling.
            case R.id.m_pay_tv://去开通按钮
                if (payType == TYPE_VIP) {
                    CommonUtils.openChargeActivity(this, 0);
                    finish();
                } else if (payType == TYPE_COINS) {
                    Intent intent = new Intent();
                    intent.setClass(this, CoinsActivity.class);
                    startActivity(intent);
                    finish();
                } else if (payType == TYPE_WECHAT) {
                    WxPayHelper.getInstance(this).startCashPay(this, amount, 4);
                } else if (payType == 4) {
                    AlipayPayHelper.getInstance(this).checkPayable(this, amount, 4);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Drops any queued MSG_RETRY so no status check or finish runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 监听支付事件
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage refreshEvent) {
        String tag = refreshEvent.tag;
        if (tag.equals("pay_export_success")) {
            // Polling starts immediately, with the first check sent at once.
            handler.sendEmptyMessage(MSG_RETRY);
        } else if (tag.equals("pay_cash")) {
            // The event's url field carries the order string. It is also saved as the record's
            // answerText, and the record is flagged as checked.
            payCash = refreshEvent.getUrl();
            orderData.isChecked = true;
            orderData.answerText = payCash;
            TTSDataManager.getInstance(this).updateRecordFields(orderData);
        }
    }
}
