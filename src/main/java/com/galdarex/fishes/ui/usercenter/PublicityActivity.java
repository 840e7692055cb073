/*
 * Shows a static notice screen with a fixed title; the back button, bound through Butter Knife
 * annotations, only closes the screen.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;

public class PublicityActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publicity;
    }


    @Override
    public void initView() {
        setStatusBarDarkView(findViewById(R.id.m_root_ll));
        mTitleTv.setText("算法备案公示");
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
        }
    }
}
