/*
 * Shows anchor categories as a four-column label grid above a list of anchors. onCreateView binds
 * the views, then initData takes the types and anchors cached in RealAnchorManager. When either is
 * missing it loads it through PermissionChecker or CommentTypeLoader and parses the JSON with
 * Gson. Each result is stored in a field and announced with handler message 1000 for types or 1001
 * for anchors; the handler then pushes the data into the adapters. The type list always starts
 * with a synthetic entry whose id and type are "0". Tapping a label filters the anchors by that
 * label's type through the manager, and tapping an anchor opens its detail screen.
 */
package com.galdarex.fishes.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.PermissionChecker;
import com.galdarex.fishes.api.request.CommentTypeLoader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.bl.bizinterface.model.AnchorTypes;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.ui.adapter.AnchorsAdapter;
import com.galdarex.fishes.ui.adapter.LabelAdapter;
import com.galdarex.fishes.ui.real.RealAnchorDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RealAnchorFragment extends Fragment implements IndexCallback {
    @BindView(R.id.m_label_rv)
    RecyclerView mLabelRv;
    @BindView(R.id.m_anchor_lv)
    ListView mAnchorLv;
    LabelAdapter labelAdapter;
    AnchorsAdapter anchorsAdapter;

    String[] typeNames;
    String anchorId;
    /**
     * Index i here matches label i in the grid, which onIndex relies on when it reads the tapped
     * label's type.
     */
    List<AnchorTypes.ItemsBean> typeItems = new ArrayList<>();
    List<AnchorDetails.AnchorsBean> anchors = new ArrayList<>();
    // 1000: anchor types ready, 1001: anchor list ready
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1000:
                    // Rebuilt from typeItems on every message, so label names always follow the
                    // current type list, synthetic first entry included.
                    typeNames = new String[typeItems.size()];
                    for (int i = 0; i < typeItems.size(); i++)  {
                        typeNames[i] = typeItems.get(i).getName();
                    }
                    labelAdapter.setLabelTypes(typeNames);
                    labelAdapter.notifyDataSetChanged();
                    break;
                case 1001:
                    anchorsAdapter.setAnchors(anchors);
                    anchorsAdapter.notifyDataSetChanged();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    private void initData() {
        AnchorTypes types = RealAnchorManager.instance().getAnchorTypes();
        // No cached types means a network load; the label grid fills in later through message
        // 1000.
        if (types == null) {
            loadTypes();
        } else {
            // Same synthetic first entry as in loadTypes, so the label order is identical whether
            // types came from the cache or the network.
            AnchorTypes.ItemsBean itemsBean = new AnchorTypes.ItemsBean();
            itemsBean.setId("0");
            itemsBean.setName("所有主播");
            itemsBean.setType("0");
            typeItems.clear();
            typeItems.add(itemsBean);
            typeItems.addAll(types.getItems());

            // Posted rather than applied directly, because labelAdapter is created further down.
            // The message is handled only after initData returns on this thread.
            handler.sendEmptyMessage(1000);
        }

        AnchorDetails anchorDetails = RealAnchorManager.instance().getAnchors();
        // Either a missing details object or a missing anchor list counts as not cached.
        if (anchorDetails == null || anchorDetails.getAnchors() == null) {
            // A null id is passed for the unfiltered load.
            loadAnchors(null);
        } else {
            anchors = RealAnchorManager.instance().getAnchors().getAnchors();
            handler.sendEmptyMessage(1001);
        }
        labelAdapter = new LabelAdapter(getActivity());
        labelAdapter.setBackgroundColor(Color.parseColor("#EDEDED"));
        labelAdapter.setItemClickListener(this);
        // Four labels per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mLabelRv.setLayoutManager(gridLayoutManager);
        mLabelRv.setAdapter(labelAdapter);
        anchorsAdapter = new AnchorsAdapter(getActivity());
        mAnchorLv.setAdapter(anchorsAdapter);
    }

    private void loadTypes() {
        new PermissionChecker(getActivity()).checkPermission(new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                // Gson returns null for empty input; the null check below then leaves only the
                // synthetic entry.
                AnchorTypes types = new Gson().fromJson(data, AnchorTypes.class);
                AnchorTypes.ItemsBean itemsBean = new AnchorTypes.ItemsBean();
                itemsBean.setId("0");
                itemsBean.setName("所有主播");
                itemsBean.setType("0");
                typeItems.clear();
                typeItems.add(itemsBean);
                if (types != null && types.getItems() != null) {
                    typeItems.addAll(types.getItems());
                }
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(String url, String message) {
                // Failures that carry a URL are handed to the shared dispatcher along with this
                // callback.
                CallbackDispatcher.notifyFailed(this, url, message);
            }
        });
    }

    private void loadAnchors(String id) {
        new CommentTypeLoader(getActivity()).loadReplyTypes(id, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                AnchorDetails anchorDetails = new Gson().fromJson(data, AnchorDetails.class);
                // Stored in the manager so later initData calls and onIndex filtering work from
                // this result.
                RealAnchorManager.instance().setAnchorDetails(anchorDetails);
                // A null parse result leaves the anchor list empty.
                anchors = anchorDetails != null ? anchorDetails.getAnchors()
                        : new ArrayList<AnchorDetails.AnchorsBean>();
                // Sent even when the parse gave null, so the list is refreshed to the empty state.
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onFailed(String message) {

            }

            @Override
            public void onFailed(String url, String message) {
                CallbackDispatcher.notifyFailed(this, url, message);
            }
        });
    }

    @Override
    public void onIndex(int index) {
        // Moves the highlight to the tapped label before the list is swapped.
        labelAdapter.selectedIndex = index;
        labelAdapter.notifyDataSetChanged();
        // Replaces the anchors field as well as the adapter data, so item clicks index into the
        // filtered list that is on screen.
        anchors = RealAnchorManager.instance().getAnchorsByType(typeItems.get(index).getType());
        anchorsAdapter.setAnchors(anchors);
        anchorsAdapter.notifyDataSetChanged();
    }

    @OnItemClick(R.id.m_anchor_lv)
    public void onAnchorItemsClick(int position) {
        Intent intent = new Intent(getActivity(), RealAnchorDetailActivity.class);
        intent.putExtra("id", anchors.get(position).getAnchor().getId());
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_anchor, null);
        // Binding must come before initData, which sets adapters on the bound views.
        ButterKnife.bind(this, view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Discards queued 1000/1001 messages, so late loads do not touch the adapters after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
