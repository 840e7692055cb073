/*
 * Shows a pull-to-refresh list of CloudDetails items that gets its data from "refresh" bus events.
 * Each row has a settings action that opens a shared MoreDialog offering edit, add and delete.
 * Tapping a row opens WorksDetailActivity with that item. Pulling down posts "read_msg" and shows
 * the refresh indicator until a "loadworks" event arrives or 3000 ms pass. The works field and the
 * adapter always receive the same list, so positions from the list view, the dialog and removeWork
 * all refer to one sequence.
 */
package com.galdarex.fishes.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.export.ShareManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.MoreDialog;
import com.galdarex.fishes.ui.adapter.WorksAdapter;
import com.galdarex.fishes.ui.works.WorksDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WorksFragment extends Fragment {
    @BindView(R.id.m_works_lv)
    ListView mWorksLv;
    List<CloudDetails> works = new ArrayList<>();
    MoreDialog moreDialog;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    WorksAdapter adapter;

    @OnClick({R.id.m_add_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_add_ll:
                break;
        }
    }

    private void addWork(int position) {
    }

    private void editWork(int position) {
    }

    /**
     * Removes an item by index, then passes the list to the adapter again and redraws it.
     * List.remove throws IndexOutOfBoundsException if the position is outside the list.
     */
    private void removeWork(int position) {
        works.remove(position);
        adapter.setWorks(works);
        adapter.notifyDataSetChanged();
    }

    private void refreshUserInfo() {

    }

    private void setupList() {
        adapter = new WorksAdapter(getActivity());
        adapter.setOnSetClickListener(new WorksAdapter.SetClickListener() {
            @Override
            public void onSetClick(int position) {
                // One dialog is created lazily and then reused, so its type and listener are set
                // only once and later taps only update the position.
                if (moreDialog != null) {
                    moreDialog.setPosition(position);
                    moreDialog.show();
                } else {
                    moreDialog = new MoreDialog(getActivity());
                    moreDialog.setPosition(position);
                    moreDialog.setType("works");
                    moreDialog.setListener(new MoreDialog.OptionSelectListener() {
                        @Override
                        public void onOptionSelected(String option, int position) {
                            // Any option string other than edit, add or del is ignored.
                            if (option.equals("edit")) {
                                editWork(position);
                            } else if (option.equals("add")) {
                                addWork(position);
                            } else if (option.equals("del")) {
                                removeWork(position);
                            }
                        }
                    });
                    moreDialog.show();
                }
            }
        });
        mWorksLv.setAdapter(adapter);
        refreshUserInfo();
        // Only pull-down refresh is enabled, so there is no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Ends the indicator after 3000 ms if no "loadworks" event ends it sooner.
                refreshlayout.finishRefresh(3000);
                RxBus.get().post("refresh", new TagMessage("read_msg"));
                refreshUserInfo();
            }
        });
    }

    @OnItemClick({R.id.m_works_lv})
    public void OnItemClick(int position) {
        Intent intent = new Intent(getActivity(), WorksDetailActivity.class);
        // This putExtra overload only compiles if CloudDetails is Serializable or Parcelable.
        intent.putExtra("works", works.get(position));
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are bound before setupList because setupList uses mWorksLv and refreshLayout.
        View view = inflater.inflate(R.layout.fragment_works, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        setupList();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter and refresh layout can be updated here
     * directly. Tags that match no branch, such as "read_msg", are ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        String tag = tagMessage.tag;
        if (tag.equals("loadworks")) {
            // Replaces the list reference and hands the same object to the adapter, which keeps
            // removeWork and OnItemClick in step with the rows on screen.
            works = tagMessage.getCloudDetails();
            refreshLayout.finishRefresh();
            adapter.setWorks(works);
            adapter.notifyDataSetChanged();
        } else if (tag.equals("userinfo")) {
            refreshUserInfo();
        } else if (tag.equals("add_works_work")) {
            // Shares the record carried in the message, using "works" as the target type.
            TrackInfo work = tagMessage.getCallback();
            ShareManager shareManager = ShareManager.getInstance(getActivity());
            shareManager.shareRecord(work, "works", getActivity());
        } else if (tag.equals("updatacloud")) {
            // This post comes back to this method on the same tag, but "refresh_work" matches no
            // branch, so it does not loop.
            RxBus.get().post("refresh", new TagMessage("refresh_work"));
        }
    }
}
