package com.galdarex.fishes.ui.works;

import com.google.gson.Gson;



import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.SongQueryService;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.bl.bizinterface.model.Data;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.adapter.MsgAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_msg_lv)
    ListView mMsgLv;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    MsgAdapter adapter;
    /**
     * Zero-based page counter: onRefresh resets it to 0 and onLoadMore increments it before
     * loading.
     */
    int pageIndex = 0;
    List<CloudDetails> messages = new ArrayList<>();
    List<Integer> unreadIds;
    private static final int MSG_REFRESH_LIST = 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg;
    }

    @Override
    protected void initView() {
        mTitleTv.setText("消息");
        CommonUtils.setStatusBarPadding(this, mRootLl);
        adapter = new MsgAdapter(this);
        mMsgLv.setAdapter(adapter);
        mMsgLv.setEmptyView(mEmptyLl);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                pageIndex++;
                loadMessages();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 0;
                loadMessages();
            }
        });
        loadMessages();
    }

    private void markMessagesRead() {
        SongQueryService user = new SongQueryService(this);
        user.queryByIds(unreadIds, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                RxBus.get().post("refresh", new TagMessage("read_msg"));
            }

            @Override
            public void onFailed(String result) {
            }

            @Override
            public void onFailed(String code, String msg) {
                onFailed(msg);
            }
        });
    }

    /**
     * The offset sent to the server is pageIndex * 10, so page 0 asks from 0 and page 2 from 20;
     * this assumes pages of ten.
     */
    private void loadMessages() {
        SongQueryService user = new SongQueryService(this);
        user.queryRow(pageIndex * 10 + "", new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Gson jsonParser = new Gson();
                Data data = jsonParser.fromJson(response, Data.class);
                // Only a refresh (page 0) clears the list; load-more appends to what is already
                // shown.
                if (pageIndex == 0) {
                    messages.clear();
                }
                // unreadIds is rebuilt per page, so only messages with status "0" on the page just
                // loaded are marked read; a non-numeric id throws here.
                unreadIds = new ArrayList<>();
                for (int i = 0; i < data.data.size(); i++) {
                    if ("0".equals(data.data.get(i).status)) {
                        unreadIds.add(Integer.parseInt(data.data.get(i).id));
                    }
                }
                messages.addAll(data.data);
                // The list view is updated through the handler rather than directly from this
                // callback.
                handler.sendEmptyMessage(MSG_REFRESH_LIST);
                if (unreadIds.size() > 0) {
                    markMessagesRead();
                }
            }

            @Override
            public void onFailed(String result) {
            }

            @Override
            public void onFailed(String code, String msg) {
                onFailed(msg);
            }
        });
    }

    @OnClick({R.id.m_back_iv})
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.m_back_iv) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh so the handler does not touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // There is no break after this case, so it falls through to default, which only
                // breaks.
                case MSG_REFRESH_LIST:
                    adapter.setItems(messages);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                default:
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });
}
