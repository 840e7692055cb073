/*
 * Lists the user's invitees on two tabs, direct ("下级用户") and second-level ("下下级用户"), each an
 * InvitedFragment held in the fragments list. One status request is split by each entry's level
 * string into downlineList and secondLevelList, and each list is handed to the fragment at index 0
 * or 1. The initial load in initView uses type 0 and gives no toast; the refresh button uses type
 * 1, which shows a success toast and is throttled against rapid taps.
 */
package com.galdarex.fishes.ui.usercenter;

import com.google.gson.Gson;


import com.google.gson.reflect.TypeToken;

import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.api.request.UserBindingApi;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.ui.fragment.InvitedFragment;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitedActivity extends BaseActivity {

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    // pagerAdp与tabLayout viewpager绑定
    private FragmentPagerAdapter pagerAdapter;
    // 页卡标题
    private final String[] tabTitles = {"下级用户", "下下级用户"};
    // 一级用户集合
    private List<Bills.HistoryBean> downlineList = new ArrayList<>();
    // 二级用户集合
    private List<Bills.HistoryBean> secondLevelList = new ArrayList<>();
    // 对应每个tab的fragment
    private List<InvitedFragment> fragments = new ArrayList<>();
    /**
     * The status-bar padding is applied to this root layout.
     */
    LinearLayout rootLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invited;
    }

    @Override
    protected void initView() {
        tabLayout = findViewById(R.id.stl_);
        viewPager = findViewById(R.id.vp);
        rootLayout = findViewById(R.id.m_root_ll);

        findViewById(R.id.back).setOnClickListener((View v) -> onBackClick(v));
        findViewById(R.id.refresh_tv).setOnClickListener((View v) -> onRefreshClick(v));

        // Padding the root for the status bar keeps the title row from sitting under it.
        CommonUtils.setStatusBarPadding(this, rootLayout);

        // The list is cleared so it only ever holds two fragments; the adapter swaps in any the
        // pager restores. Indexes 0 and 1 are what loadHistory writes to.
        if (!fragments.isEmpty()) {
            fragments.clear();
        }

        fragments.add(new InvitedFragment());
        fragments.add(new InvitedFragment());
        // 初始化页卡adapter,并绑定ViewPager
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Gives the fresh instances from initView; instantiateItem below may swap them for
                // fragments the manager already holds.
                return fragments.get(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // When the FragmentManager already holds a fragment for this position, for example
                // after recreation, super returns that one. Storing it back keeps loadHistory
                // writing to the fragment on screen instead of a detached new one.
                InvitedFragment fragment = (InvitedFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                // Must match the two tabTitles and the two fragments indexes 0 and 1.
                return 2;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // 为标签指定标题, 同时也绑定了ViewPager
        tabLayout.setViewPager(viewPager, tabTitles);

        // The first load runs as type 0, so it shows no success toast.
        loadHistory(0);
    }

    /**
     * type 1 only adds the success toast; both values fetch and split the same data.
     */
    private void loadHistory(int type) {
        new UserBindingApi(this).fetchStatus(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onSuccess(String status) {
                List<Bills.HistoryBean> historyBeans = null;
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    // getString throws when "history" is missing; the catch below then leaves
                    // historyBeans null and nothing is updated.
                    String history = jsonObject.getString("history");
                    if (!StringUtil.isEmptyText(history)) {
                        Gson jsonParser = new Gson();
                        historyBeans = jsonParser.fromJson(history, new TypeToken<List<Bills.HistoryBean>>() {
                        }.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null or empty history skips the update entirely, so both lists and fragments
                // keep their earlier contents, and a refresh shows no toast.
                if (historyBeans != null && !historyBeans.isEmpty()) {
                    int number = historyBeans.size();
                    // Clearing first stops a refresh from appending duplicates to the earlier
                    // results.
                    downlineList.clear();
                    secondLevelList.clear();
                    for (int i = 0; i < number; i++) {
                        Bills.HistoryBean bean = historyBeans.get(i);
                        // Entries whose level is neither "一级代理" nor "二级代理" go into neither list
                        // and are not shown.
                        if ("一级代理".equals(bean.getLvl())) {
                            downlineList.add(bean);
                        } else if ("二级代理".equals(bean.getLvl())) {
                            secondLevelList.add(bean);
                        }
                    }
                    // Index 0 gets direct invitees and index 1 gets second-level ones, matching
                    // the tab order.
                    fragments.get(0).showHistories(downlineList);
                    fragments.get(1).showHistories(secondLevelList);
                    if (type == 1) {
                        ToastUtil.showToast(InvitedActivity.this, "刷新成功");
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // The server message is shown as it is; the tabs keep their earlier data.
                ToastUtil.showToast(InvitedActivity.this, errorMsg);
            }
        });
    }

    /**
     * 刷新按钮的点击事件
     */
    private void onRefreshClick(View v) {
        // 3000 is passed as the window in milliseconds; a tap inside it gets a warning toast and
        // no request.
        if (!CommonUtils.isDoubleClick(3000)) {
            loadHistory(1);
        } else {
            ToastUtil.showToast(this, "请不要快速点击");
        }
    }

    /**
     * 返回按钮点击事件
     */
    private void onBackClick(View view) {
        finish();
    }
}
