/*
 * Shows a list of invitation history records, or an empty-state hint in its place. onCreateView
 * inflates the layout and switches to the empty state when the account session reports no login.
 * Records arrive in one of two ways: through showHistories, which copies them into a list the
 * fragment owns and binds one lazily built adapter, or through handler messages that carry a Bills
 * object. Each path sets the RecyclerView and the empty layout as a pair, so one is VISIBLE while
 * the other is GONE.
 */
package com.galdarex.fishes.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.BillHistoryLoader;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.ui.adapter.InvitedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class InvitedFragment extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    ConstraintLayout emptyLayout;
    InvitedAdapter invitedAdapter;
    BillHistoryLoader inviteManager;
    /**
     * The adapter is given this exact list in showHistories, so the list is refilled in place and
     * never replaced.
     */
    private List<Bills.HistoryBean> histories = new ArrayList<>();

    /**
     * Message codes for handler: MSG_DATA expects msg.obj to be a Bills, and MSG_EMPTY carries
     * nothing and only shows the hint.
     */
    private static final int MSG_DATA = 1;
    private static final int MSG_EMPTY = 2;
    private static final int MSG_RESERVED = 3;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_DATA:
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    Bills gold = (Bills) msg.obj;
                    List<Bills.HistoryBean> history = gold.getHistory();
                    // A null or empty history reverses the visibility set just above and shows the
                    // hint instead.
                    if (history == null || history.isEmpty()) {
                        showEmptyHint();
                        return;
                    }
                    // This path gives the Bills list straight to the adapter instead of copying it
                    // into histories.
                    invitedAdapter.setRecords(history);
                    recyclerView.setAdapter(invitedAdapter);
                    invitedAdapter.notifyDataSetChanged();
                    break;
                    case MSG_EMPTY:
                        showEmptyHint();
                        break;
            }
        }
    };

    /**
     * Swaps to the empty layout and fills the hint text; updateEmptyState and showHistories repeat
     * these same steps inline.
     */
    private void showEmptyHint() {
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TextView hint = rootView.findViewById(R.id.hint);
        hint.setText("您还没有邀请~");
    }

    public InvitedFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, LayoutInflater ignores any layout params on the XML root.
        rootView = inflater.inflate(R.layout.fragment_invited, null);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        // This only acts when logged out; otherwise the layout keeps its XML visibility until data
        // arrives.
        updateEmptyState();
        return rootView;
    }

    private void updateEmptyState() {
        if (!AccountSession.getInstance().isLoggedIn()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hint = rootView.findViewById(R.id.hint);
            hint.setText("您还没有邀请~");
        }
    }


    /**
     * A null or empty input shows the hint and leaves histories and the adapter unchanged.
     * Otherwise the owned list is cleared and refilled, so the adapter's contents match
     * newHistories exactly.
     */
    public void showHistories(List<Bills.HistoryBean> newHistories) {
        if (newHistories == null || newHistories.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            TextView hint = rootView.findViewById(R.id.hint);
            hint.setText("您还没有邀请~");
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        histories.clear();
        histories.addAll(newHistories);

        // The adapter is built once and bound to the owned list. Later calls refill that list,
        // attach it to the current view if needed, and refresh.
        if (invitedAdapter == null) {
            invitedAdapter = new InvitedAdapter(requireActivity());
            invitedAdapter.setRecords(histories);
        }
        // The layout manager is attached once and kept for later calls.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        // Sets the adapter only when the view holds no adapter or a different one, so repeated
        // refreshes don't rebind it.
        if (recyclerView.getAdapter() != invitedAdapter) {
            recyclerView.setAdapter(invitedAdapter);
        }
        // A full refresh is used because the whole list was replaced.
        invitedAdapter.notifyDataSetChanged();
    }

}
