/*
 * Static screen that shows an MD5 introduction layout under a title bar whose back icon closes the
 * activity. Views are injected by Butter Knife before initView runs.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.ui.main.BaseActivity;

public class Md5IntroActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    /**
     * Butter Knife routes clicks on the back icon here; the id check keeps other ids from closing
     * the screen.
     */
    @OnClick({R.id.m_back_iv})
    public void OnClick(View view) {
        if (view.getId() == R.id.m_back_iv) {
            finish();
        }
    }

    @Override
    protected void initView() {
        mTitleTv.setText("MD5介绍");
        // Pads the root layout so the title bar sits below the status bar.
        CommonUtils.setStatusBarPadding(this, mRootLl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_md5_intro;
    }

}
