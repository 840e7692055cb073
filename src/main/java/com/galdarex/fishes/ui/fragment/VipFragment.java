/*
 * Shows a horizontal list of VIP charge plans passed in through the fragment arguments, together
 * with the signed-in user's avatar, name and VIP status, and a total price that follows the
 * selected plan and any cached coupon. Plan selection happens through the adapter click listener,
 * the default largest-quantity pick or a "vip_index" bus message, and each writes payPrice,
 * originalPrice and productId. A click on the price view checks login and the agreement box, then
 * requestPayment hands those fields to the pay helper picked by payType. Messages on the "refresh"
 * tag drive the coupon lifecycle (get, use, over), user info updates and post-payment handling. A
 * coupon counts as usable when the file at PathConfig.couponDataPath() exists and coupon is
 * non-null.
 */
package com.galdarex.fishes.ui.fragment;

import lib.log.core.Logger;
import text.util.chars.StringUtil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.galdarex.fishes.api.account.AlipayPayHelper;
import com.galdarex.fishes.api.account.WxPayHelper;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.pay.PayManager;
import com.galdarex.fishes.LiliIlll.JsonFileUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.bl.bizinterface.model.CouponInfos;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.ShowVipXieyiDialog;
import com.galdarex.fishes.ui.adapter.VipAdapter;
import com.galdarex.fishes.ui.usercenter.HelpActivity;
import com.galdarex.fishes.ui.usercenter.MemberServiceActivity;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * One onClick serves the five views registered in initViews, dispatched by view id.
 */
public class VipFragment extends Fragment implements View.OnClickListener {

    TextView vipTimeView, vipTipView;
    RecyclerView vipRecycler;
    TextView priceView;
    GradientView tagView;
    LinearLayout wxpayLayout, alipayLayout;
    ImageView wxChooseImage, aliChooseImage;
    // 1：微信支付，2：支付宝
    private int payType = 2;
    /**
     * Passed unchanged as the last argument to both pay helpers; this class never reassigns it.
     */
    private int payMode = 1;
    ImageView vipImage, choiceImage;
    TextView tipView, agreementView;
    LinearLayout getCouponLayout;
    TextView couponPriceView, couponNameView;
    CountdownView couponTimeView;
    RelativeLayout userInfoLayout;
    CircleImageView headImage;
    TextView nameView;
    View dividerView;
    ImageView backgroundImage;
    String vipTime, vipTip;
    /**
     * Read from the "vips" argument; stays null without arguments, in which case
     * selectDefaultCharge does nothing.
     */
    List<ChargeInfo> vipList;
    VipAdapter adapter;
    String productId;
    String originalPrice;
    boolean vipChecked = false;
    /**
     * True when the coupon file exists and a coupon was received; read by the price click and the
     * pay-success handler.
     */
    boolean couponApplied = false;
    /**
     * Set once a logged-in user clicks the price view; marks that the next pay-success message
     * belongs to this fragment.
     */
    boolean agreementChecked = false;
    String couponFilePath;
    /**
     * A decimal string; after a coupon discount it is built from a float, so "198" minus "30"
     * becomes "168.0".
     */
    String payPrice;
    /**
     * Written only by the item click listener; payment and the price logic read
     * adapter.selectedIndex instead.
     */
    int selectedIndex = 0;
    /**
     * Mirrors the agreement checkbox; when true, the price click pays without showing the
     * agreement dialog.
     */
    boolean agreeChecked = false;
    /**
     * Only the value "1" is treated as an active VIP in refreshUserInfo; empty or any other value
     * counts as not opened.
     */
    String vipStatus;
    /**
     * Null until a "coupon_get" message arrives; price, end_time and start_time are parsed as
     * numbers, with times in epoch seconds.
     */
    CouponInfos coupon;

    /**
     * Keys are payPrice formatted with pattern "0", then "_" and an index; "coupon_get" always
     * writes index 0, and requestPayment looks up with adapter.selectedIndex, so an entry only
     * overrides productId when both parts match.
     */
    HashMap<String, String> couponProductMap = new HashMap<>();

