/*
 * Shows the anchors of one type in a list and opens a detail screen for a tapped anchor.
 * newInstance puts the type into the fragment arguments. onCreateView inflates the layout and
 * calls loadAnchors, which filters the anchors held by RealAnchorManager and hands them to the
 * adapter through the handler. Destroying the fragment or calling resetSelection releases the
 * static AudioPlayer.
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
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.ui.adapter.AnchorsAdapter;
import com.galdarex.fishes.ui.real.RealAnchorDetailActivity;

import java.util.List;

public class AnchorListFragment extends Fragment implements AdapterView.OnItemClickListener {
    // Message 1001 pushes the loaded anchors into the adapter.
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1001:
                    adapter.setAnchors(anchors);
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
    ListView listView;
    String type;
    AnchorsAdapter adapter;
    private List<AnchorDetails.AnchorsBean> anchors;

    private void loadAnchors() {
        // Without arguments, type stays null and is passed to getAnchorsByType as null.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        AnchorDetails anchorDetails = RealAnchorManager.instance().getAnchors();
        // Filtering runs only when the manager already holds anchor data; otherwise no message is
        // sent and the list stays empty.
        if (anchorDetails != null && anchorDetails.getAnchors() != null) {
            anchors = RealAnchorManager.instance().getAnchorsByType(type);
            // The message is queued, not handled at once, so the adapter created below exists by
            // the time case 1001 runs, as long as the handler's looper is the thread running this
            // method.
            handler.sendEmptyMessage(1001);
        }
        adapter = new AnchorsAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public static AnchorListFragment newInstance(String type) {
        AnchorListFragment fragment = new AnchorListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void resetSelection() {
        // The null check covers a call made before onCreateView has created the adapter; -1 is
        // then passed as the selected position and the list is redrawn.
        if (adapter != null) {
            adapter.setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        }
        AudioPlayer.release();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_real_list, null);

        listView = view.findViewById(R.id.m_real_lv);

        loadAnchors();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a still-queued 1001 message so the adapter is not touched after destruction.
        handler.removeCallbacksAndMessages(null);
        AudioPlayer.release();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this.getActivity(), RealAnchorDetailActivity.class);
        // position indexes the anchors list the adapter was given, and only the anchor's id is
        // passed to RealAnchorDetailActivity.
        intent.putExtra("id", anchors.get(position).getAnchor().getId());
        startActivity(intent);
    }
}
