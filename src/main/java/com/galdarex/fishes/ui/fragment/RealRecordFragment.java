/*
 * Lists the user's orders, requested through TradeInfoUploader only while a user is signed in.
 * Pull-to-refresh and RxBus events reload the list or ask the user to log in. onCreateView
 * registers on RxBus, looks up the views and runs initViews, which wires the adapter and refresh
 * layout and makes the first load. loadOrders parses the JSON reply with Gson into orders and
 * posts message 1000 so the handler pushes the list into the adapter. Tapping a row opens
 * OrderDetailsActivity with that order, and the adapter's edit action opens ExportActivity.
 */
package com.galdarex.fishes.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.TradeInfoUploader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Data;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.ui.adapter.OrderListAdapter;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.real.OrderDetailsActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RealRecordFragment extends Fragment implements AdapterView.OnItemClickListener {

    ListView listView;
    OrderListAdapter adapter;
    LinearLayout emptyView;
    /**
     * Starts as an empty list and is replaced as a whole by each successful load.
     */
    List<RealInfo> orders = new ArrayList<>();
    SmartRefreshLayout refreshLayout;
    // Message 1000 pushes the loaded orders into the adapter.
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    adapter.setOrders(orders);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    /**
     * Signed-out users trigger no request, so the list keeps what it last showed, and the empty
     * view appears if that is nothing.
     */
    private void refreshIfLoggedIn() {
        if (AccountSession.getInstance().isLoggedIn()) {
            loadOrders();
        }
    }

    private void loadOrders() {
        TradeInfoUploader uploader = new TradeInfoUploader(getActivity());
        // The request uses type "1" and a blank RealInfo; the reply arrives through the callback
        // below.
        uploader.uploadTradeInfo("1", new RealInfo(), new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Data data = new Gson().fromJson(response, Data.class);
                // Message 1000 hands the adapter update to the handler's looper, whichever thread
                // this callback runs on.
                orders = data.order;
                handler.sendEmptyMessage(1000);
            }

            // A failure carrying only a message leaves the list unchanged.
            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onFailed(String code, String error) {
                // Failures with a code are passed to CallbackDispatcher together with this
                // callback.
                CallbackDispatcher.notifyFailed(this, code, error);
            }
        });
    }

    private void initViews() {
        adapter = new OrderListAdapter(getActivity());
        adapter.setListener(new OrderListAdapter.OnOrderActionListener() {
            @Override
            public void onEditClicked(RealInfo order) {
                ExportActivity.startForRealInfo(getActivity(), "real", order);
            }

            @Override
            public void onOrderOpened(RealInfo order) {}
        });
        listView.setAdapter(adapter);
        // The empty view shows whenever the adapter reports no rows, including before the first
        // reply.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(RealRecordFragment.this);

        // Only pull-down refresh is enabled; there is no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The indicator is set to close after 3000 ms whatever the request does, since
                // nothing else in this class ends the refresh.
                refreshLayout.finishRefresh(3000);
                refreshIfLoggedIn();
            }
        });

        refreshIfLoggedIn();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_record, null);

        RxBus.get().register(this);

        listView = view.findViewById(R.id.m_real_lv);
        emptyView = view.findViewById(R.id.m_empty_ll);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RxBus.get().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OrderDetailsActivity.class);
        // position indexes orders, the list last given to the adapter; the whole RealInfo goes
        // into the extra "realInfo".
        intent.putExtra("realInfo", orders.get(position));
        startActivity(intent);
    }

    /**
     * Receives TagMessage events posted under the "refresh" tag, on the main thread. The message's
     * own tag picks the action, and other tags are ignored.
     */
    @Subscribe(
            tags = {
                    @Tag("refresh")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(TagMessage message) {
        String tag = message.tag;
        if (tag.equals("login")) {
            // A login event reloads at once, without the signed-in check.
            loadOrders();
        } else if (tag.equals("work_refresh")) {
            // autoRefresh plays the pull animation and runs the listener set in initViews, which
            // reloads only when signed in.
            refreshLayout.autoRefresh();
        } else if (tag.equals("is_real_login")) {
            // Signed-in users see nothing here. Others get a prompt whose confirm button opens the
            // login screen through CommonUtils.goToLogin.
            if (!AccountSession.getInstance().isLoggedIn()) {
                AskDialog askDialog = new AskDialog(getActivity(), "", "请在登录后查看真人配音订单", getString(R.string.login_btn), getString(R.string.cancel));
                askDialog.setListener(new AskDialog.AskDialogListener() {
                    @Override
                    public void onConfirm() {
                        CommonUtils.goToLogin(getActivity());
                    }

                    @Override
                    public void onCancel() {}
                });
                askDialog.show();
            }
        }
    }
}
