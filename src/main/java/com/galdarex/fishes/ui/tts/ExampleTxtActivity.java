/*
 * Shows text-to-speech sample texts as one swipeable page per sample type, with a sliding tab
 * strip over a ViewPager. initView asks SamplesManager for the type list, and the listener posts a
 * message to the handler. The handler then builds one TextSamplesFragment per type, attaches the
 * adapter and tabs, and moves to the type named by the "typeId" intent extra. The fragments list
 * and items list are shared between the handler and MyPagerAdapter, so they must be filled before
 * the adapter is set.
 */
package com.galdarex.fishes.ui.tts;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamples;
import com.galdarex.fishes.bl.bizinterface.model.TextSamplesType;
import com.galdarex.fishes.bl.tts.SamplesManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.fragment.TextSamplesFragment;
import com.galdarex.fishes.ui.main.BaseActivity;

import text.util.chars.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ExampleTxtActivity extends BaseActivity {
    /**
     * Message codes sent from the load listener so that the pager is built inside the handler
     * instead of in the callback itself.
     */
    private static final int MSG_TYPES_LOADED = 0;
    private static final int MSG_LOAD_FAILED = 1;
    private static final int MSG_INIT_VIEW = 2;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.tl_1)
    SlidingTabLayout tabLayout;

    @BindView(R.id.vp)
    ViewPager mViewPager;
    private int currentPage = 0;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    String selectedTypeId;
    int selectedPosition;
    List<String> itemNames;
    List<TextSamplesType.ItemsBean> items;
    MyPagerAdapter pagerAdapter;
    TextSamplesType textSamplesType;
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPES_LOADED:
                    // Clearing first keeps a repeated load from appending a second set of pages;
                    // itemNames is likewise rebuilt from scratch.
                    fragments.clear();
                    itemNames = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        itemNames.add(items.get(i).getName());
                        // The page whose typeId matches becomes the start page; with no match,
                        // selectedPosition keeps its earlier value, 0 on first load.
                        if (selectedTypeId.equals(items.get(i).getTypeId())) {
                            selectedPosition = i;
                        }
                        fragments.add(TextSamplesFragment.newInstance(items.get(i).getTypeId()));
                    }
                    // The view fields are set to null when the bindings are cleared, so a message
                    // arriving after that skips the pager setup.
                    if (mViewPager != null) {
                        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                        mViewPager.setAdapter(pagerAdapter);
                        // The tab strip is attached only after the adapter, because the tabs are
                        // built from the adapter's count and page titles.
                        tabLayout.setViewPager(mViewPager);
                        mViewPager.setCurrentItem(selectedPosition, true);
                    }
                    break;
                case MSG_LOAD_FAILED:
                    break;
                case MSG_INIT_VIEW:
                    initView();
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_example_txt;
    }


    @Override
    protected void initView() {
        mTitleTv.setText("配音模板");
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // The extra may be absent; onSuccess then falls back to the first type's id.
        selectedTypeId = getIntent().getStringExtra("typeId");
        TextSamples textSamples = SamplesManager.instance().getTextSamples();
        // When the cached sample texts are null or empty, a "text" refresh is requested before the
        // type list is fetched.
        if (textSamples == null || textSamples.getItems() == null || textSamples.getItems().size() == 0) {
            SamplesManager.instance().onRefresh("text");
        }
        SamplesManager.instance().getTextSamplesType(new SamplesManager.TextSamplesTypeListener() {
            @Override
            public void onSuccess(TextSamplesType samplesType) {
                textSamplesType = samplesType;
                items = samplesType.getItems();
                // For example, with no extra and types [A, B], selectedTypeId becomes A's id, so
                // the handler later selects position 0.
                if (StringUtil.isEmptyText(selectedTypeId) && items.size() > 0) {
                    selectedTypeId = items.get(0).getTypeId();

                }
                handler.sendEmptyMessage(MSG_TYPES_LOADED);
            }

            @Override
            public void onFail() {
                handler.sendEmptyMessage(MSG_LOAD_FAILED);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //页面滑动选中的page位置
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any load message still queued, so the handler does not build pages for an activity
        // that is already destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Serves pages straight from the shared fragments list, so getCount and getItem change only
     * when the handler rebuilds that list.
     */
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

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from items rather than itemNames; a position past the end of items gets
            // an empty title.
            if (position < items.size()) {
                return items.get(position).getName();
            }
            return "";
        }
    }

    @OnClick({R.id.m_back_iv})
    public void onClick(View v) {
        if (v.getId() == R.id.m_back_iv) {
            finish();
        }
    }
}
