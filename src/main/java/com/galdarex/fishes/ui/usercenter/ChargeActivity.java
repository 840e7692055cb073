/*
 * Runs the membership purchase screen, with a member-plan tab and, for active members only, a
 * second tab of top-up packs that share one product list, one pay button and one payment flow.
 * Each page refresh reloads products and, for non-members, coupons, and refreshes account rights;
 * results are dropped when a newer request or an account change has superseded them. A coupon
 * claim is stored locally as a deadline under a per-account key, and a one-second refresher keeps
 * countdowns, prices and the coupon dialog current. Paying runs through agreement, payment-method
 * and coupon checks before MemberPayment, whose PayStatusListener callback refreshes the button
 * and the page.
 */
package com.galdarex.fishes.ui.usercenter;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import app.prefs.ToastUtil;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.api.account.MemberCatalog;
import com.galdarex.fishes.api.account.MemberPayment;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextBean;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.adapter.rv.NoScrollLinearLayoutManager;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.AppConfig;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter2;
import com.galdarex.fishes.ui.adapter.rv.EvaluationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChargeActivity extends BaseActivity implements MemberPayment.PayStatusListener {
    /**
     * Main-looper handler for the one-second couponRefresher; onDestroy removes all of its
     * callbacks.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the network requests, so an account reset can cancel them all with clear() and
     * onDestroy with dispose().
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private TextView memberTab;
    private TextView oilTab;
    private TextView statusView;
    private View couponView;
    private LinearLayout productContainer;
    private TextView noteText;
    private TextView agreementsText;
    private Button payButton;
    private CheckBox agreeCheckBox;
    /**
     * Coupon claim deadlines in epoch seconds, keyed by couponClaimKey; a missing key means the
     * coupon is unclaimed.
     */
    private SharedPreferences claimPrefs;
    private MemberPayment paymentManager;
    private Dialog paymentDialog;
    private Dialog couponDialog;
    private Dialog agreementDialog;

    private List<MemberCatalog.MemberProduct> products = Collections.emptyList();
    private List<MemberCatalog.MemberCoupon> coupons = Collections.emptyList();
    private MemberCatalog.MemberProduct selectedProduct;
    /**
     * pendingCoupon and couponTargetProduct are set only while the coupon dialog is open, and are
     * cleared by its dismiss listener or by dismissCouponDialog.
     */
    private MemberCatalog.MemberCoupon pendingCoupon;
    private MemberCatalog.MemberProduct couponTargetProduct;
    private boolean isMember;
    private boolean couponPromptShown;
    private boolean loadingProducts;
    /**
     * True while the last tick saw a coupon still inside its deadline, so the tick on which it
     * ends can re-render the cards.
     */
    private boolean couponWindowActive;
    /**
     * Set when the screen was opened for the top-up tab before membership was confirmed; the next
     * successful rights refresh resolves it.
     */
    private boolean autoSwitchPending;
    private boolean oilMode;
    private boolean destroyed;
    /**
     * Incremented by each product load and by an account reset; a product callback whose captured
     * value no longer matches is ignored.
     */
    private int sessionSeq;
    /**
     * Same guard as sessionSeq, but for coupon loads, so a late coupon response can't overwrite a
     * newer one.
     */
    private int orderRequestSeq;
    /**
     * Snapshot of the session ids taken by loadAccountIds; callbacks compare against it to spot an
     * account change.
     */
    private String accountKey;
    private String accountToken;
    /**
     * Runs every second until destroyed. It redraws the pay button while a coupon counts down, on
     * the tick it ends, or when no coupon remains but the coupon card still shows. It re-renders
     * the cards once when the window closes, so prices revert.
     */
    private final Runnable couponRefresher = new Runnable() {
        @Override
        public void run() {
            if (destroyed) return;
            MemberCatalog.MemberCoupon coupon = findAvailableCoupon();
            boolean activeCoupon = coupon != null && couponRemainingSeconds(coupon) > nowSeconds();
            if (activeCoupon || couponWindowActive || (coupon == null && couponView.getVisibility() == View.VISIBLE)) {
                refreshPayButton();
            }
            if (couponWindowActive && !activeCoupon) renderProducts();
            couponWindowActive = activeCoupon;
            refreshCouponDialog();
            uiHandler.postDelayed(this, 1000L);
        }
    };

    @Override protected int getLayoutId() { return R.layout.activity_charge; }

    @Override protected void initView() {
        RxBus.get().register(this);
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));
        memberTab = findViewById(R.id.member_tab);
        oilTab = findViewById(R.id.member_oil_tab);
        statusView = findViewById(R.id.member_status);
        couponView = findViewById(R.id.member_coupon);
        noteText = findViewById(R.id.member_note);
        agreementsText = findViewById(R.id.member_agreements);
        productContainer = findViewById(R.id.member_products);
        payButton = findViewById(R.id.member_pay);
        agreeCheckBox = findViewById(R.id.member_agree);
        claimPrefs = getSharedPreferences("member_coupon_claims_v1", MODE_PRIVATE);
        paymentManager = MemberPayment.getInstance(this);
        paymentManager.setListener(this);

        findViewById(R.id.member_back).setOnClickListener(view -> onBackPressed());
        memberTab.setOnClickListener(view -> switchTab(false));
        oilTab.setOnClickListener(view -> switchTab(true));
        statusView.setOnClickListener(view -> {
            if (!AccountSession.getInstance().isLoggedIn()) {
                CommonUtils.goToLogin(this);
            } else {
                refreshPage();
            }
        });
        couponView.setOnClickListener(view -> showCouponDialog(false));
        payButton.setOnClickListener(view -> submitPayment());
        bindAgreementText();
        MemberPrivilegeGrid.populate(findViewById(R.id.member_privileges), this::showMemberRights);

        BaseRecyclerAdapter2<TextBean> evaluationAdapter = new EvaluationAdapter(this, R.layout.item_user_evaluation);
        List<TextBean> reviews = new ArrayList<>();
        reviews.add(new TextBean("晨风细语",
                "这个配音app太棒了！它的界面简洁易用，音质清晰，选择丰富。无论是专业配音还是业余爱好者，都能找到自己需要的工具和效果。强烈推荐！",
                1, R.mipmap.default_head));
        reviews.add(new TextBean("山间明月",
                "这款配音app是我用过的最出色的工具之一。它的用户界面非常直观，操作简单。音效质量也非常出色，使我能够快速制作出理想的配音作品。",
                2, R.mipmap.default_head));
        evaluationAdapter.setData(reviews);

        RecyclerView reviewRecycler = findViewById(R.id.user_evaluation_rv);
        reviewRecycler.setLayoutManager(new NoScrollLinearLayoutManager(this));
        reviewRecycler.setAdapter(evaluationAdapter);
        loadAccountIds();
        // An "index" extra of 1 asks for the top-up tab, which opens at once only if membership is
        // already cached as active.
        oilMode = getIntent().getIntExtra("index", 0) == 1 && isMemberActive();
        // Otherwise the request is kept in autoSwitchPending, and refreshPage's rights callback
        // switches tabs if membership turns out to be active.
        autoSwitchPending = getIntent().getIntExtra("index", 0) == 1 && !oilMode;
        refreshPage();
        // Starts the countdown loop; it reschedules itself, so it is posted only here.
        uiHandler.post(couponRefresher);
    }

    @Override public void onBackPressed() {
        // The retention coupon is offered only to a logged-in non-member, once per account session
        // and never during a pending payment; every other case leaves normally.
        if (paymentManager.isPending() || couponPromptShown || isMember || !isLoginReady()) {
            super.onBackPressed();
            return;
        }
        MemberCatalog.MemberCoupon coupon = findAvailableCoupon();
        // A coupon already claimed on this account needs no prompt.
        if (coupon == null || claimPrefs.contains(couponClaimKey(coupon))) {
            super.onBackPressed();
            return;
        }
        couponPromptShown = true;
        // With exitAfterClose true the dialog finishes the activity when it is closed without
        // claiming.
        showCouponDialog(true);
    }

    @Override protected void onDestroy() {
        // Set first so any callback or tick that runs during teardown returns early.
        destroyed = true;
        RxBus.get().unregister(this);
        subscriptions.dispose();
        uiHandler.removeCallbacksAndMessages(null);
        if (paymentManager != null) paymentManager.unregisterListener(this);
        if (paymentDialog != null) paymentDialog.dismiss();
        if (agreementDialog != null) agreementDialog.dismiss();
        // Detaches the dismiss listener first, so closing a retention prompt here can't call
        // finish() again.
        dismissCouponDialog();
        super.onDestroy();
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onMemberRefresh(TagMessage refresh) {
        if (destroyed || paymentManager == null) return;
        // Only account and membership refresh tags matter; other tags on the "refresh" channel are
        // ignored.
        if ("userinfo".equals(refresh.tag) || "vip".equals(refresh.tag)) {
            resetOnAccountChange();
        }
    }

    @Override protected void onResume() {
        super.onResume();
        if (paymentManager == null) return;
        // Catches logout or account switches and membership changes that happened while the screen
        // was in the background, before pending orders are checked.
        resetOnAccountChange();
        paymentManager.checkOrderOnResume();
    }

    @Override public void onPayStatus(boolean success, boolean refresh, String message) {
        if (destroyed) return;
        // After a successful payment the coupon no longer applies, so its dialog is closed.
        if (success) dismissCouponDialog();
        refreshPayButton();
        if (!success && message != null && !message.isEmpty()) {
            ToastUtil.show(this, message);
        }
        if (refresh) refreshPage();
    }

    /**
     * When the session no longer matches the stored ids, all account-bound state is dropped:
     * requests are cancelled, sessionSeq is bumped to reject late product results, and dialogs
     * close before new ids are taken and the page reloads. If the account is unchanged, only a
     * change in membership triggers a reload.
     */
    private void resetOnAccountChange() {
        if (!isLoginReady()) {
            autoSwitchPending = false;
            subscriptions.clear();
            sessionSeq++;
            coupons = Collections.emptyList();
            products = Collections.emptyList();
            selectedProduct = null;
            agreeCheckBox.setChecked(false);
            couponPromptShown = false;
            if (paymentDialog != null) paymentDialog.dismiss();
            if (agreementDialog != null) agreementDialog.dismiss();
            dismissCouponDialog();
            loadAccountIds();
            refreshPage();
        } else if (isMember != isMemberActive()) {
            refreshPage();
        }
    }

    private void loadAccountIds() {
        accountKey = AccountSession.userId;
        accountToken = AccountSession.getInstance().guestId;
    }

    /**
     * False after destroy; otherwise passes the ids captured by loadAccountIds and the session's
     * current ids to VipInfo.verifySignature.
     */
    private boolean isLoginReady() {
        return !destroyed && VipInfo.verifySignature(accountKey, accountToken, AccountSession.userId,
                AccountSession.getInstance().guestId);
    }

    private void refreshPage() {
        // Without a matching login, the product list is cleared and the status line becomes a
        // login prompt; its click handler sends the user to login.
        if (!isLoginReady()) {
            updateTabViews();
            selectedProduct = null;
            products = Collections.emptyList();
            productContainer.removeAllViews();
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("请登录后查看商品，点击登录");
            refreshPayButton();
            return;
        }
        updateTabViews();
        loadProducts();
        loadOrderInfo();
        // Captured so the rights callback can tell whether the account changed while the request
        // was in flight.
        String key = accountKey;
        String token = accountToken;
        RightsManager.getInstance(this).refreshRightsWithCallback("", null, new RightsManager.ResultCallback() {
            @Override public void onSuccess() {
                if (!isSessionValid(key, token)) return;
                boolean wasMember = isMember;
                boolean oldOilMode = oilMode;
                updateTabViews();
                // Resolves a deferred top-up request: members land on the top-up tab, non-members
                // stay on the plan tab.
                if (autoSwitchPending) {
                    autoSwitchPending = false;
                    oilMode = isMember;
                    updateTabViews();
                }
                // Products and coupons are fetched per tab and per membership state, so either
                // change needs a reload; otherwise the requests started above are still valid.
                if (wasMember != isMember || oldOilMode != oilMode) {
                    loadProducts();
                    loadOrderInfo();
                }
                refreshPayButton();
            }

            @Override public void onFailed(String message) {
                if (!isSessionValid(key, token)) return;
                updateTabViews();
                refreshPayButton();
            }
        });
    }

    private void switchTab(boolean showOil) {
        autoSwitchPending = false;
        // Ignored while logged out, for non-members asking for the top-up tab, or when the tab is
        // already shown; any tap cancels a pending automatic switch.
        if (!isLoginReady() || (showOil && !isMemberActive()) || oilMode == showOil) return;
        oilMode = showOil;
        updateTabViews();
        loadProducts();
    }

    private void updateTabViews() {
        // Recomputes membership from the cache; non-members are always forced back to the plan
        // tab.
        isMember = isMemberActive();
        if (!isMember) oilMode = false;
        findViewById(R.id.member_tabs).setVisibility(isMember ? View.VISIBLE : View.GONE);
        findViewById(R.id.member_hero).setVisibility(View.VISIBLE);
        oilTab.setVisibility(isMember ? View.VISIBLE : View.GONE);
        memberTab.setSelected(!oilMode);
        oilTab.setSelected(oilMode);
        memberTab.setTextColor(getResources().getColor(!oilMode ? R.color.member_blue : R.color.member_secondary));
        oilTab.setTextColor(getResources().getColor(oilMode ? R.color.member_blue : R.color.member_secondary));
        ((TextView) findViewById(R.id.member_section_title)).setText(oilMode ? "积分加油包" : "会员套餐");
        ((TextView) findViewById(R.id.member_section_hint)).setText(oilMode ? "灵活补充 按需购买" : "多种套餐 按需选择");
        findViewById(R.id.member_benefits_section).setVisibility(oilMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.member_reviews).setVisibility(View.GONE);
        // Coupons apply only to non-members on the plan tab, so an open coupon dialog is closed
        // once either condition fails.
        if (couponDialog != null && (isMember || oilMode)) dismissCouponDialog();
    }

    private void loadOrderInfo() {
        // Clears coupons and re-renders before fetching, so cards never show discounts from an
        // earlier account or tab.
        int requestSeq = ++orderRequestSeq;
        coupons = Collections.emptyList();
        renderProducts();
        // Members get no coupons, so no request is made.
        if (isMember) return;
        String key = accountKey;
        String token = accountToken;
        ResultCallback callback = new ResultCallback() {
            @Override public void onSuccess(String data) {
                // Also dropped if the user became a member while the request was in flight.
                if (requestSeq != orderRequestSeq || !isSessionValid(key, token) || isMemberActive()) return;
                try {
                    coupons = MemberCatalog.parseCoupons(data);
                } catch (Exception exception) {
                    logPayError("10202", exception);
                    coupons = Collections.emptyList();
                }
                renderProducts();
            }

            @Override public void onFailed(String code, String data) { onFailed(data); }

            @Override public void onFailed(String message) {
                if (requestSeq != orderRequestSeq || !isSessionValid(key, token)) return;
                coupons = Collections.emptyList();
                renderProducts();
            }
        };
        addSubscription(ShareRequest.requestDefault(this, ShareApiPath.PRODUCT.getPath(), "10202",
                "{\"scene\":\"default\"}", callback));
    }

    private void loadProducts() {
        // Claims a new sequence number; any earlier in-flight product response will fail
        // isRequestCurrent.
        int requestSeq = ++sessionSeq;
        String key = accountKey;
        String token = accountToken;
        selectedProduct = null;
        products = Collections.emptyList();
        productContainer.removeAllViews();
        // Keeps the pay button disabled until a response arrives.
        loadingProducts = true;
        statusView.setVisibility(View.VISIBLE);
        statusView.setText("正在加载商品…");
        refreshPayButton();
        ResultCallback callback = new ResultCallback() {
            @Override public void onSuccess(String data) {
                if (!isRequestCurrent()) return;
                try {
                    products = MemberCatalog.parseProducts(data);
                    loadingProducts = false;
                    // The first product is preselected; an empty list leaves no selection and
                    // shows the refresh prompt.
                    selectedProduct = products.isEmpty() ? null : products.get(0);
                    statusView.setText("暂无可购买商品，点击刷新");
                    statusView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                    renderProducts();
                } catch (Exception exception) {
                    logPayError("10201", exception);
                    // A parse error takes the same path as a network failure.
                    onFailed(exception.getMessage());
                }
            }

            @Override public void onFailed(String code, String data) { onFailed(data); }

            @Override public void onFailed(String message) {
                if (!isRequestCurrent()) return;
                loadingProducts = false;
                products = Collections.emptyList();
                selectedProduct = null;
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("商品加载失败，点击刷新");
                refreshPayButton();
            }

            private boolean isRequestCurrent() {
                return requestSeq == sessionSeq && isSessionValid(key, token);
            }
        };
        addSubscription(ShareRequest.requestDefault(this, ShareApiPath.PRODUCT.getPath(), "10201",
                "{\"apiversion\":\"0\",\"producttype\":\"" + (oilMode ? "103" : "101") + "\"}", callback));
    }

    private void renderProducts() {
        // Rebuilds every card from products; cards get their price text from buildCouponInfo and
        // report taps to selectProduct.
        PlanCardBuilder.populatePlans(productContainer, products, selectedProduct, oilMode,
                this::buildCouponInfo, this::selectProduct);
        refreshPayButton();
    }

    private String buildCouponInfo(MemberCatalog.MemberProduct product) {
        MemberCatalog.MemberCoupon coupon = findCouponForProduct(product);
        // A coupon lowers the price only while now is before its deadline; a product with no
        // coupon is priced with a zero deadline.
        return MemberCatalog.computePrice(product, coupon,
                coupon != null && couponRemainingSeconds(coupon) > nowSeconds(),
                coupon == null ? 0L : couponRemainingSeconds(coupon), nowSeconds(), isMemberActive());
    }

    private void selectProduct(MemberCatalog.MemberProduct product) {
        // The selection is locked while a payment is pending, so the order being paid can't change
        // under it.
        if (paymentManager.isPending()) return;
        selectedProduct = product;
        renderProducts();
    }

    private void refreshPayButton() {
        if (payButton == null) return;
        MemberCatalog.MemberCoupon coupon = findCouponForProduct(selectedProduct);
        boolean couponActive = isCouponApplicable(coupon);
        String amount = selectedProduct == null ? ""
                : MemberCatalog.computePrice(selectedProduct, coupon, couponActive,
                coupon == null ? 0L : couponRemainingSeconds(coupon), nowSeconds(), isMember);
        // Disabled while logged out, with nothing selected, during a load or a pending payment,
        // and on the top-up tab once membership has lapsed.
        payButton.setEnabled(isLoginReady() && selectedProduct != null && !loadingProducts
                && !paymentManager.isPending() && (!oilMode || isMemberActive()));
        payButton.setText(selectedProduct == null ? "请刷新商品"
                : "确认协议并支付" + amount + "元");

        MemberCatalog.MemberCoupon visibleCoupon = findAvailableCoupon();
        couponView.setVisibility(visibleCoupon == null ? View.GONE : View.VISIBLE);
        if (visibleCoupon != null) {
            // A stored deadline above zero means the coupon was claimed, which switches the card
            // from its claim prompt to a countdown.
            long expiresAt = claimPrefs.getLong(couponClaimKey(visibleCoupon), 0L);
            ((TextView) findViewById(R.id.member_coupon_amount)).setText("¥" + MemberCatalog.formatPrice(visibleCoupon.price));
            ((TextView) findViewById(R.id.member_coupon_name)).setText(visibleCoupon.desc.isEmpty() ? "新人专享优惠券" : visibleCoupon.desc);
            ((TextView) findViewById(R.id.member_coupon_time)).setText(expiresAt > 0L
                    ? "优惠剩余 " + formatCountdown(couponRemainingSeconds(visibleCoupon) - nowSeconds())
                    : "仅限非会员 · 终身会员可用");
            ((TextView) findViewById(R.id.member_coupon_action)).setText(expiresAt > 0L ? "已领取" : "立即领取");
            // The card is tappable only before claiming; once claimed, the discount is applied
            // through the pay button.
            couponView.setEnabled(expiresAt == 0L && !paymentManager.isPending());
        }

        // When a coupon applies, the original price is shown struck through, with the discount and
        // time left.
        findViewById(R.id.member_pay_details).setVisibility(couponActive ? View.VISIBLE : View.GONE);
        if (couponActive) {
            TextView oldPrice = findViewById(R.id.member_pay_old);
            oldPrice.setText("¥" + MemberCatalog.formatPrice(selectedProduct.realPrice));
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView) findViewById(R.id.member_pay_countdown)).setText("终身会员立减¥" + MemberCatalog.formatPrice(coupon.price)
                    + "  优惠剩余 " + formatCountdown(couponRemainingSeconds(coupon) - nowSeconds()));
        }
        // Subscription products get an extra line about cancelling auto-renewal.
        String description = selectedProduct == null ? "" : selectedProduct.appNote
                + (selectedProduct.subscribe ? "\n连续订阅，可在续费管理中取消自动续费。" : "");
        noteText.setText(description);
        noteText.setVisibility(description.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private boolean isMemberActive() {
        return ChargeCache.getInstance().checkAvailability();
    }

    private MemberCatalog.MemberCoupon findAvailableCoupon() {
        // Only non-members on the plan tab with a matching login see coupons; the coupon returned
        // is the first match in product order.
        if (oilMode || isMember || !isLoginReady()) return null;
        for (MemberCatalog.MemberProduct product : products) {
            MemberCatalog.MemberCoupon coupon = findCouponForProduct(product);
            if (coupon != null) return coupon;
        }
        return null;
    }

    private MemberCatalog.MemberCoupon findCouponForProduct(MemberCatalog.MemberProduct product) {
        if (oilMode || isMember || product == null) return null;
        return MemberCatalog.pickBestCoupon(coupons, product, isMemberActive(),
                nowSeconds(), this::couponExpireTime);
    }

    /**
     * Supplies the stored claim deadline to pickBestCoupon, or 0 when unclaimed.
     */
    private long couponExpireTime(MemberCatalog.MemberCoupon coupon) {
        return claimPrefs.getLong(couponClaimKey(coupon), 0L);
    }

    private boolean isCouponApplicable(MemberCatalog.MemberCoupon coupon) {
        // Needs both an unexpired deadline and a coupon that fits the current selection.
        return coupon != null && couponRemainingSeconds(coupon) > nowSeconds()
                && coupon.appliesTo(selectedProduct, isMemberActive());
    }

    // Effective deadline in epoch seconds: the earlier of the coupon's own end and the stored claim deadline.
    private long couponRemainingSeconds(MemberCatalog.MemberCoupon coupon) {
        // An unclaimed coupon reads a stored 0, so the result is at most 0 and never beats
        // nowSeconds: claiming is what starts a discount.
        return Math.min(coupon.endTime, claimPrefs.getLong(couponClaimKey(coupon), 0L));
    }

    private void showCouponDialog(boolean exitAfterClose) {
        // Both the card tap and the back-press prompt land here; each early return in exit mode
        // still closes the screen.
        if (paymentManager.isPending()) return;
        MemberCatalog.MemberCoupon coupon = findAvailableCoupon();
        if (coupon == null) {
            if (exitAfterClose) finish();
            return;
        }
        MemberCatalog.MemberProduct product = MemberCatalog.findMatchingProduct(products, coupon, isMemberActive());
        if (product == null) {
            if (exitAfterClose) finish();
            return;
        }
        // Only one coupon dialog at a time; a second request is dropped.
        if (couponDialog != null) return;
        pendingCoupon = coupon;
        couponTargetProduct = product;
        // One-element array so the click and dismiss lambdas can share and change the claimed
        // flag.
        boolean[] claimed = {claimPrefs.contains(couponClaimKey(coupon))};
        couponDialog = new Dialog(this, R.style.DialogStyle);
        couponDialog.setContentView(R.layout.dialog_member_coupon);
        Dialog dialog = couponDialog;
        dialog.findViewById(R.id.coupon_dialog_close).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.coupon_dialog_leave).setOnClickListener(view -> dialog.dismiss());
        // First tap claims the coupon and keeps the dialog open to show the countdown; a tap after
        // claiming closes it and goes straight to payment.
        dialog.findViewById(R.id.coupon_dialog_claim).setOnClickListener(view -> {
            if (!claimed[0]) {
                if (claimCoupon(coupon, product)) {
                    claimed[0] = true;
                    refreshCouponDialog();
                }
            } else {
                dialog.dismiss();
                submitPayment();
            }
        });
        dialog.setOnDismissListener(ignored -> {
            couponDialog = null;
            pendingCoupon = null;
            couponTargetProduct = null;
            // In exit mode, leaving without a claim finishes the activity; after a claim the user
            // stays on the screen.
            if (exitAfterClose && !claimed[0]) finish();
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Dialog width is the screen width minus 48dp.
            window.setLayout(getResources().getDisplayMetrics().widthPixels - PlanCardBuilder.dpToPx(this, 48),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        refreshCouponDialog();
    }

    private boolean claimCoupon(MemberCatalog.MemberCoupon coupon, MemberCatalog.MemberProduct product) {
        // The product must still be in the current list and the coupon must fit it, so a dialog
        // left open across a reload can't claim against stale data.
        if (paymentManager.isPending() || !isLoginReady() || coupon == null
                || !products.contains(product) || !coupon.appliesTo(product, isMemberActive())) return false;
        // An earlier claim is never extended; it counts as successful only while its deadline
        // hasn't passed.
        if (claimPrefs.contains(couponClaimKey(coupon))) return couponRemainingSeconds(coupon) > nowSeconds();
        long expireAt;
        try {
            // Deadline comes from calcDiscount with the remotely configured window; if that
            // throws, 300 seconds is used instead.
            expireAt = coupon.calcDiscount(nowSeconds(), RemoteConfig.getInstance().getCouponTime());
        } catch (Exception exception) {
            expireAt = coupon.calcDiscount(nowSeconds(), 300L);
        }
        if (expireAt <= nowSeconds()) {
            refreshPayButton();
            return false;
        }
        // Stored per account and coupon, so the deadline survives restarts and isn't shared
        // between accounts.
        claimPrefs.edit().putLong(couponClaimKey(coupon), expireAt).apply();
        // Claiming also selects the coupon's product, so the pay button shows the discounted price
        // straight away.
        selectedProduct = product;
        renderProducts();
        return true;
    }

    /**
     * Called each second by couponRefresher and after a claim; does nothing when no dialog is
     * open.
     */
    private void refreshCouponDialog() {
        if (couponDialog == null || pendingCoupon == null || couponTargetProduct == null) return;
        boolean claimed = claimPrefs.contains(couponClaimKey(pendingCoupon));
        // Unclaimed coupons are checked with a zero deadline by isValidAt.
        long validSeconds = claimed ? couponRemainingSeconds(pendingCoupon) : 0L;
        boolean active = isLoginReady() && products.contains(couponTargetProduct)
                && pendingCoupon.appliesTo(couponTargetProduct, isMemberActive())
                && pendingCoupon.isValidAt(validSeconds, nowSeconds());
        ((TextView) couponDialog.findViewById(R.id.coupon_dialog_title)).setText(claimed ? "领取成功" : "新人专享优惠");
        ((TextView) couponDialog.findViewById(R.id.coupon_dialog_description))
                .setText(pendingCoupon.desc.isEmpty() ? "专属福利，开通终身会员更划算" : pendingCoupon.desc);
        ((TextView) couponDialog.findViewById(R.id.coupon_dialog_amount)).setText("¥" + MemberCatalog.formatPrice(pendingCoupon.price));
        ((TextView) couponDialog.findViewById(R.id.coupon_dialog_time)).setText(!active ? "优惠已结束"
                : claimed ? "优惠剩余 " + formatCountdown(couponRemainingSeconds(pendingCoupon) - nowSeconds())
                : "领取后限时使用");
        ((TextView) couponDialog.findViewById(R.id.coupon_dialog_price)).setText(couponTargetProduct.describe(false)
                + "  券后 ¥" + MemberCatalog.formatPrice(couponTargetProduct.realPrice.subtract(pendingCoupon.price)));
        TextView oldPrice = couponDialog.findViewById(R.id.coupon_dialog_original);
        oldPrice.setText("原价 ¥" + MemberCatalog.formatPrice(couponTargetProduct.realPrice));
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Button claimButton = couponDialog.findViewById(R.id.coupon_dialog_claim);
        claimButton.setText(!active ? "优惠已结束" : claimed ? "立即使用优惠" : "立即领取");
        // The button is disabled once the offer has ended or a payment is pending.
        claimButton.setEnabled(active && !paymentManager.isPending());
        ((TextView) couponDialog.findViewById(R.id.coupon_dialog_leave)).setText(claimed ? "稍后使用" : "暂不领取");
    }

    private void dismissCouponDialog() {
        if (couponDialog != null) {
            // The listener is detached first so a programmatic close never runs the exit-mode
            // finish().
            couponDialog.setOnDismissListener(null);
            couponDialog.dismiss();
        }
        couponDialog = null;
        pendingCoupon = null;
        couponTargetProduct = null;
    }

    private void showPaymentDialog() {
        if (selectedProduct == null || paymentManager.isPending() || !isLoginReady()) return;
        // The product is captured now; submitOrder rejects it if the selection changes before a
        // method is picked.
        MemberCatalog.MemberProduct order = selectedProduct;
        paymentDialog = new Dialog(this, R.style.DialogStyle);
        View content = getLayoutInflater().inflate(R.layout.dialog_member_payment, null);
        View wechat = content.findViewById(R.id.member_payment_wechat);
        // The WeChat option is shown only when remote config allows it; submitOrder checks the
        // same flag again.
        wechat.setVisibility(RemoteConfig.getInstance().isShowWechatPay() ? View.VISIBLE : View.GONE);
        bindPayOption(wechat, 1, order);
        bindPayOption(content.findViewById(R.id.member_payment_alipay), 2, order);
        content.findViewById(R.id.member_payment_close).setOnClickListener(view -> paymentDialog.dismiss());
        paymentDialog.setContentView(content);
        Window window = paymentDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomAnimStyle);
        }
        paymentDialog.show();
        // The full-width layout is set after show().
        if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void bindPayOption(View option, int payType, MemberCatalog.MemberProduct order) {
        option.setOnClickListener(view -> {
            // Closes the sheet before ordering, so it can't be tapped twice for one order.
            paymentDialog.dismiss();
            submitOrder(order, payType);
        });
    }

    // payType 1 is WeChat Pay, 2 is Alipay.
    private void submitOrder(MemberCatalog.MemberProduct order, int payType) {
        // Rechecked because the dialog can outlive login, selection or membership changes made
        // after it opened.
        if (!isLoginReady() || selectedProduct != order || paymentManager.isPending()
                || (oilMode && !isMemberActive())) return;
        // WeChat is refused for subscription products and whenever remote config hides it.
        if (payType == 1 && (order.subscribe || !RemoteConfig.getInstance().isShowWechatPay())) return;
        refreshPayButton();
        MemberCatalog.MemberCoupon coupon = findCouponForProduct(order);
        // An empty coupon id means no discount; a coupon is sent only while it is within its
        // deadline and fits this product.
        String couponId = isCouponApplicable(coupon) ? coupon.id : "";
        paymentManager.startPayment(this, order, couponId, oilMode, payType);
    }

    private void submitPayment() {
        // Gates run in order: enabled button, login, guest auto-login, agreement checkbox; each
        // failure either returns or opens the step that resolves it.
        if (!payButton.isEnabled() || selectedProduct == null || !isLoginReady()) return;
        if (!AccountSession.getInstance().isLoggedIn()) {
            CommonUtils.goToLogin(this);
            return;
        }
        // A true result means auto-login has taken over, so payment stops here.
        if (GuestLoginManager.getInstance().tryAutoLogin(this)) return;
        if (!agreeCheckBox.isChecked()) {
            showAgreementDialog();
            return;
        }
        // Subscription products skip the method sheet and always go to payType 2; other products
        // let the user choose.
        if (selectedProduct.subscribe) submitOrder(selectedProduct, 2);
        else showPaymentDialog();
    }

    private void showAgreementDialog() {
        // Only one agreement dialog is shown at a time.
        if (agreementDialog != null && agreementDialog.isShowing()) return;
        MemberCatalog.MemberProduct order = selectedProduct;
        Dialog dialog = new Dialog(this, R.style.DialogStyle);
        agreementDialog = dialog;
        View content = getLayoutInflater().inflate(R.layout.dialog_member_agreement, null);
        setAgreementText((TextView) content.findViewById(R.id.member_agreement_text));
        content.findViewById(R.id.member_agreement_cancel).setOnClickListener(view -> dialog.dismiss());
        content.findViewById(R.id.member_agreement_continue).setOnClickListener(view -> {
            dialog.dismiss();
            // Continuing ticks the checkbox and re-enters submitPayment, but only if login,
            // selection and button state are unchanged since the dialog opened.
            if (!isLoginReady() || selectedProduct != order || !payButton.isEnabled()) return;
            agreeCheckBox.setChecked(true);
            submitPayment();
        });
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
        }
        dialog.show();
        // Width is 84% of the screen, set after show() like the payment sheet.
        if (window != null) window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.84f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void bindAgreementText() {
        setAgreementText(agreementsText);
    }

    private void setAgreementText(TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        // A null url makes the link open MemberServiceActivity instead of a web page.
        appendLink(builder, "《会员服务协议》", null);
        builder.append("和");
        appendLink(builder, "《订阅服务协议》", AppConfig.autoCostAgreementUrl);
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private void appendLink(SpannableStringBuilder builder, String text, String url) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                if (url == null) {
                    startActivity(new Intent(ChargeActivity.this, MemberServiceActivity.class));
                } else {
                    // The page title drops the bracket characters: "《订阅服务协议》" becomes "订阅服务协议".
                    HelpActivity.startWithTitle(ChargeActivity.this, text.substring(1, text.length() - 1), url);
                }
            }

            @Override public void updateDrawState(TextPaint paint) {
                paint.setColor(getResources().getColor(R.color.member_blue));
                paint.setUnderlineText(false);
            }
        }, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void showMemberRights() {
        new AlertDialog.Builder(this)
                .setTitle("会员专享权益")
                .setMessage("普通主播、金牌主播、情绪主播\n免费导出、单次1万字配音\n背景音乐、循环播放\n\n具体使用额度和期限以会员中心及账号权益为准。")
                .setPositiveButton("查看服务说明", (dialog, which) -> {
                    startActivity(new Intent(this, MemberServiceActivity.class));
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    private String formatCountdown(long seconds) {
        // Negative input, from a passed deadline, shows as 00:00:00.
        long safeSeconds = Math.max(0L, seconds);
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d",
                safeSeconds / 3600L % 24L, safeSeconds / 60L % 60L, safeSeconds % 60L);
        // The hour field wraps at 24 and whole days go in front: 90061 seconds gives "1天
        // 01:01:01".
        return safeSeconds >= 86400L ? safeSeconds / 86400L + "天 " + time : time;
    }

    private long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private String couponClaimKey(MemberCatalog.MemberCoupon coupon) {
        // The key combines the account snapshot and coupon id, so claims are tracked per account.
        return MemberCatalog.buildKey(accountKey, accountToken, coupon.id);
    }

    /**
     * True only if the ids captured by a request match both the live session and the activity's
     * current snapshot, which an account reset replaces.
     */
    private boolean isSessionValid(String key, String token) {
        return !destroyed
                && VipInfo.verifySignature(key, token, AccountSession.userId, AccountSession.getInstance().guestId)
                && VipInfo.verifySignature(key, token, accountKey, accountToken);
    }

    private void addSubscription(Disposable subscription) {
        // Null subscriptions are skipped.
        if (subscription != null) subscriptions.add(subscription);
    }

    private void logPayError(String mark, Exception exception) {
    }
}
