/*
 * Shows the invite-for-commission screen: two BillsFragment tabs, commission-rate labels built
 * from the remote proxy reward string, a styled tips text, and balance figures loaded once from
 * UserBindingApi in initView. The loaded withdrawable amount is kept in cashBalance, which the
 * withdraw dialog reads to pick its message, so until the load succeeds that dialog shows the
 * no-commission text. Sharing needs a logged-in user and sets shareUrl, which the WeChat
 * mini-program share then reads. The link option reuses a link cached in SharedPrefs with its
 * timestamp for one day; after that it fetches an access token, then a URL link, and caches the
 * new result through onLinkFetched.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.AudioTimeUtils;
import app.prefs.SharedPrefs;
import text.util.chars.StringUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.api.request.UserBindingApi;
import com.galdarex.fishes.api.request.WeChatLinkClient;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.LiliIlll.JsonFileUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.bl.bizinterface.model.InviteInfo;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.ui.fragment.BillsFragment;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;

/**
 * 邀请赚钱页面
 */
public class InviteToEarnCashActivity extends BaseActivity {

    /**
     * 86,400,000 ms, which fits in an int; onShareLineClick compares a cached link's age against
     * it.
     */
    private static final int millisPerDay = 1000 * 60 * 60 * 24;

    // 页卡标题
    private final String[] tabTitles = {"赚钱攻略", "打款晒单"};
    // pagerAdp与tabLayout viewpager绑定
    private MyPagerAdapter pagerAdapter;
    /**
     * Its titles come from tabTitles, so the two labels line up with the adapter's two pages.
     */
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    // 邀请人数
    private TextView numberOfInviteesTv;
    // 累计收益
    private TextView cumulativeIncomeTv;
    // 已提取金额
    private TextView extractedTv;
    // 可提现金额
    private TextView canBeWithdrawnTv;
    // 一级佣金比例
    private TextView tierOneCommissionRateTv;
    // 二级佣金比例
    private TextView tierTwoCommissionRateTv;
    // 温馨提示内容
    private TextView kindTipsTv;
    // 分享链接
    private String shareUrl;
    // 可提取金额
    private String cashBalance = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_to_earn_cash;
    }

    @Override
    protected void initView() {
        View backView = findViewById(R.id.back);
        setStatusBarView(findViewById(R.id.title_rl), true);
        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);

        numberOfInviteesTv = findViewById(R.id.number_of_invitees_tv);
        cumulativeIncomeTv = findViewById(R.id.cumulative_income_tv);
        extractedTv = findViewById(R.id.extracted_tv);
        canBeWithdrawnTv = findViewById(R.id.can_be_withdrawn_tv);
        tierOneCommissionRateTv = findViewById(R.id.tier_one_commission_rate_tv);
        tierTwoCommissionRateTv = findViewById(R.id.tier_two_commission_rate_tv);
        kindTipsTv = findViewById(R.id.kind_tips_tv);

        backView.setOnClickListener((View view) -> onBackClick(view));
        findViewById(R.id.withdrawn_tv).setOnClickListener(view -> onWithdrawClick(view));
        findViewById(R.id.share_tv).setOnClickListener(view -> onShareClick(view));
        findViewById(R.id.my_invitation_tv).setOnClickListener(view -> onInvitedClick(view));

        // 初始化页卡adapter,并绑定ViewPager
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // The adapter has to be set before tabLayout.setViewPager, which reads the pager's pages
        // to build its tabs.
        viewPager.setAdapter(pagerAdapter);
        // 为标签指定标题, 同时也绑定了ViewPager
        tabLayout.setViewPager(viewPager, tabTitles);

        // 拼接佣金比例
        String[] proxyRewards = RemoteConfig.getInstance().getProxyReward().split(";");
        // The remote value must have at least two ';'-separated parts: part 0 is the tier-one rate
        // and part 1 the tier-two rate. Each part is scaled by 100 with 0 decimals and put into
        // the commission_rate format, so "0.1;0.05" gives labels for 10 and 5.
        String tierTowProxyReward = String.format(getString(R.string.commission_rate), CommonUtils.multiplyDecimal(proxyRewards[1], "100", 0));
        String tierOneProxyReward = String.format(getString(R.string.commission_rate), CommonUtils.multiplyDecimal(proxyRewards[0], "100", 0));
        // Only the last character of each label is enlarged by applyRateStyle.
        applyRateStyle(tierOneCommissionRateTv, tierOneProxyReward);
        applyRateStyle(tierTwoCommissionRateTv, tierTowProxyReward);

        // 设置注意事项
        String tips = "1、如何提现?\n" +
                "可在“用户中心->智能客服”联系客服提现。\n\n" +
                "2、为什么我邀请的人充值后，我没有佣金？\n" +
                "(1)被邀请人需要是没有使用过本产品的新用户。\n" +
                "(2)被邀请人已经被其他用户邀请过了，不是你邀请的新用户。\n" +
                "(3)需要通过本页面进行转发或生成专属海报推广才有效\n\n" +
                "3.怎样才能赚更多的佣金？\n" +
                "尽早邀请新用户锁定下级（即我的下下级），后续下下级用户所有消费都有" +
                tierTowProxyReward + "的佣金。\n";
        // The bold and colour spans below use fixed character offsets into tips. Any edit to the
        // text before the tier-two rate moves those offsets and must be matched here; the last
        // grey span runs to tips.length() so it still covers the inserted rate whatever its
        // length.
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 28, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 132, 147, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The flag 33 is the same value as Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, used by the bold
        // spans above.
        builder.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)), 7, 28, 33);
        builder.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)), 51, 132, 33);
        builder.setSpan(new ForegroundColorSpan(getColor(R.color.second_txt)), 147, tips.length(), 33);
        kindTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        kindTipsTv.setText(builder);

        // 获取邀请数据
        loadInviteInfo();
    }

    /**
     * On success it fills all four figures and stores cash in cashBalance. An empty body or a
     * failure leaves the layout's default text and keeps cashBalance at "0".
     */
    private void loadInviteInfo() {
        new UserBindingApi(InviteToEarnCashActivity.this).fetchBalance(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onSuccess(String json) {
                // Without this check an empty response would reach the JSON parse.
                if (!StringUtil.isEmptyText(json)) {
                    InviteInfo inviteInfo = JsonFileUtils.fromJson(json, InviteInfo.class);
                    // 邀请人数
                    applyAmountStyle(inviteInfo.inviteNum + "人", numberOfInviteesTv);
                    // 累计收益
                    applyAmountStyle(inviteInfo.totalCash + "元", cumulativeIncomeTv);
                    // 已提取金额
                    applyAmountStyle(CommonUtils.subtractDecimal(inviteInfo.totalCash, inviteInfo.cash, 0) + "元", extractedTv);
                    // 可提现金额
                    cashBalance = inviteInfo.cash;
                    // From here on the withdraw dialog uses this value instead of the initial "0".
                    canBeWithdrawnTv.setText(String.format(getString(R.string.can_be_withdrawn), cashBalance));
                    // 本地持久化存储邀请人数
                    SharedPrefs.put(InviteToEarnCashActivity.this, "number_of_invitees", inviteInfo.inviteNum);
                }
            }

            // Failures are dropped without a message, so the screen keeps whatever it showed
            // before.
            @Override
            public void onFailed(String errorMsg) {
            }
        });
    }

    /**
     * 赚钱攻略合计数字的样式
     *
     * @param str  合计
     * @param view 各类数字控件
     */
    private void applyAmountStyle(String str, TextView view) {
        // str must not be empty, or the span start of length - 1 becomes -1; each caller appends a
        // unit character ("人" or "元"), and that unit is the character this method styles.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // 设置最后一个字的颜色
        builder.setSpan(new ForegroundColorSpan(getColor(R.color.title_txt)), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置字体的大小
        builder.setSpan(new AbsoluteSizeSpan(18, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link movement method only affects clickable spans; this text has none, so it changes
        // nothing visible.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(builder);
    }

    /**
     * Two fixed pages; position 0 and 1 go to BillsFragment.newInstance and match the two
     * tabTitles entries.
     */
    private static class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return BillsFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must stay equal to tabTitles.length, or tabs and pages fall out of step.
            return 2;
        }
    }

    /**
     * 赚钱攻略佣金比例的数字样式
     */
    private void applyRateStyle(TextView view, String title) {
        // The last character of the formatted rate is set to 24 dip; the true argument makes the
        // size density-independent.
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new AbsoluteSizeSpan(24, true), title.length() - 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(builder);
    }

    /**
     * 返回图标点击事件
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * 提现按钮的点击事件
     */
    private void onWithdrawClick(View view) {
        showWithdrawDialog();
    }

    /**
     * 提现规则Dialog
     */
    private void showWithdrawDialog() {
        // The same dialog_tips layout is reused by showCopyLinkDialog, which also relabels its
        // button.
        ActionDialog.Builder builder = new ActionDialog.Builder<>(this)
                .setLayout(R.layout.dialog_tips)
                .setGravity(Gravity.CENTER)
                .setAnimStyle(R.style.ScaleAnimStyle)
                .addClick(R.id.ok_tv, (dialog, view) -> {
                    dialog.dismiss();
                });
        // Not cancelable, so the user can only close it with the ok button.
        builder.setCancelable(false);
        TextView contentTv = (TextView) builder.findViewById(R.id.content_tv);
        // intValue truncates toward zero: "199.99" gives 199 and the below-200 message, "0.5"
        // gives 0 and the no-commission message, and a negative value also takes that last branch.
        // cashBalance must parse as a decimal, or BigDecimal throws.
        int cashBalanceCompare = new BigDecimal(cashBalance).intValue();
        if (cashBalanceCompare > 0 && cashBalanceCompare < 200) {
            contentTv.setText("满200才能提现，继续分享赚佣金吧");
        } else if (cashBalanceCompare >= 200) {
            contentTv.setText("可在“用户中心->智能客服”联系客服提现");
        } else {
            contentTv.setText("暂无佣金可提现，快去分享赚佣金吧");
        }
        builder.show();
    }

    /**
     * 我的邀请点击事件
     */
    private void onInvitedClick(View view) {
        startActivity(new Intent(this, InvitedActivity.class));
    }

    /**
     * 分享好友按钮点击事件
     */
    private void onShareClick(View view) {
        showShareDialog();
    }

    /**
     * 分享好友Dialog
     */
    private void showShareDialog() {
        // A logged-out user is sent to login first, because the share path needs
        // AccountSession.userId.
        if (!AccountSession.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // Stored in a field so onShareWeixinClick, which runs later from the dialog, can use the
        // start path built with the current user id.
        shareUrl = RemoteConfig.getInstance().getMiniProgramStartPath() + "?userid=" + AccountSession.userId;
        ActionDialog.Builder builder = new ActionDialog.Builder<>(this)
                .setLayout(R.layout.dialog_share2)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.BottomAnimStyle)
                .addClick(R.id.share_weixin, (dialog, view) ->
                        onShareWeixinClick(dialog, view))
                .addClick(R.id.share_poster, (dialog, view) ->
                        onSharePosterClick(dialog, view))
                .addClick(R.id.share_line, (dialog, view) ->
                        onShareLineClick(dialog, view));
        builder.setCancelable(true);
        builder.show();
    }


    private void onShareWeixinClick(ActionDialog dialog, View view) {
        // The SDK handle is made again on every click and not kept.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(InviteToEarnCashActivity.this, "YOUR_WX_APP_ID");
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // In the WeChat SDK, webpageUrl is the page that clients without mini-program support open
        // instead.
        miniProgramObj.webpageUrl = "https://weixin.qq.com/";
        miniProgramObj.miniprogramType = 0;
        // userName is the mini-program id from remote config, and path is the shareUrl built in
        // showShareDialog.
        miniProgramObj.userName = RemoteConfig.getInstance().getShareVipSmallId();
        miniProgramObj.path = shareUrl;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = getString(R.string.app_name);
        msg.description = "";
        Bitmap bmp = ((BitmapDrawable) getDrawable(R.mipmap.ic_weixin_thumb_data)).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compressing the bundled image to JPEG at quality 40 keeps the bytes small enough for
        // thumbData.
        bmp.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        byte[] bytes= baos.toByteArray();
        msg.thumbData =bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends the card to a chat instead of to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);

        dialog.dismiss();
    }

    private void onSharePosterClick(ActionDialog dialog, View view) {
        startActivity(new Intent(this, QrCodeActivity2.class));
        dialog.dismiss();
    }

    /**
     * 生成口令按钮的点击事件
     */
    private void onShareLineClick(ActionDialog dialog, View view) {
        // The cached value has the form "timestamp;link", as written by onLinkFetched; the default
        // "" means nothing has been cached yet.
        String bizWXGetUrlRequest = (String) SharedPrefs.get(this, "BizWXGetUrlRequest", "");
        if (StringUtil.isEmptyText(bizWXGetUrlRequest)) {
            // 获取AccessToken
            fetchShareLink();
        } else {
            // strings[1] is the text between the first and second ';', so only that part is shown
            // as the link.
            String[] strings =  bizWXGetUrlRequest.split(";");
            // 缓存的口令超过一天则重新获取
            String timeDifference = CommonUtils.subtractDecimal(AudioTimeUtils.currentTimestampString(), strings[0], 0);
            // For example, with a stored 1,000 and a current 86,401,000 the difference is
            // 86,400,000, which reaches millisPerDay and triggers a new fetch. Anything younger is
            // shown from the cache.
            if (Long.parseLong(timeDifference) >= millisPerDay) {
                // 获取AccessToken
                fetchShareLink();
            } else {
                showCopyLinkDialog(strings[1]);
            }
        }
        // The share sheet is closed on every branch. A fetch then shows its own dialog later from
        // onLinkFetched.
        dialog.dismiss();
    }

    /**
     * 分享好友获取口令请求
     */
    private void fetchShareLink() {
        // The same client goes into InviteLoginCallback and comes back through onPosterRequested,
        // so one instance carries both the token step and the link step.
        WeChatLinkClient weChatLinkClient = new WeChatLinkClient(InviteToEarnCashActivity.this);
        weChatLinkClient.fetchAccessToken(new InviteLoginCallback(this, weChatLinkClient));
    }

    /**
     * 持久化存储口令
     */
    public void onLinkFetched(String result) {
        // The timestamp goes first, so onShareLineClick can split on ';' and read the age from
        // strings[0].
        SharedPrefs.put(InviteToEarnCashActivity.this, "BizWXGetUrlRequest", AudioTimeUtils.currentTimestampString() + ";" + result);
        // runOnUiThread runs the dialog on the main thread whatever thread delivers the result;
        // the cache write above happens first.
        runOnUiThread(() -> showLinkDialog(result));
    }

    /**
     * 用AccessToken请求推广链接
     */
    public void onPosterRequested(WeChatLinkClient weChatLinkClient, String accessToken) {
        // Second step: the token from the first request is used to ask for the link, and
        // InviteCashCallback gets the result.
        weChatLinkClient.generateUrlLink(accessToken, new InviteCashCallback(this));
    }

    /**
     * 显示口令
     */
    private void showLinkDialog(String result) {
        // The same copy dialog is used for fresh links and for cached ones.
        showCopyLinkDialog(result);
    }

    /**
     * 拷贝口令
     */
    private void showCopyLinkDialog(String result) {
        ActionDialog.Builder builder = new ActionDialog.Builder<>(this)
                .setLayout(R.layout.dialog_tips)
                .setGravity(Gravity.CENTER)
                .setAnimStyle(R.style.ScaleAnimStyle)
                .addClick(R.id.ok_tv, (dialog, view) ->
                        onCopyClick(result, dialog, view));
        // Not cancelable, so the dialog only closes through the copy button, which copies as it
        // closes.
        builder.setCancelable(false);
        TextView contentTv = (TextView) builder.findViewById(R.id.content_tv);
        TextView okTv = (TextView) builder.findViewById(R.id.ok_tv);
        contentTv.setText("成功获取您的专属推广链接（链接有效期时间29天），复制链接分享好友！");
        okTv.setText("复制");
        builder.show();
    }

    /**
     * 拷贝口令的点击事件
     */
    private void onCopyClick(String result, ActionDialog dialog, View view) {
        // The lambda captured result when the dialog was built, so the text copied is the link
        // that was shown.
        ClipboardHelper.getInstance().copyToClipboard(InviteToEarnCashActivity.this, result);
        dialog.dismiss();
    }
}
