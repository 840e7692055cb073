/*
 * Runs the membership purchase screen. It takes a package list and an upgrade package from its
 * arguments, shows them in a horizontal list, and tracks the chosen package, the pay channel and
 * the agreement tick. From these it works out the payable price, taking a coupon off totals over
 * 90, and passes the order to WxPayHelper or AliPayHelper. The price state lives in shared fields
 * (productId, quantity, payPrice, originalPrice, couponApplied). Item taps, the month dialog and
 * RxBus "refresh" events all rewrite that state. The call order is newInstance, then onCreateView
 * (register, findViews, setupVipView, selectDefaultCharge), then onDestroy, which unregisters.
 */
package com.galdarex.fishes.ui.fragment;

import lib.log.core.Logger;

import text.util.chars.StringUtil;


import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.widget.CircleImageView;
import com.my.widget.GradientView;
import com.my.widget.GridViewForScrollView;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.account.WxPayHelper;
import com.galdarex.fishes.api.account.AliPayHelper;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.FinishedCallback;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.pay.PayManager;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.bl.bizinterface.model.CouponInfos;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.MonthChoiceDialog;
import com.galdarex.fishes.dialog.ShowVipXieyiDialog;
import com.galdarex.fishes.dialog.UpSvipDialog;
import com.galdarex.fishes.ui.adapter.VipPackageAdapter;
import com.galdarex.fishes.ui.usercenter.HelpActivity;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 会员充值
 */

public class VipChargeFragment extends Fragment implements View.OnClickListener{

    /**
     * 用户基本信息
     */
    CircleImageView headImage;
    TextView nameText, vipTimeText, vipTipText;

    /**
     * 用户信息
     */
    RelativeLayout userInfoLayout;
    View divider;
    ImageView backgroundImage;

    /**
     * 会员列表
     */
    RecyclerView vipRecycler;
    TextView priceText;

    /**
     * 支付方式
     */
    LinearLayout wxpayLayout;
    LinearLayout alipayLayout;
    ImageView wxCheckImage;
    ImageView alipayCheckImage;

    /**
     * 优惠券
     */
    LinearLayout couponLayout;
    TextView couponPriceText;
    CountdownView countdownView;
    TextView couponNameText;
    GridViewForScrollView powerGrid;
    TextView tipText;

    GradientView tagView;
    ImageView agreeCheckImage;
    TextView xieyiText;

    VipPackageAdapter vipAdapter;
    /**
     * Pay channel: 1 sends orders through WxPayHelper and any other value through AliPayHelper.
     * onClick switches it, and it defaults to the AliPayHelper path.
     */
    private int payType = 2;
    /**
     * Passed unchanged as the count argument for non-upgrade orders in startPay.
     */
    private int buyCount = 1;
    private int selectedIndex = 0;
    /**
     * Product sent to the pay helpers; startPay may swap it for the id found in priceProductMap.
     */
    String productId;
    /**
     * Quantity string for upgrade orders; for type "4" packages it is the adapter's month count.
     */
    String quantity;
    /**
     * Read from the "svips" argument. setupVipView may insert the upgrade package at index 0,
     * which shifts every other position by one.
     */
    List<ChargeInfo> chargeList;

    /**
     * Read from the "upsvip" argument; a null product type hides the upgrade card.
     */
    ChargeInfo upgradeVip;

    String vipTime;
    String benefitTip;
    /**
     * Set only by a "coupon_get" event; its price, start_time and end_time are strings parsed on
     * use.
     */
    CouponInfos coupon;
    String pendingText;

    /**
     * Amount to charge after any coupon deduction; originalPrice below holds the same order before
     * deduction.
     */
    String payPrice;
    String originalPrice;
    String couponPath;
    /**
     * Whether the current order counts as coupon-discounted; pay success reads it to decide
     * whether to consume the coupon file.
     */
    boolean couponApplied = false;
    /**
     * Set when a logged-in user taps pay. Only then does a "pay_vip_success" event consume the
     * coupon and report the payment.
     */
    boolean payRequested = false;
    /**
     * Maps each package's promotion price, formatted with pattern "0", to its product id; startPay
     * uses it to look a product up by undiscounted price.
     */
    HashMap<String,String> priceProductMap = new HashMap<String,String>();

