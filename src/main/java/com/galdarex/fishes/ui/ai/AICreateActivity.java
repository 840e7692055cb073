/*
 * Shows two pages in a ViewPager, a create page at index 0 and a rewrite page at index 1, under a
 * pair of tab labels. The page can be chosen by the launch intent's "index" extra, by a later
 * intent, by swiping, by tapping a tab, or by an RxBus "refresh" event tagged "ai_create" or
 * "ai_wyc". Every one of these paths ends in showPage, which moves the pager and restyles the
 * tabs. The activity registers with RxBus in initView and unregisters in onDestroy, so events
 * reach it only while it is alive.
 */
package com.galdarex.fishes.ui.ai;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.ui.adapter.PagerAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;

public class AICreateActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_create_tv)
    TextView mCreateTv;
    @BindView(R.id.m_create_iv)
    ImageView mCreateIv;
    @BindView(R.id.m_original_tv)
    TextView mOriginalTv;
    @BindView(R.id.m_original_iv)
    ImageView mOriginalIv;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * Page order here defines the indices used everywhere else: 0 is the create page and 1 is the
     * rewrite page.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    int pageIndex = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_create;
    }

    @Override
    protected void initView() {
        RxBus.get().register(this);
        // Falls back to the first page when the launching intent carries no "index" extra.
        pageIndex = getIntent().getIntExtra("index", 0);
        fragments.add(new AiCreateFragment());
        fragments.add(new AiRewriteFragment());
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(pagerAdapter);
        showPage(pageIndex);
        // The listener is attached after the first showPage call, so the initial selection passes
        // through showPage only once; later swipes reach showPage through onPageSelected, which
        // restyles the tabs.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                showPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in step with the extras of the
        // newest launch.
        setIntent(intent);
        showPage(intent.getIntExtra("index", 0));
    }

    /**
     * Any index other than 0 styles the second tab as active, so an out-of-range value still shows
     * rewrite styling while ViewPager clamps the page it moves to.
     */
    public void showPage(int index) {
        mViewPager.setCurrentItem(index);
        if(index == 0) {
            mCreateTv.setTypeface(Typeface.DEFAULT_BOLD);
            mOriginalTv.setTypeface(Typeface.DEFAULT);
            mCreateIv.setVisibility(View.VISIBLE);
            mOriginalIv.setVisibility(View.INVISIBLE);
        } else {
            mCreateTv.setTypeface(Typeface.DEFAULT);
            mOriginalTv.setTypeface(Typeface.DEFAULT_BOLD);
            mCreateIv.setVisibility(View.INVISIBLE);
            mOriginalIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delivered on the main thread, so it may touch views; tags other than these two are ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage event) {
        String tag = event.tag;
        if (tag.equals("ai_create")) {
            showPage(0);
        } else if (tag.equals("ai_wyc")) {
            showPage(1);
        }
    }

    @OnClick({R.id.m_create_tv, R.id.m_original_tv, R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_create_tv:
                showPage(0);
                break;
            case R.id.m_original_tv:
                showPage(1);
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }
}
