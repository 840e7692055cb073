/*
 * Shows the signed-in user's bill history in three swipeable tabs and keeps at most one load
 * current at a time. reloadBills builds a key from the login state, bumps requestId, arms a
 * 20-second timeout and starts a BillHistoryLoader. Every callback and the timeout end up in
 * handleBillsResult on the main thread, which drops any result whose id or key no longer matches.
 * A successful result is split into credit-type and other entries and pushed into the three
 * BillFragments. A failure or timeout turns the loading overlay into a tap-to-retry prompt, and
 * onResume reloads when the login key has changed.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.CacheStore;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.api.request.BillHistoryLoader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.ui.adapter.PagerAdapter;
import com.galdarex.fishes.ui.adapter.BillUtils;
import com.galdarex.fishes.ui.fragment.BillFragment;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BillsActivity extends BaseActivity implements BillHistoryLoader.BillsCallback {
    /**
     * A request with no answer after 20_000 ms (20 seconds) is handled as a failure through
     * onRequestTimeout.
     */
    private static final long requestTimeoutMs = 20_000;

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.loading_layout)
    RelativeLayout mLoadingLl;

    /**
     * allBills holds the entries of the last successful load, and incomeBills and expenseBills
     * split it by BillUtils.isCreditType, so after handleBillsResult their sizes add up to
     * allBills' size.
     */
    List<Bills.HistoryBean> allBills = new ArrayList<>();
    List<Bills.HistoryBean> incomeBills = new ArrayList<>();
    List<Bills.HistoryBean> expenseBills = new ArrayList<>();

    /**
     * Tab titles, in the same order as fragments: page 0 receives allBills, page 1 incomeBills and
     * page 2 expenseBills.
     */
    String[] categories = new String[]{"全部", "收入", "支出"};

    @BindView(R.id.txt_title)
    SlidingTabLayout mTabLayout;

    PagerAdapter pagerAdapter;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    ArrayList<Fragment> fragments = new ArrayList<>();

    BillHistoryLoader billsLoader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * loading is true only between starting a request and accepting its result, timeout or
     * replacement; the click listener and reloadBills both read it to avoid duplicate loads.
     */
    private boolean loading;
    /**
     * Volatile because postBillsResult may be reached from whatever thread the loader calls back
     * on, while onDestroy writes it on the main thread.
     */
    private volatile boolean destroyed;
    /**
     * Incremented on every new request and in onDestroy, so any result stamped with an older id is
     * rejected; requestKey is the login key that request was made for.
     */
    private long requestId;
    private String requestKey;
    private Runnable timeoutTask;

    public static void start(Context context) {
        Intent intent = new Intent(context, BillsActivity.class);
        context.startActivity(intent);
    }

    private final View.OnClickListener loadingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While a request runs, taps are ignored; after a failure loading is false, so a tap
            // on the retry prompt starts a new load.
            if (!loading) {
                reloadBills();
            }
        }
    };

    @Override
    public void onBillsLoaded(Bills bills) {
        // Stamps the result with whatever request is current when the callback fires, unlike the
        // per-request callback in reloadBills, which carries the id and key captured when its load
        // began.
        postBillsResult(requestId, requestKey, bills);
    }

    /**
     * Results are moved onto the main looper so fields and views are only touched there; nothing
     * is posted after destruction, and onDestroy drops whatever was already queued.
     */
    private void postBillsResult(long capturedRequestId, String capturedRequestKey, Bills bills) {
        if (destroyed) {
            return;
        }
        handler.post(() -> deliverBillsResult(capturedRequestId, capturedRequestKey, bills));
    }

    private void deliverBillsResult(long capturedRequestId, String capturedRequestKey, Bills bills) {
        handleBillsResult(capturedRequestId, capturedRequestKey, bills);
    }

    @Override
    protected void initView() {
        mTitleTv.setText("账单记录");
        CommonUtils.setStatusBarPadding(this, mRootLl);
        for (int i = 0; i < categories.length; i++) {
            // This tag matches the format androidx FragmentPagerAdapter gives its pages, so after
            // recreation a restored BillFragment is reused instead of creating a second instance
            // for the same page.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + i);
            fragments.add(fragment instanceof BillFragment ? fragment : BillFragment.newInstance(null));
        }
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setViewPager(mViewPager, categories);
        mLoadingLl.setOnClickListener(loadingClickListener);
        // Runs after the fragments are in place because reloadBills may call clearBills, which
        // dispatches to them.
        reloadBills();
    }

    private void dispatchBillsToFragments() {
        // Guards the three casts below: dispatch does nothing unless exactly one fragment per tab
        // is present.
        if (fragments.size() != 3) {
            return;
        }
        ((BillFragment) fragments.get(0)).setBills(allBills);
        ((BillFragment) fragments.get(1)).setBills(incomeBills);
        ((BillFragment) fragments.get(2)).setBills(expenseBills);
    }

    @Override
    public void onError(String errorMsg) {
        postBillsResult(requestId, requestKey, null);
    }

    public void reloadBills() {
        if (destroyed) return;
        final String nextRequestKey = buildRequestKey();
        // The same login key is already being loaded, so a second request would only duplicate it;
        // a different key falls through and supersedes the running one.
        if (loading && nextRequestKey.equals(requestKey)) {
            return;
        }
        // Bumping the id first invalidates the callbacks and the timeout of every older request,
        // since handleBillsResult requires an exact id match.
        final long nextRequestId = ++requestId;
        loading = false;
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        // Bills of another login are cleared at once so they never show under the new one; with
        // the same key, the old bills stay visible during the refresh.
        if (!nextRequestKey.equals(requestKey)) {
            clearBills();
        }
        requestKey = nextRequestKey;
        // An empty key means nobody is logged in: no request is made, the overlay is hidden and
        // the lists stay empty.
        if (nextRequestKey.isEmpty()) {
            mLoadingLl.setVisibility(View.GONE);
            return;
        }
        loading = true;
        showLoadingState(false);
        // The timeout captures this request's id and key, so it can only fail this request and
        // does nothing once a newer one has started.
        timeoutTask = () -> onRequestTimeout(nextRequestId, nextRequestKey);
        handler.postDelayed(timeoutTask, requestTimeoutMs);
        billsLoader = new BillHistoryLoader(this);
        // This callback captures nextRequestId and nextRequestKey instead of reading the fields,
        // so a late response from a superseded request is recognised as stale.
        billsLoader.loadBills(new BillHistoryLoader.BillsCallback() {
            @Override
            public void onBillsLoaded(Bills bills) {
                postBillsResult(nextRequestId, nextRequestKey, bills);
            }

            @Override
            public void onError(String errorMsg) {
                postBillsResult(nextRequestId, nextRequestKey, null);
            }
        });
    }

    /**
     * Already on the main looper, so the timeout goes straight to handleBillsResult; the null
     * result makes it show the retry prompt.
     */
    private void onRequestTimeout(long capturedRequestId, String capturedRequestKey) {
        handleBillsResult(capturedRequestId, capturedRequestKey, null);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        loading = false;
        // The id bump makes any in-flight result mismatch, and clearing the handler drops queued
        // results and the pending timeout.
        requestId++;
        handler.removeCallbacksAndMessages(null);
        if (mLoadingLl != null) {
            mLoadingLl.setOnClickListener(null);
        }
        super.onDestroy();
    }

    // Results that do not belong to the current request are ignored.
    private void handleBillsResult(long capturedRequestId, String capturedRequestKey, Bills bills) {
        // For example, if request 3 is superseded by request 4 after a re-login, request 3's late
        // response carries id 3, which no longer equals requestId, so it is dropped.
        if (destroyed || !loading || capturedRequestId != requestId || !capturedRequestKey.equals(requestKey)) {
            return;
        }
        // The login state changed after this request started but before anything noticed it, so
        // the result is discarded; reloadBills then clears the old bills and loads for the new
        // key.
        if (!capturedRequestKey.equals(buildRequestKey())) {
            reloadBills();
            return;
        }
        loading = false;
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
        // A null result stands for an error or timeout; the lists keep whatever they held and the
        // overlay switches to the retry prompt without the spinner.
        if (bills == null || bills.getHistory() == null) {
            showLoadingState(true);
            return;
        }
        // The lists are rebuilt from scratch. For example, a history of 5 entries with 2
        // credit-type ones gives allBills 5, incomeBills 2 and expenseBills 3.
        clearBills();
        allBills.addAll(BillUtils.filterNonNull(bills.getHistory()));
        for (Bills.HistoryBean bean : allBills) {
            if (BillUtils.isCreditType(bean)) {
                incomeBills.add(bean);
            } else {
                expenseBills.add(bean);
            }
        }
        dispatchBillsToFragments();
        mLoadingLl.setVisibility(View.GONE);
        EventReporter.reportEvent(this, "RequestBillData");
    }

    // Length-prefixed parts of the current login state; empty when not logged in.
    private String buildRequestKey() {
        // Any change in user, session, guest id, auth fields or the cached access token gives a
        // different key, which makes reloadBills clear the lists and load again.
        AccountSession session = AccountSession.getInstance();
        if (!session.isLoggedIn()) {
            return "";
        }
        StringBuilder key = new StringBuilder();
        appendKeyPart(key, AccountSession.userId);
        appendKeyPart(key, AccountSession.sessionId);
        appendKeyPart(key, session.guestId);
        appendKeyPart(key, Boolean.toString(session.isUserApiLogin));
        appendKeyPart(key, session.authType);
        appendKeyPart(key, session.authName);
        appendKeyPart(key, session.authUnionid);
        appendKeyPart(key, String.valueOf(CacheStore.get(this, "access_token", "")));
        return key.toString();
    }

    private static void appendKeyPart(StringBuilder key, String value) {
        // The length prefix keeps parts from running together: "ab" then "c" gives "2:ab1:c", but
        // "a" then "bc" gives "1:a2:bc". A null value is written as "0:", the same as an empty
        // string.
        int length = value == null ? 0 : value.length();
        key.append(length)
                .append(':')
                .append(value == null ? "" : value);
    }

    private void clearBills() {
        allBills.clear();
        incomeBills.clear();
        expenseBills.clear();
        dispatchBillsToFragments();
    }

    /**
     * When failed is true, the progress wheel is hidden and every direct TextView child shows the
     * retry text. When false, the wheel spins with the loading text. The content description
     * follows the same choice for accessibility services.
     */
    private void showLoadingState(boolean failed) {
        mLoadingLl.setVisibility(View.VISIBLE);
        mLoadingLl.findViewById(R.id.progress_wheel).setVisibility(failed ? View.GONE : View.VISIBLE);
        for (int i = 0; i < mLoadingLl.getChildCount(); i++) {
            View child = mLoadingLl.getChildAt(i);
            if (child instanceof TextView) {
                final TextView textView = (TextView) child;
                textView.setText(failed ? "加载失败\n点击重试" : getString(R.string.loading));
                textView.setGravity(Gravity.CENTER);
            }
        }
        mLoadingLl.setContentDescription(failed ? "加载失败，点击重试" : getString(R.string.loading));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pagerAdapter is null until initView has run. Comparing keys catches a login or logout
        // that happened while the activity was in the background.
        if (pagerAdapter != null && !buildRequestKey().equals(requestKey)) {
            reloadBills();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bills_list;
    }

    @OnClick(R.id.m_back_iv)
    public void onViewClicked() {
        finish();
    }
}