    String vipStatus;
    /**
     * Copied from RemoteConfig.isUpUseCoupon; decides whether a coupon may apply to type "4"
     * (upgrade) packages.
     */
    boolean isSvip = false;
    /**
     * Whether the agreement box is ticked; paying with it false opens the agreement dialog first.
     */
    boolean agreeChecked = false;
    /**
     * 隐私协议
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            String url = "http://www.sample-host.example/newapp/default/#/pages/privacy/xz/privacy?app=配音鱼&abb=样例&c=样例企业&type=py&appid=APP_ID";
            HelpActivity.startWithTitle(getActivity(),getActivity().getString(R.string.app_name) + getString(R.string.隐私政策), url);
        }
    };

    /**
     * 用户服务条款
     */
    ClickableSpan serviceTermsSpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            String url = "http://www.sample-host.example/newapp/default/#/?app=配音鱼&abb=样例&c=样例企业&type=py";
            HelpActivity.startWithTitle(getActivity(), getString(R.string.用户服务条款), url);
        }
    };

    /**
     * 会员协议
     */
    ClickableSpan memberSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            String url = "http://www.sample-host.example/newapp/default/#/pages/agreement/agreement?app=配音鱼&abb=样例&c=样例企业&type=py";
            HelpActivity.startWithTitle(getActivity(),getString(R.string.会员服务协议) , url);
        }
    };




    /**
     * Builds the tip text with three links, picks the adapter mode from the stored upgrade month
     * count, and wires the item and month-dialog listeners. It then attaches the adapter and
     * applies the default selection; every later price calculation depends on the listeners set
     * here.
     */
    private void setupVipView(){
        isSvip = RemoteConfig.getInstance().isUpUseCoupon();
        refreshUserInfo();
        String tip = new String(getString(R.string.若开通特权后) + getString(R.string.开通会员后)
                + getString(R.string.开通特权则) + getString(R.string.用户协议)
                + "、" + getString(R.string.隐私协议)
                + getString(R.string.及) + getString(R.string.特权服务协议)
                + "。\n" + getString(R.string.特权时长中) + getString(R.string.如有其他疑问));

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(tip);
        getString(R.string.暂不支持);
        String serviceTerms = getString(R.string.用户协议);
        String privacy = getString(R.string.隐私协议);
        String memberTerms = getString(R.string.特权服务协议);
        // Each link covers the first place its phrase appears in the joined tip, so the spans
        // follow wherever the string resources put the phrases.
        int i = tip.indexOf(serviceTerms);
        int j = tip.indexOf(privacy);
        int k = tip.indexOf(memberTerms);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        // A clickable span and a colour span share each range. Without the LinkMovementMethod set
        // below, taps would not reach the clickable spans.
        spanBuilder.setSpan(serviceTermsSpan, i, i + serviceTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(colorSpan, i, i + serviceTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spanBuilder.setSpan(privacySpan, j, j + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(colorSpan2, j, j + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spanBuilder.setSpan(memberSpan, k, k + memberTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(colorSpan3, k, k + memberTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
        tipText.setText(spanBuilder);

        couponPath = PathConfig.couponDataPath();
        // Stored upgrade month count. When the upgrade package has no product type, the count is
        // reset to "0" both in settings and locally, so the branch below takes mode 2.
        String upsvipQuantity = UserSettings.getInstance().getUpSVipMonth();
        if (upgradeVip.getProductType() == null){
            UserSettings.getInstance().setUpSVipMonth("0");
            upsvipQuantity = "0";
        }

        vipAdapter = new VipPackageAdapter(getActivity());
        // A positive count shows the upgrade card (mode 1) and maps the count to a starting month
        // choice: over 12 gives 12, 3 or less gives 1, and 4 to 12 gives 3. For example, a stored
        // "8" gives 3 and "15" gives 12.
        if (Integer.parseInt(upsvipQuantity) > 0){
            vipAdapter.setMode(1);
            if (Integer.parseInt(upsvipQuantity) > 12){
                vipAdapter.setMonthCount(12);
            }else if (Integer.parseInt(upsvipQuantity) <= 3 ){
                vipAdapter.setMonthCount(1);
            }else{
                vipAdapter.setMonthCount(3);
            }
            // The upgrade package is inserted only after priceProductMap was filled in findViews,
            // so it never has a map entry.
            chargeList.add(0,upgradeVip);
        }else{
            vipAdapter.setMode(2);
        }
        vipAdapter.setChargeList(chargeList);
        vipAdapter.setItemClickListener(new IndexCallback() {
            @Override
            public void onIndex(int position) {
                // Tapping the card that is already selected changes nothing.
                if (vipAdapter.selectedPosition == position){
                    return;
                }
                ChargeInfo chargeInfo = chargeList.get(position);
                // Per-day tag: a quantity of 360 or more, or an empty quantity, shows a fixed
                // text. Otherwise the promotion price is divided by quantity×30 at one decimal
                // place; for example, price "68" with quantity "6" divides 68 by 180.
                if (!StringUtil.isEmptyText(chargeInfo.getQuantity())){
                    if (Integer.parseInt(chargeInfo.getQuantity()) >= 360){
                        tagView.setText("每天不足0.6元");
                    }else{
                        tagView.setText(String.format("每天不足%s元",CommonUtils.divideDecimal(chargeInfo.getPromotionPrice(),Integer.parseInt(chargeInfo.getQuantity()) * 30 + "",1)));
                    }
                }else{
                    tagView.setText("每天不足0.6元");
                }
                selectedIndex = position;
                productId = chargeList.get(position).getProductId();
                // Type "4" packages are priced per month times the chosen month count; a promotion
                // price of 20 with 3 months gives 60, formatted with "#.##". Other packages use
                // their own price and quantity.
                if (chargeList.get(position).getProductType().equals("4")){
                    quantity = vipAdapter.getMonthCount() + "";
                    payPrice = CommonUtils.formatDecimal("#.##",Float.parseFloat(chargeList.get(position).getPromotionPrice()) *vipAdapter.getMonthCount() + "");
                }else{
                    payPrice = chargeList.get(position).getPromotionPrice();
                    quantity = chargeList.get(position).getQuantity();
                }
                // Saved before any deduction so startPay and the pay tap can compare against the
                // undiscounted amount.
                originalPrice = payPrice;
                // A coupon counts only if its data file exists and a coupon was received. Type "4"
                // packages also need isSvip; all other packages qualify.
                if (new File(couponPath).exists() && coupon != null){
                    if (chargeList.get(position).getProductType().equals("4")){
                        if (isSvip){
                            couponApplied = true;
                        }else{
                            couponApplied = false;
                        }
                    }else{
                        couponApplied = true;
                    }
                }else{
                    couponApplied = false;
                }
                // Deduction applies only to totals strictly above 90. For example, 198 with a
                // coupon price of 20 becomes "178.0", because the float result is turned into a
                // string.
                if (Float.parseFloat(payPrice) > 90 && couponApplied){
                    //优惠券减免
                    payPrice = ( Float.parseFloat(payPrice) - Float.parseFloat(coupon.price) )+ "";
                }
                priceText.setText(getString(R.string.总计) + payPrice);
                // The selection is stored before refreshItems so the redraw highlights the new
                // card.
                vipAdapter.selectedPosition = position;
                vipAdapter.refreshItems();
            }
        });
        // The upgrade card's action opens MonthChoiceDialog for the upgrade package. The chosen
        // index maps to index+1 months.
        vipAdapter.setVipActionListener(new FinishedCallback() {
            @Override
            public void onFinished() {
                MonthChoiceDialog monthDialog = new MonthChoiceDialog(getActivity());
                monthDialog.setChargeInfo(upgradeVip);
                monthDialog.setCallback(new IndexCallback() {
                    @Override
                    public void onIndex(int position) {
                        Logger.debug("position = " +position);
                        vipAdapter.setMonthCount(position + 1);
                        vipAdapter.refreshItems();
                        // The price is recomputed only while the upgrade card (index 0) is
                        // selected; otherwise only the month count shown on the card changes. The
                        // coupon rules match the item-click listener.
                        if (vipAdapter.selectedPosition == 0){
                            quantity = (position + 1 )+ "";
                            payPrice = CommonUtils.formatDecimal("#.##",Float.parseFloat(chargeList.get(0).getPromotionPrice()) *( position + 1 ) + "");
                            originalPrice = payPrice;
                            if (new File(couponPath).exists() && coupon != null){
                                if (chargeList.get(0).getProductType().equals("4")){
                                    if (isSvip){
                                        couponApplied = true;
                                    }else{
                                        couponApplied = false;
                                    }
                                }else{
                                    couponApplied = true;
                                }
                            }else{
                                couponApplied = false;
                            }
                            if (Float.parseFloat(payPrice) > 90 && couponApplied){
                                //优惠券减免
                                payPrice = ( Float.parseFloat(payPrice) - Float.parseFloat(coupon.price) )+ "";
                            }
                            priceText.setText(getString(R.string.总计) + payPrice);
                        }
                    }
                });
                monthDialog.show();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        vipRecycler.setLayoutManager(manager);
        vipRecycler.setAdapter(vipAdapter);
        // Runs after the adapter exists because it writes the adapter's selected and checked
        // positions.
        selectDefaultCharge();
    }

    /**
     * Reads the arguments before anything else, because the price map below and setupVipView both
     * iterate chargeList.
     */
    private void findViews(View rootView){
        if (getArguments() != null){
            chargeList = (List<ChargeInfo>) getArguments().getSerializable("svips");
            upgradeVip = (ChargeInfo) getArguments().getSerializable("upsvip");
        }

        userInfoLayout = rootView.findViewById(R.id.m_userinfo_rl);
        headImage = rootView.findViewById(R.id.m_head_iv);
        nameText = rootView.findViewById(R.id.m_name_tv);
        divider = rootView.findViewById(R.id.line);
        backgroundImage = rootView.findViewById(R.id.m_backgroud_iv);
        vipTimeText = rootView.findViewById(R.id.m_viptime_tv);
        vipTipText = rootView.findViewById(R.id.m_viptip_tv);

        /*
         * 会员列表
         */
        vipRecycler = rootView.findViewById(R.id.m_vip_gv);
        priceText = rootView.findViewById(R.id.m_price_tv);
        wxpayLayout = rootView.findViewById(R.id.m_wxpay_ll);
        alipayLayout = rootView.findViewById(R.id.m_alipay_ll);
        wxCheckImage = rootView.findViewById(R.id.m_choose_wx_iv);
        alipayCheckImage = rootView.findViewById(R.id.m_choose_ali_iv);

        couponLayout = rootView.findViewById(R.id.m_get_coupon_ll);
        couponPriceText = rootView.findViewById(R.id.m_coupon_price_tv);
        countdownView = rootView.findViewById(R.id.m_coupon_time_tv);
        couponNameText = rootView.findViewById(R.id.m_coupon_name_tv);
        powerGrid = rootView.findViewById(R.id.m_power_gv);
        tipText = rootView.findViewById(R.id.m_tip_tv);

        tagView = rootView.findViewById(R.id.m_tag_tv);

        agreeCheckImage = rootView.findViewById(R.id.m_choice_iv);
        xieyiText = rootView.findViewById(R.id.m_xieyi_tv);
        wxpayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        priceText.setOnClickListener(this);
        agreeCheckImage.setOnClickListener(this);
        xieyiText.setOnClickListener(this);

        // Fills the price-to-product map from the packages passed in, before setupVipView can add
        // the upgrade package.
        for (int i=0;i<chargeList.size();i++){
            priceProductMap.put(CommonUtils.formatDecimal("0",chargeList.get(i).getPromotionPrice()), chargeList.get(i).productId);
        }

        // Asks RightsManager to refresh with an empty string and no callback.
        RightsManager.getInstance(getActivity()).refreshRights("",null);
        // The bracketed agreement title is coloured through inline HTML.
        xieyiText.setText(Html.fromHtml("开通前请阅读<font color=\'#F33B3D\'>《会员协议》</font>"));
        setupVipView();
    }

    /**
     * The list is cast to Serializable, so it must be a serializable List implementation at
     * runtime or the cast throws.
     */
    public static VipChargeFragment newInstance(List<ChargeInfo> list,ChargeInfo info) {
        VipChargeFragment fragment = new VipChargeFragment();
        Bundle args = new Bundle();
        args.putSerializable("svips",(Serializable)list);
        args.putSerializable("upsvip",info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 选中最大的默认套餐
     */
    private void selectDefaultCharge(){
        if(chargeList!=null){
            int maxQuantity=0;
            for(int i=0;i<chargeList.size();i++){
                int value=chargeList.get(i).getQuantityInt();
                if (value>maxQuantity){
                    maxQuantity=value;
                    vipAdapter.selectedPosition=i;
                    vipAdapter.checkedPosition=i;
                }
            }
            // Pulls an out-of-range selection back to the first package before indexing the list.
            if (vipAdapter.selectedPosition >= chargeList.size() || vipAdapter.selectedPosition < 0){
                vipAdapter.selectedPosition = 0;
            }
            ChargeInfo charge=chargeList.get(vipAdapter.selectedPosition);
            payPrice=charge.getPromotionPrice();
            productId=charge.getProductId();
            originalPrice = payPrice;
            priceText.setText(getString(R.string.总计)+payPrice);
            vipAdapter.refreshItems();
        }
    }

    /**
     * Callback from the agreement dialog: ticks the box and starts payment right away.
     */
    private void checkAgreement(){
        agreeCheckImage.setImageResource(R.mipmap.icon_choose);
        agreeChecked = true;
        startPay();
    }

    /**
     * Product ids containing "upsvip" go through the upgrade calls, which take quantity. Every
     * other product goes through the member calls with buyCount and a fixed type string that
     * differs per channel.
     */
    private void startPay(){
        if (productId.contains("upsvip")){
            if (payType == 1){
                WxPayHelper.getInstance(getActivity()).startVipPay(quantity,productId,Double.parseDouble(payPrice),Double.parseDouble(originalPrice),getActivity());
            }else{
                AliPayHelper.getInstance(getActivity()).payVip(quantity,productId,Double.parseDouble(payPrice),Double.parseDouble(originalPrice),getActivity());
            }
        }else{
            // Only when no deduction changed the price (string equality of payPrice and
            // originalPrice) is the product id replaced by the map entry for that whole-unit
            // price.
            if (payPrice.equals(originalPrice) && priceProductMap.get(CommonUtils.formatDecimal("0",payPrice)) != null ){
                productId = priceProductMap.get(CommonUtils.formatDecimal("0",payPrice));
            }
            if (payType == 1){
                WxPayHelper.getInstance(getActivity()).startPay(productId,"2",Double.parseDouble(payPrice),Double.parseDouble(originalPrice),buyCount,getActivity());
            }else{
                AliPayHelper.getInstance(getActivity()).payMember(productId,"3",Double.parseDouble(payPrice),Double.parseDouble(originalPrice),buyCount,getActivity());
            }
        }
    }

    /**
     * Fills the avatar, name and membership lines. The name is the nickname unless it is empty or
     * the literal "null", then the user name, then a fixed label.
     */
    private void refreshUserInfo(){
        String url = AccountSession.getInstance().photo;
        ImageLoader.with(getActivity()).placeholder(R.mipmap.icon_default_head).setModel(url).intoView(headImage);
        if (StringUtil.hasText(AccountSession.getInstance().nickname) && !AccountSession.getInstance().nickname.equals("null")){
            nameText.setText(AccountSession.getInstance().nickname);
        }else if(StringUtil.hasText(AccountSession.getInstance().userName)){
            nameText.setText(AccountSession.getInstance().userName);
        }else{
            nameText.setText(R.string.超级会员);
        }

        String local = UserSettings.getInstance().getSVipEndTime();
        vipStatus = UserSettings.getInstance().getSVipStatus();
        String tips = RemoteConfig.getInstance().getYearVipBuyText();
        // The remote text is split on '|'. Index 1 is used when there is no active status, and
        // index 3, if present, when the status is "1".
        String [] content = tips.split("\\|");
        if (StringUtil.isEmptyText(vipStatus)){
            vipTime = getString(R.string.您还没有开通);
            benefitTip = content[1];
        }else{
            if (vipStatus.equals("1")){
                if (StringUtil.isEmptyText(local)){
                    vipTime = "-";
                }else{
                    // Shows the first ten characters of the stored end time followed by the expiry
                    // suffix.
                    vipTime = local.substring(0,10) + getString(R.string.到期);
                }
                if (content.length > 3){
                    benefitTip = content[3];
                }else{
                    benefitTip = getString(R.string.升级SVIP尊享无限免费试听导出);
                }
            }else{
                vipTime = getString(R.string.您还没有开通);
                benefitTip = content[1];
            }
        }
        vipTimeText.setText(vipTime);
        vipTipText.setText(benefitTip);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers with RxBus before building views; onDestroy unregisters, so events can arrive
        // for the fragment's whole lifetime.
        View rootView = inflater.inflate(R.layout.fragment_svip2, null);
        RxBus.get().register(this);
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Handles the pay-channel choice, the agreement link and tick, the pay tap and the upgrade
     * dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_wxpay_ll:
                payType = 1;
                wxCheckImage.setImageResource(R.mipmap.icon_choice_red);
                alipayCheckImage.setImageResource(R.mipmap.icon_unchoose);
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                wxCheckImage.setImageResource(R.mipmap.icon_unchoose);
                alipayCheckImage.setImageResource(R.mipmap.icon_choice_red);
                break;
            case R.id.m_xieyi_tv:
                String url = "http://www.sample-host.example/newapp/default/#/pages/agreement/agreement?app=配音鱼&abb=样例&c=样例企业&type=py";
                HelpActivity.startWithTitle(getActivity(), "会员协议", url);
                break;
            case R.id.m_choice_iv:
                if (agreeChecked){
                    agreeChecked = false;
                    agreeCheckImage.setImageResource(R.mipmap.icon_unchoose);
                }else{
                    agreeCheckImage.setImageResource(R.mipmap.icon_choice_red);
                    agreeChecked = true;
                }
                break;
            case R.id.m_price_tv:
            // Both the price text and the pay button start payment, but only for logged-in users;
            // others get a login prompt.
            case R.id.m_pay_tv:
                if (AccountSession.getInstance().isLoggedIn()){
                    // An undiscounted total under 90 never takes the coupon.
                    if (Float.parseFloat(originalPrice) < 90){
                        couponApplied = false;
                    }
                    // The coupon end time is in seconds and is compared against the current time
                    // in seconds; once it has passed, the charge goes back to the undiscounted
                    // amount.
                    if (couponApplied && (Long.parseLong(coupon.end_time) - System.currentTimeMillis()/1000) <= 0){
                        payPrice = originalPrice;
                    }
                    // Marked before the agreement check so the success event knows the payment
                    // started here.
                    payRequested = true;
                    if (!agreeChecked){
                        ShowVipXieyiDialog xieyiDialog = new ShowVipXieyiDialog(getActivity());
                        xieyiDialog.setListener(() -> checkAgreement());
                        xieyiDialog.show();
                    }else{
                        startPay();
                    }
                }else{
                    // Logged-out users get a confirm dialog; confirming opens the login screen,
                    // and cancelling just dismisses it.
                    AskDialog askDialog = new AskDialog(getActivity(), getString(R.string.温馨提示), getString(R.string.您尚未登录), getString(R.string.登录), getString(R.string.cancel));
                    askDialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(getActivity());
                        }

                        @Override
                        public void onCancel() {
                            askDialog.dismiss();
                        }
                    });
                    askDialog.show();
                }
                break;
            case R.id.m_up_ll:
                UpSvipDialog dialog = new UpSvipDialog(getActivity());
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Main-thread RxBus handler for the "refresh" tag. It branches on message.tag and rewrites the
     * shared price fields.
     */
    @Subscribe(tags = @Tag("refresh"), thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage message) {
        String tag = message.tag;
        // After a successful payment it rechecks login and resets the upgrade card to a single
        // month's price if that card is selected. It then rederives the month count from the
        // stored setting and, for payments started here, consumes the coupon and reports the
        // amount.
        if (tag.equals("pay_vip_success")){
            GuestLoginManager.getInstance().checkLoginOnResume(requireActivity());
            couponPath = PathConfig.couponDataPath();
            File file = new File(couponPath);
            String unparsedUpsvipQuantity = UserSettings.getInstance().getUpSVipMonth();
            // A missing stored month count is treated as "0", which skips the upgrade reset.
            String upsvipQuantity = TextUtils.isEmpty(unparsedUpsvipQuantity) ? "0" : unparsedUpsvipQuantity;
            if (Integer.parseInt(upsvipQuantity) > 0){
                if (chargeList.get(0).getProductType().equals("4")){
                    if(vipAdapter.selectedPosition == 0 ){
                        originalPrice = CommonUtils.formatDecimal("#.##",Float.parseFloat(chargeList.get(0).getPromotionPrice()) + "");
                        payPrice = originalPrice;
                        priceText.setText("总计：￥" + payPrice);
                        productId = chargeList.get(0).getProductId();
                    }
                    // Same month mapping as setupVipView: over 12 gives 12, 3 or less gives 1, and
                    // 4 to 12 gives 3.
                    if (Integer.parseInt(upsvipQuantity) > 12){
                        vipAdapter.setMonthCount(12);
                    }else if (Integer.parseInt(upsvipQuantity) <= 3 ){
                        vipAdapter.setMonthCount(1);
                    }else{
                        vipAdapter.setMonthCount(3);
                    }
                    quantity = (vipAdapter.getMonthCount()) + "";
                    vipAdapter.refreshItems();
                }
            }
            if (payRequested){
                // The coupon file is deleted only when the order counted the coupon. The
                // "coupon_use" post lets every subscriber, including this one, hide the coupon
                // panel.
                if (couponApplied && file.exists()){
                    file.delete();
                    RxBus.get().post("refresh",new TagMessage("coupon_use"));
                }
                // Reports the amount actually charged, after any deduction.
                PayManager.getInstance().onPaySuccess(getActivity(), payPrice);
            }
        }else if (tag.equals("coupon_get")){
            // When ChargeCache reports availability, the coupon panel is hidden and the coupon is
            // not stored.
            if (ChargeCache.getInstance().checkAvailability()){
                couponLayout.setVisibility(View.GONE);
                return;
            }
            File file = new File(PathConfig.couponDataPath());
            coupon = message.getCouponInfos();
            couponPriceText.setText("" + CommonUtils.formatDecimal("#.##",coupon.price));
            couponNameText.setText("满90立减" + CommonUtils.formatDecimal("#","" + coupon.price) + "元");
            if(file.exists()){
                if (chargeList.size() > 0){
                    // Re-selects the default package, then deducts the coupon when its price is 90
                    // or more. For example, 198 minus 20 gives "178.0". The discounted price is
                    // then mapped to the current product.
                    selectDefaultCharge();
                    if (Float.parseFloat(chargeList.get(vipAdapter.selectedPosition).getPromotionPrice()) >= 90){
                        payPrice = (Float.parseFloat(originalPrice) - Float.parseFloat(coupon.price) )+ "";
                    }else{
                        payPrice = originalPrice;
                    }
                    couponApplied = true;
                    priceProductMap.put(CommonUtils.formatDecimal("0",payPrice), productId);
                    // A message with total 1 stops before the panel, total and countdown are
                    // shown.
                    if(message.total==1) return;
                    couponLayout.setVisibility(View.VISIBLE);
                    priceText.setText(getString(R.string.总计) + payPrice);
                    //倒计时
                    long countdownLong = Long.parseLong(coupon.end_time) - System.currentTimeMillis()/1000;
                    if (countdownLong < 0){
                        couponLayout.setVisibility(View.GONE);
                        return;
                    }

                    // The coupon's full lifetime in seconds picks the display units; days are
                    // shown only for 86400 seconds or more.
                    long interval = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);

                    DynamicConfig.Builder builder = new DynamicConfig.Builder();
                    if (interval < 3600){
                        builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
                    }else if (interval < 86400){
                        builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
                    }else{
                        builder.setShowDay(true).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
                    }
                    DynamicConfig config = builder.build();
                    countdownView.dynamicShow(config);

                    countdownView.start(countdownLong * 1000);
                    // When the countdown ends, "coupon_over" is posted and handled below.
                    countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView countdownView) {
                            RxBus.get().post("refresh",new TagMessage("coupon_over"));
                        }
                    });
                }
            }
        }else if (tag.equals("coupon_use")){
            couponLayout.setVisibility(View.GONE);
        }else if (tag.equals("coupon_over")){
            // On coupon expiry the coupon file is removed, the panel is hidden, and the selected
            // package is repriced without a coupon, using the same type "4" rules as the item
            // click.
            File file = new File(PathConfig.couponDataPath());
            file.delete();//删除文件
            couponLayout.setVisibility(View.GONE);
            if (chargeList.get(vipAdapter.selectedPosition).getProductType().equals("4")){
                payPrice = CommonUtils.formatDecimal("#.##",Float.parseFloat(chargeList.get(vipAdapter.selectedPosition).getPromotionPrice()) * vipAdapter.getMonthCount() + "");
                originalPrice = payPrice;
                quantity = vipAdapter.getMonthCount() + "";
            }else{
                payPrice = chargeList.get(vipAdapter.selectedPosition).getPromotionPrice();
                originalPrice = payPrice;
                quantity = chargeList.get(vipAdapter.selectedPosition).getQuantity();
            }
            priceText.setText(getString(R.string.总计)+payPrice);
        }else if (tag.equals("userinfo")){
            // Re-reads the account and membership state into the header.
            refreshUserInfo();
        }else if (tag.equals("vip_index")){
            // With total 1, selects message.position and takes the coupon off a price of 90 or
            // more. That reads coupon.price, so a "coupon_get" event must have set coupon first.
            if (message.total == 1){
                originalPrice = chargeList.get(message.position).getPromotionPrice();
                if (Float.parseFloat(chargeList.get(message.position).getPromotionPrice()) >= 90){
                    payPrice = (Float.parseFloat(chargeList.get(message.position).getPromotionPrice()) - Float.parseFloat(coupon.price) )+ "";
                }else{
                    payPrice = chargeList.get(message.position).getPromotionPrice();
                }
                priceText.setText(getString(R.string.总计) + payPrice);
                vipAdapter.selectedPosition = message.position;
                vipAdapter.refreshItems();
            }
        }
    }
}
