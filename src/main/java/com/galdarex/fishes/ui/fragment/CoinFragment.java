/*
 * Shows a grid of charge options, passed in as a serialized list, next to a grid of two payment
 * channels, and starts payment for the chosen option. onCreateView binds the views, registers on
 * RxBus and calls readArguments. readArguments preselects the option at index 1 and builds both
 * grids only when there are at least two options. Taps on the coin grid update productId,
 * promotionPrice and quantity, and choices in the pay grid set payChannel. The pay button checks
 * quantity first; a logged-in account then passes those values to the WeChat or Alipay helper, and
 * anyone else is offered a login dialog.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.DisplayUtil;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.account.WxPayHelper;
import com.galdarex.fishes.api.account.AlipayPayHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.ui.adapter.ChoiceAdapter;
import com.galdarex.fishes.ui.usercenter.ChargeAdapter;

import java.io.Serializable;
import java.util.List;

public class CoinFragment extends Fragment {

    @BindView(R.id.m_coin_gv)
    GridViewForScrollView mCoinGv;
    @BindView(R.id.m_pay_gv)
    GridViewForScrollView mPayGv;
    @BindView(R.id.m_pay_tv)
    TextView mPayTv;

    List<ChargeInfo> chargeList;
    private ChargeAdapter coinAdapter;
    /**
     * Stays 0 in this class and is passed to both payment helpers.
     */
    private int coupon = 0;
    /**
     * An index into payNames, where 1 is WeChat; the starting value 2 is treated like 0 by
     * onViewClicked and goes to Alipay, matching preselected row 0.
     */
    private int payChannel = 2;
    private double promotionPrice = 0;
    private String productId;
    private String quantity;
    ChoiceAdapter payAdapter;
    /**
     * Parallel to payIcons: index 0 is Alipay and index 1 is WeChat.
     */
    String[] payNames = {"支付宝", "微信"};
    int[] payIcons = {R.mipmap.icon_alipay, R.mipmap.icon_pay_wechat};
    int selectedIndex = 1;

    public static CoinFragment newInstance(List<ChargeInfo> chargeInfoList) {
        CoinFragment coinFragment = new CoinFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("coins", (Serializable) chargeInfoList);
        coinFragment.setArguments(bundle);
        return coinFragment;
    }

    private void readArguments() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            // Unchecked cast; a bundle without "coins" leaves chargeList null.
            chargeList = (List<ChargeInfo>) bundle.getSerializable("coins");
        }

        // With fewer than two options no adapter is set and quantity stays null, so the pay button
        // shows the retry toast.
        if (chargeList != null && chargeList.size() > 1) {
            // Throws NumberFormatException for a non-numeric price and NullPointerException for a
            // null one.
            promotionPrice = Double.parseDouble(chargeList.get(1).getPromotionPrice());
            productId = chargeList.get(1).getProductId();
            quantity = chargeList.get(1).getQuantity();
            setupViews();
        }
    }

    private void setupViews() {

        coinAdapter = new ChargeAdapter(getActivity(), chargeList);
        mCoinGv.setAdapter(coinAdapter);
        mCoinGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes chargeList directly, so the grid rows must follow the list
                // order.
                selectedIndex = position;
                coinAdapter.setSelectedPosition(position);
                productId = chargeList.get(position).getProductId();
                promotionPrice = Double.parseDouble(chargeList.get(position).getPromotionPrice());
                quantity = chargeList.get(position).getQuantity();
            }

        });
        RightsManager.getInstance(getActivity()).refreshRights("", null);
        payAdapter = new ChoiceAdapter(getActivity());
        payAdapter.setMode(2);
        // Row 0 is Alipay, which is also where the initial payChannel routes.
        payAdapter.setSelectedPosition(0);
        payAdapter.setNames(payNames);
        payAdapter.setPicIds(payIcons);
        // 30sp is converted to pixels for both the icon width and height.
        payAdapter.setSize(DisplayUtil.spToPx(30.0F, getActivity()), DisplayUtil.spToPx(30.0F, getActivity()));
        payAdapter.setOnChoiceListener(new ChoiceAdapter.OnChoiceListener() {
            @Override
            public void onChoiceSelected(int index) {
                payChannel = index;

                payAdapter.setSelectedPosition(index);
                payAdapter.notifyDataSetChanged();
            }
        });
        mPayGv.setAdapter(payAdapter);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied.
        View view = inflater.inflate(R.layout.fragment_coinmarket, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);

        readArguments();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the bus registration made in onCreateView.
        RxBus.get().unregister(this);
    }

    @OnClick(R.id.m_pay_tv)
    public void onViewClicked() {
        // Covers a null quantity when fewer than two options were given; after this, quantity is
        // "0", so the next tap skips this branch.
        if (StringUtil.isEmptyText(quantity)) {
            quantity = "0";
            ToastUtil.showToast(getActivity(), "获取数据失败，请重新进入");
            return;
        }
        if (AccountSession.getInstance().isLoggedIn()) {
            // Only channel 1 goes to WeChat; Integer.parseInt throws if quantity is not an integer
            // string.
            if (payChannel==1){
                WxPayHelper.getInstance(getActivity()).startPayWithCount(productId, promotionPrice, coupon, Integer.parseInt(quantity), getActivity());
            }else {
                AlipayPayHelper.getInstance(getActivity()).checkPayLimit(productId, promotionPrice,coupon,Integer.parseInt(quantity), getActivity());
            }

        }  else {
            final AskDialog askDialog = new AskDialog(getActivity(), "温馨提示",
                    "您尚未登录，请先登录!", "登录", "取消");
            askDialog.setListener(new AskDialog.AskDialogListener() {
                @Override
                public void onConfirm() {
                    // The confirm handler opens the login screen without dismissing the dialog
                    // itself; only cancel dismisses it here.
                    CommonUtils.goToLogin(getActivity());
                }

                @Override
                public void onCancel() {
                    askDialog.dismiss();
                }
            });
            askDialog.show();
        }
    }
}
