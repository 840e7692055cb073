/*
 * Shows either a static image or a list of dated fee records, depending on the "type" argument.
 * For a nonzero type, the records are kept as JSON in shared preferences under "PayBillsData".
 * They are rebuilt with 20 random fees once the stored date no longer matches today, so the list
 * changes at most once per calendar day.
 */
package com.galdarex.fishes.ui.fragment;

import com.google.gson.Gson;


import com.google.gson.reflect.TypeToken;
import text.util.chars.StringUtil;
import app.prefs.SharedPrefs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Bills;
import com.galdarex.fishes.ui.adapter.BillsAdapter3;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class BillsFragment extends Fragment  {
    private ImageView howToMakeMoneyImage;
    private RecyclerView billsList;
    private BillsAdapter3 billsAdapter;
    ArrayList<Bills.HistoryBean> bills = new ArrayList<>();
    private View rootView;
    private int type;

    /**
     * Stores the mode in the fragment arguments so initViews can read it back after the view is
     * created.
     */
    public static BillsFragment newInstance(int type) {
        BillsFragment billsFragment = new BillsFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        billsFragment.setArguments(b);
        return billsFragment;
    }

    /**
     * Needs rootView to be inflated first, because every view lookup goes through it.
     */
    private void initViews() {
        howToMakeMoneyImage = (ImageView) rootView.findViewById(R.id.how_to_make_money_iv);
        billsList = (RecyclerView) rootView.findViewById(R.id.m_bills_lv);
        Bundle arguments = getArguments();
        // A missing key falls back to 0, which selects the image-only branch.
        type = arguments.getInt("type", 0);

        billsAdapter = new BillsAdapter3(getActivity());
        billsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        billsList.setAdapter(billsAdapter);

        if (type == 0) {
            howToMakeMoneyImage.setVisibility(View.VISIBLE);
            billsList.setVisibility(View.GONE);
        } else {
            Gson gson = new Gson();
            String billsData = (String) SharedPrefs.get(getContext(), "PayBillsData", "");
            // The current time is passed as whole seconds in text form and formatted to a day
            // string, so all records created on one day share the same time value.
            String todayString = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd");

            // First run: nothing has been stored yet.
            if (StringUtil.isEmptyText(billsData)) {
                for (int i = 0; i < 20; i++) {
                    // Math.random() lies in [0, 1), so randomNum ranges over 1..21. For example,
                    // 0.5 * 20 + 1 = 11, which gives a fee of "1100".
                    int randomNum = (int) Math.round(Math.random() * 20 + 1);

                    Bills.HistoryBean bill = new Bills.HistoryBean();
                    bill.setTime(todayString);
                    bill.setFee("" + randomNum * 100);
                    bills.add(bill);
                }

                SharedPrefs.put(getContext(), "PayBillsData", gson.toJson(bills));
            } else {
                // This replaces the field with a new list parsed from the stored JSON.
                bills = gson.fromJson(billsData, new TypeToken<ArrayList<Bills.HistoryBean>>() {
                }.getType());

                // Every record in a batch gets the same date, so the first entry decides
                // staleness. This step needs the stored list to hold at least one entry.
                String lastDate = bills.get(0).getTime();
                if (!todayString.equals(lastDate)) {
                    bills.clear();
                    for (int i = 0; i < 20; i++) {
                        // Unlike the first-run loop, there is no +1 here, so randomNum ranges over
                        // 0..20 and fees over 0..2000.
                        int randomNum = (int) Math.round(Math.random() * 20);

                        Bills.HistoryBean bill = new Bills.HistoryBean();
                        bill.setTime(todayString);
                        bill.setFee("" + randomNum * 100);

                        bills.add(bill);
                    }
                    SharedPrefs.put(getContext(), "PayBillsData", gson.toJson(bills));
                }
            }

            howToMakeMoneyImage.setVisibility(View.GONE);
            billsList.setVisibility(View.VISIBLE);
            billsAdapter.setBills(bills);
            billsAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before initViews runs, since initViews reads it.
        rootView = inflater.inflate(R.layout.fragment_invite_to_earn_cash, null);
        initViews();
        return rootView;
    }
}
