/*
 * Shows the member service agreement screen. initView pads the root view for the status bar, sets
 * a fixed title and makes the back icon finish the activity. It then hands the content TextView
 * and this activity to PolicyLinkHelper.setPolicyLinks.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.TextView;

import com.galdarex.fishes.LiliIlll.PolicyLinkHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

public class MemberServiceActivity extends BaseActivity {

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_service;
    }

    @Override
    protected void initView() {

        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));
        TextView titleTv =  findViewById(R.id.m_title_tv);
        // The title is a literal string, not a string resource.
        titleTv.setText("会员服务协议");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> onBackClicked(v));

        TextView memberContent = findViewById(R.id.member_service_content);
        PolicyLinkHelper.setPolicyLinks(memberContent, this);
    }
}
