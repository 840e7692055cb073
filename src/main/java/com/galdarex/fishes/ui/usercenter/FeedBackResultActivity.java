/*
 * Shows a fixed screen after feedback is submitted: it sets the title and header insets, and its
 * back button only closes the activity.
 */
package com.galdarex.fishes.ui.usercenter;

import android.view.View;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;

public class FeedBackResultActivity extends BaseActivity {

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_result;
    }

    @Override
    protected void initView() {
        applyDefaultStatusBar();
        // Applies header insets to the included title bar after the default status bar is set up.
        HeaderInsetsHelper.applyHeaderInsets(findViewById(R.id.include_title));
        ((TextView) findViewById(R.id.m_title_tv)).setText("提交结果");
        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);
    }
}
