/*
 * initView adds three pages to a PagerAdapter and sets the tab titles from
 * R.array.audio_select_title. It then links the two widgets both ways: selecting a tab moves the
 * pager, and a page change moves the tab highlight. The back button finishes the screen. The pages
 * themselves post the chosen item and close this screen.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.adapter.PagerAdapter;
import com.galdarex.fishes.ui.fragment.MediaFragment;
import com.galdarex.fishes.ui.fragment.RecordSelectFragment;
import com.galdarex.fishes.ui.fragment.WorkSelectFragment;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the input of an audio tool: the device's audio (MediaFragment), the saved works
 * (WorkSelectFragment) or the recorder's files (RecordSelectFragment). The page that is tapped
 * posts the choice on the RxBus "refresh" tag ("update_audio" with an Mp3Info, or
 * "update_audio_work" with a TrackInfo) and finishes this screen.
 */
public class AudioSelectActivity extends BaseActivity implements View.OnClickListener, OnTabSelectListener,
        ViewPager.OnPageChangeListener {

    /**
     * Assigned in initView; the listener callbacks below read these fields, so initView must have
     * run first.
     */
    ViewPager viewPager;
    SegmentTabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_select;
    }

    @Override
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);
        // Page order must match R.array.audio_select_title, because tabs and pages are synced by index.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MediaFragment());
        fragments.add(new WorkSelectFragment());
        fragments.add(new RecordSelectFragment());
        // The adapter is given the page list; the fragment manager passed here is the one that
        // hosts those pages.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        tabLayout = findViewById(R.id.audio_select_tab);
        tabLayout.setTabData(getResources().getStringArray(R.array.audio_select_title));
        tabLayout.setOnTabSelectListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onTabSelect(int position) {
        // Moving the pager fires onPageSelected, which sets the same tab again. This covers
        // selection by tab as well as by swipe.
        viewPager.setCurrentItem(position);
    }

    /**
     * Tapping the tab that is already selected leaves the page as it is.
     */
    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // This keeps the tab highlight on the right page when the user swipes instead of tapping a
        // tab.
        tabLayout.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
