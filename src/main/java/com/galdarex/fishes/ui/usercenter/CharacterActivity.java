/*
 * Shows the character products in a two-column grid, tracks the selected product and its promotion
 * price, and starts a WeChat or Alipay payment for it. initView takes the list from CharCache
 * first. If that list is empty, it fetches from ChargeInfoApi and falls back to an encrypted asset
 * when the fetch fails. Every path reaches the UI through the handler's message 1000, which
 * preselects the first entry. A successful payment arrives as an RxBus "refresh" event tagged
 * "pay_char_success", and the stored price is then reported to PayManager.
 */
package com.galdarex.fishes.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.ToastUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.account.AlipayPayHelper;
import com.galdarex.fishes.api.account.WxPayHelper;
import com.galdarex.fishes.api.request.ChargeInfoApi;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.charge.cache.CharCache;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.ui.adapter.ChargeAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.pay.PayManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DesCipher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CharacterActivity extends BaseActivity {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_price_tv)
    TextView mPriceTv;
    @BindView(R.id.recycler_view)
    RecyclerView mCharGv;
    @BindView(R.id.m_choose_wx_iv)
    ImageView mChooseWxIv;
    @BindView(R.id.m_choose_ali_iv)
    ImageView mChooseAliIv;

    /**
     * Replaced as a whole by the cache, the network result or the asset fallback; indices from the
     * adapter refer to whichever list is current.
     */
    private List<ChargeInfo> chargeList = new ArrayList<>();
    private ChargeAdapter chargeAdapter;
    /**
     * The two payment-row clicks set 1 for WeChat or 2 for Alipay; at pay time 1 picks WeChat and
     * any other value picks Alipay.
     */
    private int payType = 2; //默认为支付宝
    /**
     * Set by message 1000 and by grid taps; price is the value onRefresh later passes to
     * PayManager.
     */
    ChargeInfo selectedCharge;
    String price;
    boolean paying = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_character;
    }

    private void loadCharges(){
       new ChargeInfoApi(this).fetchChargeProducts(new ChargeInfoApi.ChargeInfoCallback() {
           @Override
           public void onFailed(String message) {
               //使用本地数据
               String encoded = CommonUtils.readAssetText(CharacterActivity.this,"char.data");

               // Decrypts the asset text with DesCipher.decryptMy and the fixed key, then parses
               // the result as a JSON array of ChargeInfo.
               String charData = DesCipher.decryptMy(encoded,"char_key");
               Gson gson = new Gson();
               // The TypeToken keeps the generic List<ChargeInfo> type, so Gson builds ChargeInfo
               // elements and not plain maps.
               chargeList = gson.fromJson(charData, new TypeToken<List<ChargeInfo>>(){}.getType());
               // Posting to the handler runs the UI update on the thread that created the
               // activity, whatever thread the callback arrives on.
               handler.sendEmptyMessage(1000);
           }

           @Override
           public void onSuccess(java.util.List<ChargeInfo> charges) {
               chargeList = charges;
               handler.sendEmptyMessage(1000);
           }
       });
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1000 is the one path that refreshes the grid: it selects index 0, shows
                // its price and hands the list to the adapter.
                case 1000:
                    price = chargeList.get(0).promotionPrice;
                    // Here the label is the 总计 string with the price appended, while grid taps
                    // fill the 总计_ format string.
                    mPriceTv.setText(getString(R.string.总计)+price);
                    selectedCharge = chargeList.get(0);
                    chargeAdapter.setCharges(chargeList);
                    chargeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        mTitleTv.setText(R.string.字符套餐);
        CommonUtils.setStatusBarPadding(this,mRootLl);
        RxBus.get().register(this);
        // The cache is tried first so the grid can appear without a network request.
        chargeList = CharCache.getInstance(this).getCharges();
        chargeAdapter = new ChargeAdapter(this);
        // index is the tapped adapter position; the callback updates the selection, the total
        // label and the adapter's highlighted position, then redraws every item.
        chargeAdapter.setOnChargeClickListener(new IndexCallback() {
            @Override
            public void onIndex(int index) {
                selectedCharge = chargeList.get(index);
                price = chargeList.get(index).promotionPrice;
                mPriceTv.setText(String.format(getString(R.string.总计_), price));
                chargeAdapter.selectedPosition = index;
                chargeAdapter.notifyDataSetChanged();
            }
        });
        mCharGv.setLayoutManager(new GridLayoutManager(this, 2));
        mCharGv.setAdapter(chargeAdapter);
        // A null or empty cache starts a fetch; otherwise message 1000 is posted, so the first
        // entry is selected the same way as after a fetch.
        if (chargeList == null || chargeList.size() == 0) {
            loadCharges();
        } else {
            handler.sendEmptyMessage(1000);
        }
        // Asks RightsManager to refresh with an empty first argument and no callback; this does
        // not depend on the product list.
        RightsManager.getInstance(this).refreshRights("", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops RxBus events from reaching a destroyed activity, and clearing the
        // handler drops a pending 1000 message that would touch released views.
        RxBus.get().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(TagMessage tagMessage) {
        // Other tags on the "refresh" channel are ignored; price here is whatever the initial
        // selection or the latest tap set.
        if (tagMessage.tag.equals("pay_char_success")) {
            ToastUtil.showToast(this, getString(R.string.购买套餐成功));
            PayManager.getInstance().onPaySuccess(this,price);
        }
    }

    @OnClick({R.id.m_back_iv, R.id.m_pay_tv, R.id.m_wxpay_ll, R.id.m_alipay_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                this.finish();
                break;
            case R.id.m_alipay_ll: //选择支付宝支付
                payType = 2;
                mChooseWxIv.setImageResource(R.mipmap.icon_unchoose);
                mChooseAliIv.setImageResource(R.mipmap.icon_choice_red);
                break;
            case R.id.m_wxpay_ll: //选择微信支付
                payType = 1;
                mChooseWxIv.setImageResource(R.mipmap.icon_choice_red);
                mChooseAliIv.setImageResource(R.mipmap.icon_unchoose);
                break;
            case R.id.m_pay_tv:
                // selectedCharge stays null until message 1000 has run, so pressing pay before the
                // list loads only shows a toast.
                if (selectedCharge == null) {
                    ToastUtil.showToast(this, getString(R.string.请选择购买套餐));
                    return;
                }
                // A user who is not logged in is sent to login and no payment starts.
                if (AccountSession.getInstance().isLoggedIn()) {
                    paying = true;
                    //开始支付
                    if (payType == 1) {
                        //微信支付
                        WxPayHelper.getInstance(CharacterActivity.this).startPayOrder(selectedCharge.productId, Double.parseDouble(selectedCharge.promotionPrice),Double.parseDouble(selectedCharge.price),5,CharacterActivity.this);
                    } else { //支付宝支付
                        // Like the WeChat call, this passes the product id, the promotion price
                        // and the list price parsed from strings (a non-numeric value throws
                        // NumberFormatException), the constant 5 and this activity.
                        AlipayPayHelper.getInstance(CharacterActivity.this).payOrder(selectedCharge.productId, Double.parseDouble(selectedCharge.promotionPrice),Double.parseDouble(selectedCharge.price), 5,CharacterActivity.this);
                    }
                } else {
                    CommonUtils.goToLogin(this);
                }
                break;
        }
    }
}
