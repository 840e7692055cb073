/*
 * Shows the user's bill history in a RecyclerView, with the view fields bound through ButterKnife
 * annotations. initView installs a BillsAdapter2 and then calls loadBills, which requests records
 * from UserBindingApi with type "1". Gson parses the result into Bills and its history list goes
 * to the adapter. A failed request or any exception while parsing shows the empty layout instead.
 */
package com.galdarex.fishes.ui.task;

import com.google.gson.Gson;



import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.UserBindingApi;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.ui.adapter.BillsAdapter2;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.List;

/**
 * 消费明细页面
 */
public class ConsumeActivity extends BaseActivity {
    /**
     * Despite its name, this field is bound to the title bar, which is what gets status-bar
     * styling.
     */
    @BindView(R.id.title_layout)
    RelativeLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_consume_rv)
    RecyclerView mConsumeRv;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    /**
     * Replaced as a whole on each successful load, never appended to.
     */
    List<Bills.HistoryBean> historyList;
    BillsAdapter2 adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consume;
    }

    @Override
    protected void initView() {
        setStatusBarDarkView(mRootLl);
        mTitleTv.setText("账单明细");
        // The adapter is attached before loadBills so that the callback only has to swap data and
        // notify.
        adapter = new BillsAdapter2(this);
        mConsumeRv.setLayoutManager(new LinearLayoutManager(this));
        mConsumeRv.setAdapter(adapter);
        loadBills();
    }

    private void loadBills() {
        new UserBindingApi(this).fetchByType(new UserBindingApi.UserInfoCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Any exception here, such as malformed JSON, is caught and turns into the
                    // empty layout; a parsed but empty history still hides it.
                    Bills userInfo = new Gson().fromJson(result, Bills.class);
                    historyList = userInfo.getHistory();
                    adapter.setHistories(historyList);
                    adapter.notifyDataSetChanged();
                    mEmptyLl.setVisibility(View.GONE);

                } catch (Exception e) {
                    mEmptyLl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(String msg) {
                mEmptyLl.setVisibility(View.VISIBLE);
            }
        }, "1");
    }

    /**
     * The back icon is the only clickable view bound here.
     */
    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
        }
    }
}
