/*
 * Shows a two-tab pager: a coin top-up page that receives only products of type "1", and a
 * redeem-code page. initView reads ChargeCache and, if it is empty, fetches from
 * ChargeInfoFetcher, with an encrypted asset as fallback. Both paths post message 1000, and the
 * handler then filters the products and builds the pager once the views are bound.
 */
package com.galdarex.fishes.ui.usercenter;

import com.google.gson.reflect.TypeToken;

import app.prefs.ToastUtil;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.NavigationTabStrip;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.ChargeInfoFetcher;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.ui.adapter.PagerAdapter;
import com.galdarex.fishes.ui.fragment.CoinFragment;
import com.galdarex.fishes.ui.fragment.CouponExchangeFragment;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DesCipher;

import java.util.ArrayList;
import java.util.List;

public class CoinsActivity extends BaseActivity {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.nts_top)
    NavigationTabStrip tab;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * The order matches the fragments list: index 0 is the coin page and index 1 is the redeem
     * page.
     */
    private String[] tabTitles = new String[]{"金币充值", "兑换码"};
    ArrayList<Fragment> fragments = new ArrayList<>(); //tab标签内容
    /**
     * Can become null when the fetched or decoded list is null; filterCoinCharges checks for this
     * before looping.
     */
    private List<ChargeInfo> allCharges = new ArrayList<>(); //所有列表
    /**
     * This same list instance is handed to CoinFragment; filterCoinCharges clears and refills it
     * but never replaces it.
     */
    private List<ChargeInfo> coinCharges = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coins;
    }

    private void filterCoinCharges() {
        // Clearing first keeps a repeated message 1000 from adding the same products twice.
        coinCharges.clear();
        if (allCharges == null) {
            ToastUtil.showToast(this, "数据获取失败，请检查网络!");
            return;
        }
        for (int i = 0; i < allCharges.size(); i++) {
            // Keeps only products whose type string is "1"; all other types are dropped.
            if (allCharges.get(i).getProductType().equals("1")) {
                coinCharges.add(allCharges.get(i));
            }
        }
    }

    /**
     * Each call appends two fragments to the fragments field, so calling it again would add pages
     * rather than replace them.
     */
    private void setupViewPager() {
        //金币充值
        fragments.add(CoinFragment.newInstance(coinCharges));
        //兑换码充值
        fragments.add(new CouponExchangeFragment());
        PagerAdapter mAdapter = new PagerAdapter(getSupportFragmentManager());
        mAdapter.setFragments(fragments);
        mViewPager.setAdapter(mAdapter);
        // The limit of 3 is more than the two pages, so both fragments stay alive when the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        tab.setTitles(tabTitles);
        tab.setTypeface(Typeface.SANS_SERIF);
        tab.setStripType(NavigationTabStrip.StripType.POINT);
        // Links the tab strip to the pager and starts on tab 0.
        tab.setViewPager(mViewPager, 0);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Bubble sort in place: each pass swaps neighbours whose left price is lower, so the cheapest
     * item sinks to the end. Example: prices 1, 3, 2 become 3, 1, 2, then 3, 2, 1 in the first
     * pass, and the second pass makes no swap. An empty list runs no passes. Every price must
     * parse as a double.
     */
    private static List<ChargeInfo> sortByPriceDescending(List<ChargeInfo> nfo) {
        for (int x = 0; x < nfo.size() - 1; x++) {
            for (int y = 1; y < nfo.size() - x; y++) {
                if (Double.valueOf(Double.parseDouble(nfo.get(y - 1).getPrice()))
                        .compareTo(Double.valueOf(Double.parseDouble(nfo.get(y).getPrice()))) < 0) {
                    ChargeInfo temp = nfo.get(y - 1);
                    nfo.set(y - 1, nfo.get(y));
                    nfo.set(y, temp);
                }
            }
        }
        return nfo;
    }

    @Override
    protected void initView() {
        RxBus.get().register(this);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // Cached products are used first so the tabs can appear without a network request.
        allCharges = ChargeCache.getInstance().getCharges();    //获取缓存数据显示
        if (allCharges == null || allCharges.size() == 0) {
            loadCharges();
        } else {
            handler.sendEmptyMessage(1000);
        }
    }

    private void loadCharges() {
        new ChargeInfoFetcher(this).fetchChargeInfo(new ChargeInfoFetcher.ChargeInfoCallback() {
            @Override
            public void onSuccess(List<ChargeInfo> chargeInfos) {
                allCharges = chargeInfos;
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String message) {
                //使用本地数据
                String encoded = CommonUtils.readAssetText(CoinsActivity.this, "charge.data");
                // Decrypts the asset text with the fixed key, then parses it as a JSON array of
                // ChargeInfo with Gson.
                String charData = DesCipher.decryptMy(encoded, "charge_key^");
                com.google.gson.Gson gson = new com.google.gson.Gson();
                allCharges = gson.fromJson(charData, new TypeToken<List<ChargeInfo>>() {
                }.getType());
                handler.sendEmptyMessage(1000);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    filterCoinCharges();
                    // The pager is built only while the bound tab strip is still present.
                    if (tab != null) {
                        setupViewPager();
                        handler.sendEmptyMessageDelayed(2000,1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending 1000 message so the pager is not built after destroy, then unregisters
        // from RxBus.
        handler.removeMessages(1000);
        RxBus.get().unregister(this);
    }

    @OnClick(R.id.m_back_iv)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
        }
    }
}
