/*
 * Shows sound effects grouped into tabs. initView reads the group list from SoundEffectLoader. The
 * pager adapter builds one SoundEffectFragment per group from its getFenlei value and titles each
 * tab with getSoundname. The SlidingTabLayout follows the ViewPager, and the back button finishes
 * the screen. The @BindView fields are filled by SoundEffectActivity_ViewBinding.
 */
package com.galdarex.fishes.ui.tts;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.SoundEffectBean;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.SoundEffectLoader;
import com.galdarex.fishes.ui.fragment.SoundEffectFragment;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 音效
 */
public class SoundEffectActivity extends BaseActivity {


    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.tl_1)
    SlidingTabLayout mSlidingTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private MyPagerAdapter pagerAdapter;

    /**
     * Read once in initView. The adapter's count, pages and titles all index into this list, so it
     * must not change while the pager is attached without notifying the adapter.
     */
    private List<SoundEffectBean> sounds;
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_effect;
    }

    @Override
    protected void initView() {
        mTitleTv.setText(R.string.音效);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        sounds = SoundEffectLoader.getInstance().getSoundEffects();

        // One fragment per group, in list order. An empty list gives an empty pager.
        for (int i = 0; i < sounds.size(); i++) {
            fragments.add(SoundEffectFragment.newInstance(sounds.get(i).getFenlei()));
        }

        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // The tab strip takes its tabs and titles from the pager's adapter, so the adapter must be
        // set first.
        mSlidingTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        // The limit equals the group count, so every created tab fragment stays alive while
        // swiping instead of being destroyed. A count of 0 is raised to ViewPager's minimum of 1.
        mViewPager.setOffscreenPageLimit(sounds.size());
    }

    @OnClick(R.id.m_back_iv)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.m_back_iv) {
            finish();
        }
    }

    /**
     * FragmentPagerAdapter keeps fragments it has created in the FragmentManager. It calls getItem
     * only for positions not yet instantiated.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return sounds.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // For example, position 2 builds a new fragment from the third group's getFenlei
            // value. Position 2 also matches the third title returned by getPageTitle.
            return SoundEffectFragment.newInstance(sounds.get(position).getFenlei());
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return sounds.get(position).getSoundname();
        }
    }
}
