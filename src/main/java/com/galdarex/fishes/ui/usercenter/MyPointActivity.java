/*
 * Shows the signed-in account's points balance and two paged record lists, one for points added
 * and one for points spent, with pull-to-refresh and load-more. onResume checks login and resets
 * the per-tab state when the session account differs from the one captured last time. It seeds the
 * balance from a saved snapshot when that snapshot belongs to the same user, then reloadAll
 * fetches the balance and the selected tab's first page. Each tab has its own PageLoader, pending
 * Disposable, error text and needs-load flag, held in parallel arrays indexed 0 or 1, and onStop
 * cancels and disposes all of them. The loaders and request callbacks first pass isSessionValid,
 * so a response that arrives after a stop or an account switch is dropped.
 */
package com.galdarex.fishes.ui.usercenter;

import io.reactivex.rxjava3.disposables.Disposable;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.api.account.PointsRecords;
import com.galdarex.fishes.api.account.VipInfo;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.login.ServiceLauncher;
import com.galdarex.fishes.R;
import com.galdarex.fishes.share.ShareApiPath;
import com.galdarex.fishes.share.ShareRequest;
import com.galdarex.fishes.ui.adapter.PointRecordAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.UserSettings;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class MyPointActivity extends BaseActivity {
    /**
     * Index 0 is the added-points tab and index 1 the spent-points tab, matching tabTypeName; each
     * loader carries that tab's items, page and loading, refreshing, loaded and hasMore flags.
     */
    private final PointsRecords.PageLoader[] tabStates = new PointsRecords.PageLoader[]{new PointsRecords.PageLoader(), new PointsRecords.PageLoader()};
    private final Disposable[] tabRequests = new Disposable[2];
    /**
     * An empty string means no error; a non-empty value turns the empty view and the more button
     * into retry prompts.
     */
    private final String[] tabErrors = new String[]{"", ""};
    /**
     * Set for both tabs on every resume, so selectTab refetches page 1 even for a tab that already
     * loaded; cleared only when a page is accepted by onLoaded.
     */
    private final boolean[] tabNeedsLoad = new boolean[]{true, true};
    private final PointRecordAdapter recordsAdapter = new PointRecordAdapter();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recordsView;
    private TextView emptyView;
    private TextView loadMoreView;
    private TextView balanceStatusView;
    /**
     * Last parsed balance; null blanks the balance fields and hides the buy button in
     * bindBalanceViews.
     */
    private VipInfo pointsInfo;
    private int selectedTab;
    /**
     * Raised by every loadBalance call and by onStop; a balance callback applies its result only
     * if its captured id still equals this value.
     */
    private int balanceRequestId;
    private Disposable balanceDisposable;
    private AlertDialog ruleDialog;
    /**
     * True between onResume and onStop; isSessionValid requires it.
     */
    private boolean resumed;
    /**
     * Account id and guest id captured at the last resume, compared with the live session to
     * detect a switch of account.
     */
    private String userId = "";
    private String userToken = "";

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));
        final TextView transactionTitle = findViewById(R.id.m_title_tv);
        transactionTitle.setText(R.string.points_title);
        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);
        final TextView refresh = findViewById(R.id.m_right_tv);
        refresh.setText(R.string.points_refresh);
        refresh.setOnClickListener(this::onRefreshClick);
        refreshLayout = findViewById(R.id.points_refresh);
        recordsView = findViewById(R.id.points_records);
        emptyView = findViewById(R.id.points_empty);
        loadMoreView = findViewById(R.id.points_more);
        balanceStatusView = findViewById(R.id.points_balance_status);
        recordsView.setLayoutManager(new LinearLayoutManager(this));
        recordsView.setAdapter(recordsAdapter);
        refreshLayout.setPrimaryColorsId(R.color.member_blue, R.color.white);
        // Pull-down reloads the balance and the selected tab from page 1; pull-up asks for the
        // selected tab's next page.
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        findViewById(R.id.points_tab_add).setOnClickListener(this::onAddTabClick);
        findViewById(R.id.points_tab_expend).setOnClickListener(this::onExpendTabClick);
        emptyView.setOnClickListener(this::onEmptyClick);
        loadMoreView.setOnClickListener(this::onMoreClick);
        balanceStatusView.setOnClickListener(this::onBalanceClick);
        findViewById(R.id.points_rule).setOnClickListener(this::onRuleClick);
        findViewById(R.id.points_contact).setOnClickListener(this::onContactClick);
        findViewById(R.id.points_buy_oil).setOnClickListener(this::onBuyOilClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_point;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a login the screen closes and opens login, skipping all loading.
        if (!AccountSession.getInstance().isLoggedIn()) {
            finish();
            CommonUtils.goToLogin(this);
            return;
        }
        // A different account than last time: drop the cached state
        if (!VipInfo.verifySignature(userId, userToken, AccountSession.userId,
                AccountSession.getInstance().guestId)) {
            // New loaders replace the old ones, so the previous account's items and paging are
            // discarded rather than shown.
            for (int index = 0; index < 2; index++) {
                tabStates[index] = new PointsRecords.PageLoader();
                tabErrors[index] = "";
            }
            pointsInfo = null;
        }
        userId = AccountSession.userId;
        userToken = AccountSession.getInstance().guestId;
        resumed = true;
        // A tab loaded before the stop still gets a fresh first page once it is selected again.
        tabNeedsLoad[0] = tabNeedsLoad[1] = true;
        // The saved snapshot is used only when it was stored for this same user id; a parse
        // failure leaves pointsInfo null, to be filled by the balance request that reloadAll
        // starts.
        if (pointsInfo == null && userId.equals(
                UserSettings.getInstance().getRightsUserId())) {
            try {
                pointsInfo = VipInfo.parse(
                        UserSettings.getInstance().getRightsSnapshot());
            } catch (Exception ignored) {
            }
        }
        // Binding before reloadAll shows the cached or blank values while the request runs.
        bindBalanceViews();
        reloadAll();
    }

    @Override
    protected void onStop() {
        resumed = false;
        // Raising the id makes any balance callback still in flight stale, on top of disposing it.
        balanceRequestId++;
        if (balanceDisposable != null) {
            balanceDisposable.dispose();
            balanceDisposable = null;
        }
        for (int index = 0; index < 2; index++) {
            tabStates[index].cancel();
            if (tabRequests[index] != null) {
                tabRequests[index].dispose();
                tabRequests[index] = null;
            }
        }
        // The dialog is kept in a field only so it can be dismissed here.
        if (ruleDialog != null) ruleDialog.dismiss();
        super.onStop();
    }

    private void onPullRefresh(RefreshLayout layout) {
        reloadAll();
    }

    private void onLoadMore(RefreshLayout layout) {
        loadRecords(selectedTab, false);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRefreshClick(View view) {
        reloadAll();
    }

    private void onBalanceClick(View view) {
        loadBalance();
    }

    private void onAddTabClick(View view) {
        selectTab(0);
    }

    private void onExpendTabClick(View view) {
        selectTab(1);
    }

    private void onEmptyClick(View view) {
        loadRecords(selectedTab, true);
    }

    private void onMoreClick(View view) {
        // If loaded is false or refreshing is true, the click restarts from page 1; otherwise it
        // asks for the loader's next page.
        loadRecords(selectedTab, !tabStates[selectedTab].loaded || tabStates[selectedTab].refreshing);
    }

    private void onRuleClick(View view) {
        ruleDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.points_rule)
                .setMessage(R.string.points_rule_body)
                .setPositiveButton(R.string.OK, null)
                .create();
        ruleDialog.show();
    }

    private void onContactClick(View view) {
        ServiceLauncher.openWeChatService(this);
    }

    private void onBuyOilClick(View view) {
        if (!isSessionValid()) return;
        // ChargeActivity opens with index 1 only for a VIP balance; otherwise re-binding hides
        // this button, because bindBalanceViews shows it only for VIP.
        if (pointsInfo != null && pointsInfo.isVip())
            startActivity(new Intent(this, ChargeActivity.class)
                    .putExtra("index", 1));
        else bindBalanceViews();
    }

    private void reloadAll() {
        if (!isSessionValid()) return;
        loadBalance();
        // Only the selected tab is reset to page 1; the other tab waits for selectTab.
        loadRecords(selectedTab, true);
    }

    private void selectTab(int tabIndex) {
        if (!isSessionValid()) return;
        // Ends any pull animation left over from the previous tab before switching.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        selectedTab = tabIndex;
        refreshTabUi();
        recordsView.scrollToPosition(0);
        // Page 1 is fetched only if the tab never loaded or was marked stale by onResume, and not
        // while a request for it is already running.
        if ((!tabStates[tabIndex].loaded || tabNeedsLoad[tabIndex])
                && !tabStates[tabIndex].loading) loadRecords(tabIndex, true);
    }

    private void loadBalance() {
        if (!isSessionValid()) return;
        // Responses of superseded requests are ignored by comparing this id
        final int requestId = ++balanceRequestId;
        // Only one balance request is kept; the older one is disposed and its id is already
        // superseded.
        if (balanceDisposable != null) balanceDisposable.dispose();
        balanceStatusView.setVisibility(View.VISIBLE);
        balanceStatusView.setText(R.string.points_loading);
        // Uses the same RIGHTS path as the records request, but with empty parameters.
        balanceDisposable = ShareRequest.requestDefault(this,
                ShareApiPath.RIGHTS.getPath(), "", "", new ResultCallback() {
                    @Override
                    public void onFailed(String errCode, String info) {
                        // On failure the current pointsInfo is re-bound; the status line then says
                        // the values are cached if a balance exists, else offers a retry, and
                        // tapping it calls loadBalance again.
                        if (!isSessionValid() || requestId != balanceRequestId) return;
                        boolean cached = bindBalanceViews();
                        balanceStatusView.setVisibility(View.VISIBLE);
                        balanceStatusView.setText(cached ? R.string.points_balance_cached : R.string.points_balance_retry);
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!isSessionValid() || requestId != balanceRequestId) return;
                        try {
                            // A parse exception goes to the failure path before assignment, so the
                            // previous pointsInfo stays.
                            pointsInfo = VipInfo.parse(result);
                        } catch (Exception e) {
                            onFailed("", e.getMessage());
                            return;
                        }
                        bindBalanceViews();
                        // The status line is hidden only after a successfully parsed balance.
                        balanceStatusView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(String info) {
                        // The one-argument failure delegates to the two-argument form with an
                        // empty error code.
                        onFailed("", info);
                    }
                });
    }

    private void loadRecords(final int tabIndex, final boolean refresh) {
        if (!isSessionValid()) return;
        final PointsRecords.PageLoader state = tabStates[tabIndex];
        // A pending refresh forces page 1 even for a load-more call, so a load-more during a
        // refresh restarts instead of appending.
        final boolean resetPage = refresh || state.refreshing;
        // A plain load-more is skipped while a load is running or when no more pages exist;
        // finishLoadMore still stops the pull-up spinner.
        if (!resetPage && (state.loading || !state.hasMore)) {
            refreshLayout.finishLoadMore();
            return;
        }
        if (tabRequests[tabIndex] != null) tabRequests[tabIndex].dispose();
        final int page = resetPage ? 1 : state.getPage();
        // start returns a sequence number that the callbacks pass back; when onLoaded or
        // onLoadFailed returns false, the response is not applied to this tab.
        final int requestSeq = state.start(resetPage);
        // Clearing the old error lets refreshTabUi show the loading text instead of a retry
        // prompt.
        tabErrors[tabIndex] = "";
        // Only the visible tab's widgets are touched; a background tab's result appears when
        // selectTab calls refreshTabUi.
        if (tabIndex == selectedTab)
            refreshTabUi();
        tabRequests[tabIndex] = ShareRequest.requestDefault(this,
                ShareApiPath.RIGHTS.getPath(), "",
                PointsRecords.buildRecordsParams(userId, tabTypeName(tabIndex), page),
                new ResultCallback() {
                    @Override
                    public void onFailed(String errCode, String info) {
                        if (!isSessionValid()) return;
                        if (state.onLoadFailed(requestSeq)) {
                            // An empty or null message falls back to the retry string.
                            tabErrors[tabIndex] = info == null || info.isEmpty()
                                    ? getString(R.string.points_retry)
                                    : info;
                            if (tabIndex == selectedTab) {
                                // Passing false ends the pull animations as failed.
                                setRefreshState(false);
                                refreshTabUi();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!isSessionValid()) return;
                        try {
                            // A throwing parser is sent to onFailed, while a false result from
                            // onLoaded is dropped silently; tabNeedsLoad clears only for an
                            // accepted page.
                            if (!state.onLoaded(requestSeq,
                                    PointsRecords.parseRecords(result))) return;
                            tabNeedsLoad[tabIndex] = false;
                        } catch (Exception e) {
                            onFailed("", e.getMessage());
                            return;
                        }
                        if (tabIndex == selectedTab) {
                            setRefreshState(true);
                            refreshTabUi();
                        }
                    }

                    @Override
                    public void onFailed(String info) {
                        onFailed("", info);
                    }
                });
    }

    private String tabTypeName(int tabIndex) {
        // Used both as the server's type parameter and as the adapter's label; any index other
        // than 0 maps to expend.
        return tabIndex == 0 ? "add" : "expend";
    }

    private void setRefreshState(boolean finished) {
        refreshLayout.finishRefresh(finished);
        refreshLayout.finishLoadMore(finished);
    }

    private boolean bindBalanceViews() {
        // Returns true when a balance was shown, which loadBalance's failure handler uses to
        // choose cached or retry text; stripTrailingZeros with toPlainString turns 12.500 into
        // 12.5 and 100.00 into 100 rather than 1E+2.
        VipInfo info = pointsInfo;
        ((TextView) findViewById(R.id.points_total))
                .setText(info == null ? "" : info.getTotal());
        ((TextView) findViewById(R.id.points_free)).setText(info == null ? ""
                : info.freeAmount.stripTrailingZeros().toPlainString());
        ((TextView) findViewById(R.id.points_period)).setText(info == null ? ""
                : info.quantity.stripTrailingZeros().toPlainString());
        ((TextView) findViewById(R.id.points_oil)).setText(info == null ? ""
                : info.oil.stripTrailingZeros().toPlainString());
        findViewById(R.id.points_buy_oil).setVisibility(info != null && info.isVip() ? View.VISIBLE : View.GONE);
        return info != null;
    }

    private void refreshTabUi() {
        // Only the selected tab's state is rendered; the loop just styles both tab headers.
        PointsRecords.PageLoader state = tabStates[selectedTab];
        for (int index = 0; index < 2; index++) {
            TextView tab = findViewById(index == 0 ? R.id.points_tab_add : R.id.points_tab_expend);
            tab.setSelected(index == selectedTab);
            tab.setTextColor(getResources().getColor(index == selectedTab ? R.color.white
                    : R.color.member_text));
        }
        recordsAdapter.setRecords(state.items, tabTypeName(selectedTab));
        // The empty view appears whenever the list has no items, with loading text first, then the
        // error plus retry, then the tab's own empty text.
        emptyView.setVisibility(state.items.isEmpty() ? View.VISIBLE : View.GONE);
        if (state.loading) emptyView.setText(R.string.points_loading);
        else if (!tabErrors[selectedTab].isEmpty())
            emptyView.setText(tabErrors[selectedTab] + "\n" + getString(R.string.points_retry));
        else
            emptyView.setText(selectedTab == 0 ? R.string.points_empty_add : R.string.points_empty_expend);
        // Enabled only when idle and either more pages exist or an error can be retried; its
        // clicks go through onMoreClick.
        loadMoreView.setEnabled(!state.loading && (state.hasMore || !tabErrors[selectedTab].isEmpty()));
        loadMoreView.setText(state.loading ? R.string.points_loading
                : tabErrors[selectedTab].isEmpty()
                ? (state.hasMore ? R.string.points_more : R.string.points_end)
                : R.string.points_retry);
        // Pull-up load-more needs a loaded tab with more pages; a loaded tab with no more pages
        // shows the no-more-data footer.
        refreshLayout.setEnableLoadMore(state.loaded && state.hasMore);
        refreshLayout.setNoMoreData(state.loaded && !state.hasMore);
    }

    // The activity must be visible and still bound to the account it was resumed with
    private boolean isSessionValid() {
        // The same verifySignature comparison that onResume uses, so a switch of account during a
        // request discards its result.
        return resumed && !isFinishing() && !isDestroyed()
                && VipInfo.verifySignature(userId, userToken, AccountSession.userId,
                AccountSession.getInstance().guestId);
    }
}