    /**
     * Attached in initViews to the privacy agreement text inside tipView.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            // The page title joins the app name with the privacy policy string.
            HelpActivity.startWithTitle(getActivity(), getActivity().getString(R.string.app_name) + getString(R.string.隐私政策),
                    "http://www.voice-studio.example/newapp/default/#/pages/privacy/xz/privacy?app=示例应用&abb=示例&c=示例公司&type=py&appid=YOUR_APP_ID");
        }
    };

    /**
     * Attached to the user agreement text in tipView.
     */
    ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            HelpActivity.startWithTitle(getActivity(), getString(R.string.用户服务条款), "http://www.voice-studio.example/newapp/default/#/?app=示例应用&abb=示例&c=示例公司&type=py");
        }
    };

    /**
     * Attached to the privilege service agreement text and opens MemberServiceActivity.
     */
    ClickableSpan memberSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            startActivity(new Intent(getActivity(), MemberServiceActivity.class));
        }
    };

    /**
     * Runs at the end of initViews because it needs the bound views and vipList; the adapter it
     * creates replaces the null one set earlier on vipRecycler.
     */
    private void initVipAdapter() {
        couponFilePath = PathConfig.couponDataPath();

        refreshUserInfo();

        adapter = new VipAdapter(getActivity());
        adapter.setItemClickListener(new IndexCallback() {
            @Override
            public void onIndex(int index) {
                // Tapping the card that is already selected changes nothing.
                if (adapter.selectedIndex != index) {
                    ChargeInfo chargeInfo = vipList.get(index);
                    if(!StringUtil.isEmptyText(chargeInfo.getQuantity())){
                        // Quantities of 360 or more get a fixed tag; smaller ones show the
                        // promotion price divided by quantity × 30 to one decimal, so quantity 3
                        // divides by 90. A non-numeric quantity makes parseInt throw.
                        if(Integer.parseInt(chargeInfo.getQuantity()) >= 360){
                            tagView.setText("每天不足0.1元");
                        }else{
                            tagView.setText(String.format("每天不足%s元", CommonUtils.divideDecimal(chargeInfo.getPromotionPrice(), "" + (Integer.parseInt(chargeInfo.getQuantity()) * 30),1)));
                        }
                    }else{
                        // An empty quantity shows the same fixed tag.
                        tagView.setText("每天不足0.1元");
                    }
                    selectedIndex = index;

                    // Both prices restart from the undiscounted promotion price before any coupon
                    // is applied.
                    payPrice = chargeInfo.getPromotionPrice();
                    originalPrice = payPrice;
                    File couponFile = new File(couponFilePath);
                    // A coupon counts only when both the cached file and the received coupon are
                    // present.
                    if (couponFile.exists() && coupon != null) {
                        couponApplied = true;
                    } else {
                        couponApplied = false;
                    }
                    productId = chargeInfo.getProductId();
                    // In both quantity branches the discount needs a price strictly above 90 and
                    // an applied coupon; a 198 plan with a 30 coupon becomes "168.0", while a
                    // price of exactly 90 stays undiscounted here.
                    if(!StringUtil.isEmptyText(chargeInfo.getQuantity()) && Integer.parseInt(chargeInfo.getQuantity()) >= 360){
                        if (Float.parseFloat(payPrice) > 90 && couponApplied) {
                            payPrice = "" + (Float.parseFloat(chargeInfo.getPromotionPrice()) - Float.parseFloat(coupon.price));
                            couponApplied = true;
                        }
                    }else{
                        if (Float.parseFloat(payPrice) > 90 && couponApplied) {
                            payPrice = "" + (Float.parseFloat(chargeInfo.getPromotionPrice()) - Float.parseFloat(coupon.price));
                            priceView.setText(getString(R.string.总计) + payPrice);
                            couponApplied = true;
                        }
                    }
                    // The total is written after either branch, so it shows the discounted or
                    // plain price.
                    priceView.setText(getString(R.string.总计) + payPrice);
                    // The adapter keeps its own selection, which drives the highlight drawn on
                    // refresh.
                    adapter.selectedIndex = index;
                    adapter.refresh();
                }
            }
        });
        // The adapter must hold the data before selectDefaultCharge reads vipList through
        // adapter.selectedIndex.
        adapter.setData(vipList);
        vipRecycler.setAdapter(adapter);
        selectDefaultCharge();
    }

    /**
     * Called from the agreement dialog: it ticks the checkbox state and goes straight on to
     * payment.
     */
    private void acceptAgreement(){
        choiceImage.setImageResource(R.mipmap.icon_choose);
        agreeChecked = true;
        requestPayment();
    }

    private void initViews(View root) {
        if (getArguments() != null) {
            // vipList must be read here, before initVipAdapter uses it.
            vipList = (List<ChargeInfo>) getArguments().getSerializable("vips");
        }

        userInfoLayout = root.findViewById(R.id.m_userinfo_rl);
        headImage = root.findViewById(R.id.m_head_iv);
        nameView = root.findViewById(R.id.m_name_tv);
        dividerView = root.findViewById(R.id.line);
        backgroundImage = root.findViewById(R.id.m_backgroud_iv);
        vipTimeView = root.findViewById(R.id.m_viptime_tv);
        vipTipView = root.findViewById(R.id.m_viptip_tv);
        vipRecycler = root.findViewById(R.id.m_vip_gv);
        priceView = root.findViewById(R.id.m_price_tv);
        wxpayLayout = root.findViewById(R.id.m_wxpay_ll);
        alipayLayout = root.findViewById(R.id.m_alipay_ll);
        wxChooseImage = root.findViewById(R.id.m_choose_wx_iv);
        aliChooseImage = root.findViewById(R.id.m_choose_ali_iv);
        vipImage = root.findViewById(R.id.m_vip_iv);
        tipView = root.findViewById(R.id.m_tip_tv);
        getCouponLayout = root.findViewById(R.id.m_get_coupon_ll);
        couponPriceView = root.findViewById(R.id.m_coupon_price_tv);
        couponTimeView = root.findViewById(R.id.m_coupon_time_tv);
        couponNameView = root.findViewById(R.id.m_coupon_name_tv);
        tagView = root.findViewById(R.id.m_tag_tv);
        choiceImage = root.findViewById(R.id.m_choice_iv);
        agreementView = root.findViewById(R.id.m_xieyi_tv);

        // The notice is built from string resources; the four marker strings below are found in it
        // to place the spans.
        String tip = new String(getString(R.string.若开通特权后) + getString(R.string.开通会员后) + getString(R.string.VIP特权仅限) + getString(R.string.暂不支持) + getString(R.string.真人配音一单一价) + getString(R.string.开通特权则) + getString(R.string.用户协议) + "、" + getString(R.string.隐私协议) + getString(R.string.及) + getString(R.string.特权服务协议) + "。\n" + getString(R.string.特权时长中) + getString(R.string.如有其他疑问));
        SpannableStringBuilder spannable = new SpannableStringBuilder(tip);

        String markStr1 = getString(R.string.暂不支持);
        String markStr2 = getString(R.string.用户协议);
        String markStr3 = getString(R.string.隐私协议);
        String markStr4 = getString(R.string.特权服务协议);

        // indexOf returns the first match, so the span lands on the first place each marker text
        // appears in the notice.
        int index1 = tip.indexOf(markStr1);
        int index2 = tip.indexOf(markStr2);
        int index3 = tip.indexOf(markStr3);
        int index4 = tip.indexOf(markStr4);

        // The "not supported" marker is only coloured; the three agreement names below get both a
        // click span and a colour span over the same range.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3661")), index1, index1 + markStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spannable.setSpan(termsSpan, index2, index2 + markStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(foregroundColorSpan1, index2, index2 + markStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spannable.setSpan(privacySpan, index3, index3 + markStr3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(foregroundColorSpan2, index3, index3 + markStr3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan3 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        spannable.setSpan(memberSpan, index4, index4 + markStr4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(foregroundColorSpan3, index4, index4 + markStr4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setText(spannable);

        // The plan cards scroll horizontally; adapter is still null here and is set again in
        // initVipAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        vipRecycler.setLayoutManager(layoutManager);
        vipRecycler.setAdapter(adapter);

        wxpayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        priceView.setOnClickListener(this);
        choiceImage.setOnClickListener(this);
        agreementView.setOnClickListener(this);

        String markText = "《会员协议》";
        // Html.fromHtml renders the font tag so the agreement title appears in red after the
        // prompt text.
        agreementView.setText(Html.fromHtml("开通前请阅读<font color='#F33B3D'>" + markText + "</font>"));

        initVipAdapter();
    }

    /**
     * Picks the plan with the largest getQuantityInt; the strict comparison keeps the first of
     * equal maxima, so quantities 1, 12, 12 select index 1. If no quantity is above 0, the
     * previous adapter.selectedIndex is kept.
     */
    private void selectDefaultCharge() {
        if (vipList != null) {
            int max = 0;
            for (int i = 0; i < vipList.size(); i++) {
                if (vipList.get(i).getQuantityInt() > max) {
                    max = vipList.get(i).getQuantityInt();
                    adapter.selectedIndex = i;
                    adapter.highlightedIndex = i;
                }
            }
            // An out-of-range leftover index falls back to the first plan.
            if (adapter.selectedIndex >= vipList.size() || adapter.selectedIndex < 0) {
                adapter.selectedIndex = 0;
            }

            ChargeInfo item = vipList.get(adapter.selectedIndex);
            // Prices reset to the undiscounted promotion price; callers that want a coupon
            // discount apply it afterwards.
            payPrice = item.getPromotionPrice();
            productId = item.getProductId();
            originalPrice = payPrice;
            priceView.setText(getString(R.string.总计) + payPrice);
            adapter.refresh();
        }
    }

    /**
     * Fills the header from AccountSession and UserSettings and picks the VIP line texts; called
     * on first setup and on the "userinfo" message.
     */
    private void refreshUserInfo() {
        String headIcon = AccountSession.getInstance().photo;
        ImageLoader.with(getActivity()).placeholder(R.mipmap.icon_default_head).setModel(headIcon).intoView(headImage);

        // Name falls back from nickname (a literal "null" counts as missing) to userName, then to
        // the default member string.
        if (StringUtil.hasText(AccountSession.getInstance().nickname) && !AccountSession.getInstance().nickname.equals("null")) {
            nameView.setText(AccountSession.getInstance().nickname);
        } else if (StringUtil.hasText(AccountSession.getInstance().userName)) {
            nameView.setText(AccountSession.getInstance().userName);
        } else {
            nameView.setText(R.string.普通会员);
        }

        // The end time is read before loadVipInfo runs, and the status after it.
        String vipEndTime = UserSettings.getInstance().getVipEndTime();
        UserSettings.getInstance().loadVipInfo();
        vipStatus = UserSettings.getInstance().getVipStatus();
        String vipBuyTip = RemoteConfig.getInstance().getYearVipBuyText();
        // The remote text is split on "|": part 0 is shown to non-VIP users, part 2 to VIP users
        // when there are at least three parts, otherwise a fixed string.
        String[] strings = vipBuyTip.split("\\|");
        if (StringUtil.isEmptyText(vipStatus)) {
            vipTime = getString(R.string.您还没有开通);
            vipTip = strings[0];
        } else if (vipStatus.equals("1")) {
            if (StringUtil.isEmptyText(vipEndTime)) {
                vipTime = "-";
            } else {
                // vipEndTime is expected to start with a four-digit year and hold at least ten
                // characters; an end year more than 30 years past the current year is shown as
                // lifetime, otherwise the first ten characters plus the expiry word.
                if (Integer.parseInt(vipEndTime.substring(0, 4)) - Integer.parseInt(CommonUtils.formatTimestamp("" + System.currentTimeMillis() / 1000, "yyyy")) > 30) {
                    vipTime = getString(R.string.终身会员);
                } else {
                    vipTime = vipEndTime.substring(0, 10) + getString(R.string.到期);
                }
            }
            if (strings.length > 2) {
                vipTip = strings[2];
            } else {
                vipTip = getString(R.string.开通VIP普通主播无限使用);
            }
        } else {
            vipTime = getString(R.string.您还没有开通);
            vipTip = strings[0];
        }

        vipTimeView.setText(vipTime);
        vipTipView.setText(vipTip);
    }

    /**
     * The list is cast to Serializable, so it must be a serializable List implementation such as
     * ArrayList or the cast throws.
     */
    public static VipFragment newInstance(List<ChargeInfo> data) {
        VipFragment fragment = new VipFragment();
        Bundle args = new Bundle();
        args.putSerializable("vips", (Serializable) data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * checkPayAgreement takes payType and calls back with an index; only index 1 starts a payment.
     */
    private void requestPayment() {
        CommonUtils.checkPayAgreement(getActivity(), payType, (index) -> {
            if (index == 1) {
                // A coupon-specific productId stored by "coupon_get" replaces the plan's id when
                // the formatted price and index match.
                if (couponProductMap.get("" + CommonUtils.formatDecimal("0", payPrice) + "_" + adapter.selectedIndex) != null) {
                    productId = couponProductMap.get("" + CommonUtils.formatDecimal("0", payPrice) + "_" + adapter.selectedIndex);
                }
                // payType 1 goes to WxPayHelper with type "1"; any other value goes to
                // AlipayPayHelper with "2". Both prices are parsed as doubles here.
                if (payType == 1) {
                    WxPayHelper.getInstance(getActivity()).startPay(productId, "1", Double.parseDouble(payPrice), Double.parseDouble(originalPrice), payMode, getActivity());
                } else {
                    AlipayPayHelper.getInstance(getActivity()).payMember(productId, "2", Double.parseDouble(payPrice), Double.parseDouble(originalPrice), payMode, getActivity());
                }
            }

        });
    }

    /**
     * Only resets the checkbox image; agreeChecked keeps its value.
     */
    public void resetAgreement() {
        choiceImage.setImageResource(R.mipmap.icon_choose);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_wxpay_ll:
                payType = 1;
                wxChooseImage.setImageResource(R.mipmap.icon_choice_red);
                aliChooseImage.setImageResource(R.mipmap.icon_unchoose);
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                wxChooseImage.setImageResource(R.mipmap.icon_unchoose);
                aliChooseImage.setImageResource(R.mipmap.icon_choice_red);
                break;
            case R.id.m_price_tv:
                if (AccountSession.getInstance().isLoggedIn()) {
                    // A plan under 90 cannot use the coupon; payPrice itself is not changed here.
                    if (Float.parseFloat(originalPrice) < 90) {
                        couponApplied = false;
                    }
                    // end_time is in seconds, so it is compared with the current time divided by
                    // 1000; an expired coupon sends the undiscounted price.
                    if (couponApplied && Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000 <= 0) {
                        payPrice = originalPrice;
                    }
                    // Set before the agreement check, so even a dialog that is later dismissed
                    // marks this fragment as paying.
                    agreementChecked = true;
                    if (agreeChecked) {
                        requestPayment();
                    } else {
                        ShowVipXieyiDialog dialog = new ShowVipXieyiDialog(getActivity());
                        dialog.setListener(() -> {
                            acceptAgreement();
                        });
                        dialog.show();
                        // Payment waits for the dialog's listener, which calls acceptAgreement.
                        return;
                    }
                } else {
                    // Logged-out users get a dialog whose confirm opens the login flow.
                    AskDialog loginDialog = new AskDialog(getActivity(), "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    loginDialog.setListener(new AskDialog.AskDialogListener() {
                        @Override
                        public void onCancel() {
                            loginDialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goToLogin(getActivity());
                        }

                    });
                    loginDialog.show();
                }
                break;
            case R.id.m_xieyi_tv:
                HelpActivity.startWithTitle(getActivity(), "会员协议", "http://www.voice-studio.example/newapp/default/#/pages/agreement/agreement?app=示例应用&abb=示例&c=示例公司&type=py");
                break;
            // Toggles both the agreement flag and its checkbox image.
            case R.id.m_choice_iv:
                if (agreeChecked) {
                    agreeChecked = false;
                    choiceImage.setImageResource(R.mipmap.icon_unchoose);
                } else {
                    choiceImage.setImageResource(R.mipmap.icon_choice_red);
                    agreeChecked = true;
                }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the bus is registered before initViews so it is ready when
        // the views are set up.
        View root = inflater.inflate(R.layout.fragment_vip, null);

        RxBus.get().register(this);

        //初始化控件
        initViews(root);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        RxBus.get().unregister(this);
    }

    /**
     * All "refresh" messages arrive on the main thread and are told apart by tagMessage.tag.
     */
    @Subscribe(tags = {@Tag(value = "refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        String tag = tagMessage.tag;
        Logger.print(tag);
        if (tag.equals("pay_vip_success")) {
            GuestLoginManager.getInstance().checkLoginOnResume(requireActivity());

            couponFilePath = PathConfig.couponDataPath();
            File file = new File(couponFilePath);

            // The coupon file is deleted only when this fragment started the payment with a coupon
            // applied; the "coupon_use" it posts also reaches this fragment and hides the coupon
            // area.
            if (agreementChecked && couponApplied && file.exists()) {
                file.delete();
                RxBus.get().post("refresh", new TagMessage("coupon_use"));
            }
            if (agreementChecked) {
                PayManager.getInstance().onPaySuccess(getActivity(), payPrice);
            }
        } else if (tag.equals("coupon_get")) {
            // An expired charge cache hides the coupon area and skips the rest.
            if (ChargeCache.getInstance().isExpired()) {
                getCouponLayout.setVisibility(View.GONE);
                return;
            }
            coupon = tagMessage.getCouponInfos();
            File file = new File(PathConfig.couponDataPath());
            coupon = tagMessage.getCouponInfos();
            // Shows the coupon value and a "90 or more" label with the value formatted without
            // decimals.
            couponPriceView.setText("" + CommonUtils.formatDecimal("#.##", coupon.price));
            Logger.print(JsonFileUtils.toJson(coupon));
            couponNameView.setText("满90立减" + CommonUtils.formatDecimal("#", coupon.price + "") + "元");
            // Discounting needs the cached file and at least one plan; selectDefaultCharge first
            // resets to the largest plan at its full price.
            if (file.exists() && vipList.size() > 0) {
                selectDefaultCharge();
                ChargeInfo chargeInfo = vipList.get(adapter.selectedIndex);
                originalPrice = chargeInfo.getPromotionPrice();
                // Here the threshold is 90 or more: a 198 plan with a 30 coupon pays "168.0".
                if (Float.parseFloat(chargeInfo.getPromotionPrice()) >= 90) {
                    payPrice = "" + (Float.parseFloat(chargeInfo.getPromotionPrice()) - Float.parseFloat(coupon.price));
                }else{
                    payPrice = chargeInfo.getPromotionPrice();
                }
                productId = chargeInfo.getProductId();
                getCouponLayout.setClickable(false);
                couponApplied = true;
                // Stores the productId under the discounted price with index 0 for
                // requestPayment's lookup.
                couponProductMap.put("" + CommonUtils.formatDecimal("0", payPrice) + "_" + 0, productId);

                // With total 1 the prices are updated but the area, the total text and the
                // countdown are left as they were.
                if (tagMessage.total == 1) {
                    return;
                }
                getCouponLayout.setVisibility(View.VISIBLE);
                priceView.setText(getString(R.string.总计) + payPrice);
                // Remaining time in seconds; the countdown view takes milliseconds.
                long remainTime = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000;
                if (remainTime < 0) {
                    getCouponLayout.setVisibility(View.GONE);
                } else {
                    // Coupons lasting under a day show hours, minutes and seconds; a day or longer
                    // also shows days.
                    long totalTime = Long.parseLong(coupon.end_time) - Long.parseLong(coupon.start_time);
                    DynamicConfig.Builder builder = new DynamicConfig.Builder();
                    if (totalTime < 3600) {//小于1小时
                        builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
                    } else if (totalTime < 3600 * 24) {//小于1天
                        builder.setShowDay(false).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
                    } else {
                        builder.setShowDay(true).setShowHour(true).setShowMinute(true).setShowSecond(true).setShowMillisecond(false);
                    }
                    DynamicConfig config = builder.build();
                    couponTimeView.dynamicShow(config);
                    couponTimeView.start(remainTime * 1000);
                    couponTimeView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            // When the countdown ends it posts "coupon_over", handled further down
                            // in this method.
                            RxBus.get().post("refresh", new TagMessage("coupon_over"));
                        }
                    });
                }
            }
        } else if (tag.equals("coupon_use")) {
            getCouponLayout.setVisibility(View.GONE);
        } else if (tag.equals("coupon_over")) {
            File file = new File(PathConfig.couponDataPath());
            file.delete();
            // INVISIBLE keeps the area's space in the layout, unlike GONE in the other branches.
            getCouponLayout.setVisibility(View.INVISIBLE);
            couponApplied = false;
            // Resets the total to the undiscounted price of the largest plan.
            selectDefaultCharge();
        } else if (tag.equals("userinfo")) {
            refreshUserInfo();
        } else if (tag.equals("vip_index") && tagMessage.total == 0) {
            originalPrice = vipList.get(tagMessage.position).getPromotionPrice();
            if (Float.parseFloat(vipList.get(tagMessage.position).getPromotionPrice()) >= 90) {
                payPrice = "" + (Float.parseFloat(vipList.get(tagMessage.position).getPromotionPrice()) - Float.parseFloat(coupon.price));
            } else {
                payPrice = vipList.get(tagMessage.position).getPromotionPrice();
            }
            // originalPrice keeps the undiscounted price, so the pay helpers receive both prices.
            priceView.setText(getString(R.string.总计) + payPrice);
            // Keeps the adapter highlight on the plan chosen by the message.
            adapter.selectedIndex = tagMessage.position;
            adapter.refresh();
        }
    }
}
