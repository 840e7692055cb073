/*
 * Hosts the copy-extraction screen: a four-page ViewPager of extraction fragments under a tab
 * strip, a back button, and a static check of the charge cache that gates paid features. initView
 * fills titles and fragments in the same order, hands the fragments to the adapter, then links the
 * strip to the pager. initView reads the bound view fields, so they must be bound first.
 */
package com.galdarex.fishes.ui.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.my.widget.NavigationTabStrip;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.VipPayDialog2;
import com.galdarex.fishes.ui.adapter.PagerAdapter;
import com.galdarex.fishes.ui.fragment.ExtractCopyImageFragment;
import com.galdarex.fishes.ui.fragment.ExtractCopyLinkFragment;
import com.galdarex.fishes.ui.fragment.ExtractCopyTxtFragment;
import com.galdarex.fishes.ui.fragment.ExtractCopyVideoFragment;
import com.galdarex.fishes.util.CommonUtils;

import java.util.ArrayList;

public class ExtractCopyActivity extends AudioBaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.vp)
    ViewPager mViewPager;
    @BindView(R.id.nts_top)
    NavigationTabStrip tab;

    private String[] titles;
    /**
     * Page list for the adapter; its order must match titles, because each tab shows the title at
     * the same index.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected boolean shouldClearCacheOnDestroy() {
        return false;
    }

    @OnClick(R.id.m_back_iv)
    public void OnClick(View view) {
        // Any view id other than the back image is ignored.
        int id = view.getId();
        if (id == R.id.m_back_iv) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_extract_copy;
    }

    @Override
    protected void initView() {
        mTitleTv.setText(getString(R.string.文案提取));
        CommonUtils.setStatusBarPadding(this, mRootLl);

        titles = new String[]{getString(R.string.短视频链接), getString(R.string.本地音视频), getString(R.string.Txt_Word),"拍照取字"};
        fragments.add(new ExtractCopyLinkFragment());
        fragments.add(new ExtractCopyVideoFragment());
        fragments.add(new ExtractCopyTxtFragment());
        fragments.add(new ExtractCopyImageFragment());

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // With four pages, a limit of 3 keeps every page loaded: from page 0 indexes up to 3 stay,
        // and from page 3 those down to 0, so switching tabs never destroys a fragment's view.
        mViewPager.setOffscreenPageLimit(3);

        tab.setTitles(titles);
        tab.setTypeface(Typeface.SANS_SERIF);
        // Start index 0 matches setCurrentItem(0), so the highlighted tab and the shown page
        // agree.
        tab.setViewPager(mViewPager, 0);
        tab.setStripType(NavigationTabStrip.StripType.POINT);
        tab.setActiveColor(Color.parseColor("#333333"));
        tab.setInactiveColor(Color.parseColor("#949494"));
    }

    // Returns true if the feature is available; otherwise shows the pay dialog while the activity is alive.
    public static boolean checkLogin(Activity activity) {
        if (ChargeCache.getInstance().checkAvailability()) {
            return true;
        } else {
            // A null, finishing or destroyed activity gets no dialog, since showing one without a
            // live window fails; false is returned either way.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                new VipPayDialog2(activity).show();
            return false;
        }
    }
}
