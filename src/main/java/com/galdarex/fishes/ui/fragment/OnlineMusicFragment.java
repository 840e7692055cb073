/*
 * Shows the online music categories as tabs of a ViewPager, one child page per category.
 * onCreateView finds the views and calls loadData, which shows the loading view and starts a
 * background task that asks MusicCache for the online music list. The cache callback stores the
 * list in items and posts message 0 or 1 to the handler, which either builds the pages and
 * attaches the adapter and tab strip, or shows the failure tip. The adapter reads fragments for
 * pages and items for titles, so both lists must stay aligned index for index. A static map from
 * file path to TextView is shared by every instance and dropped in onDestroy.
 */
package com.galdarex.fishes.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.api.request.MusicCache;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.BgMusics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineMusicFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView failTipView;
    LinearLayout loadingLayout;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    List<BgMusics.ItemsBean> items;
    int type;
    MusicCache musicCache;
    /**
     * Static and created lazily by both accessors, so it is null until the first call and again
     * after any instance's onDestroy.
     */
    public static Map<String, TextView> textViews;

    /**
     * Returns null when no view has been registered for the path.
     */
    public static TextView getTextView(String filePath) {
        if (textViews == null) {
            textViews = new HashMap<>();
        }
        return textViews.get(filePath);
    }
    /**
     * A second call with the same path replaces the earlier view.
     */
    public static void putTextView(String filePath, TextView textView) {
        if (textViews == null) {
            textViews = new HashMap<>();
        }
        textViews.put(filePath, textView);
    }
    // 0: music categories loaded, 1: loading failed
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingLayout.setVisibility(View.GONE);
                    failTipView.setVisibility(View.GONE);

                    // Fragments are cleared before being rebuilt, so a second load message does
                    // not add duplicate tabs.
                    fragments.clear();
                    // Uses the list stored by the last onLoaded call; pages keep the list order,
                    // so page i is titled from items.get(i).
                    for (BgMusics.ItemsBean item : items) {
                        fragments.add(OnlineMusicFragment2.
                                newInstance(item, type));
                    }
                    // A new adapter is made on each load message, so the ViewPager never holds an
                    // adapter built from an older fragments list.
                    pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    // Called after setAdapter, because the tab strip takes its tabs and titles
                    // from the adapter the ViewPager already holds.
                    tabLayout.setViewPager(viewPager);
                    viewPager.setCurrentItem(0);

                    break;
                case 1:
                    loadingLayout.setVisibility(View.GONE);
                    failTipView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * The type goes into the arguments bundle rather than a field, so loadData can read it back
     * even when the fragment is recreated from its arguments.
     */
    public static OnlineMusicFragment newInstance(int type) {
        OnlineMusicFragment fragment = new OnlineMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Indexes items, not fragments; this works only because the handler built fragments from
         * the same items list.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return items.get(position).getTypename();
        }
    }

    void loadData() {
        if (getArguments() != null) {
            // Falls back to 0 when the key is absent.
            type = getArguments().getInt("type", 0);
        }
        {
            loadingLayout.setVisibility(View.VISIBLE);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {

                    // Created on first load and reused on later loads.
                    if (musicCache == null) {
                        musicCache = new MusicCache();
                    }
                    musicCache.loadOnlineMusic(false, new MusicCache.MusicCallback() {
                        @Override
                        public void onLoaded(List<BgMusics.ItemsBean> items) {
                            // The callback only stores the data and posts a message, so the views
                            // are touched only by the handler.
                            OnlineMusicFragment.this.items = items;
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onEmpty() {
                            handler.sendEmptyMessage(1);
                        }
                    }, getContext());
                    // Runs in the same background task, after the online load request has been
                    // made.
                    musicCache.refreshUserMusic(getContext());
                    // The task has no onPostExecute; all results reach the UI through the handler
                    // messages.
                    return null;
                }
            }.execute();
        }

    }

    @Override
    public void onClick(View view) {
        // The back control finishes the host activity with result code 1000 and an empty Intent.
        if (view.getId() == R.id.back) {
            Intent data = new Intent();
            getActivity().setResult(1000, data);
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loadData runs on every view creation, so recreating the view starts a fresh load.
        View view = inflater.inflate(R.layout.fragment_online_music, null);
        failTipView = view.findViewById(R.id.fail_tip);
        viewPager = view.findViewById(R.id.vp);
        tabLayout = view.findViewById(R.id.tl_1);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        // Clearing the static map also empties it for any other instance that registered views.
        if (textViews != null) {
            textViews.clear();
            textViews = null;
        }
        if (handler != null) {
            // Drops pending load messages, so a load that finishes late does not update views
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
