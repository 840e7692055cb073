/*
 * Opens a screen listing report categories, built at runtime from FeedbackPayload.REPORT_REASONS.
 * Each category row, and the separate "other" button, starts FeedBackActivity2 with the chosen
 * category string as an extra. Users who are not logged in, or who fail the ChargeCache
 * availability check, are sent to FeedbackNavigator's feedback screen at once and never see this
 * list.
 */
package com.galdarex.fishes.ui.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.login.ServiceLauncher;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.List;

public class FeedBackTypeActivity extends BaseActivity {

    private void onOtherClick(View v) {
        openFeedback("其他问题");
    }

    private void onContactClick(View v) {
        ServiceLauncher.openServiceEntry(this);
    }

    private void openFeedback(String type) {
        // Passes the category as the "feedback_category" string extra, which is how
        // FeedBackActivity2 learns which reason was picked.
        startActivity(new Intent(this, FeedBackActivity2.class)
                .putExtra("feedback_category", type));
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback_type;
    }

    @Override
    protected void initView() {
        // The early return skips every view setup below, so on this path the activity only
        // redirects and finishes.
        if (!AccountSession.getInstance().isLoggedIn() || !ChargeCache.getInstance().checkAvailability()) {
            FeedbackNavigator.openFeedback(this);
            finish();
            return;
        }

        applyDefaultStatusBar();
        HeaderInsetsHelper.applyHeaderInsets(findViewById(R.id.include_title));
        ((TextView) findViewById(R.id.m_title_tv)).setText("投诉举报");
        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);

        // 动态添加分类项
        LinearLayout categories = findViewById(R.id.feedback_categories);
        // Icons are matched to reasons by position: index i of REPORT_REASONS uses iconRes[i], so
        // more than six reasons would throw ArrayIndexOutOfBoundsException.
        int[] iconRes = new int[]{
                R.mipmap.ic_feed_type_1,
                R.mipmap.ic_feed_type_2,
                R.mipmap.ic_feed_type_3,
                R.mipmap.ic_feed_type_4,
                R.mipmap.ic_feed_type_5,
                R.mipmap.ic_feed_type_6,
        };

        for (int i = 0; i < FeedbackPayload.REPORT_REASONS.size(); i++) {
            String name = FeedbackPayload.REPORT_REASONS.get(i);
            // Inflating with the container as parent but attachToRoot false keeps the row's layout
            // params from the container, and the row is then added by hand after it is set up.
            View item = getLayoutInflater().inflate(R.layout.item_feedback_category, categories, false);
            ((ImageView) item.findViewById(R.id.feedback_category_icon)).setImageResource(iconRes[i]);
            ((TextView) item.findViewById(R.id.feedback_category_title)).setText(name);
            // Each lambda captures the name for its own iteration, so each row opens feedback with
            // its own reason text.
            item.setOnClickListener(v -> onCategoryClick(name, v));
            categories.addView(item);
        }

        // 联系客服
        findViewById(R.id.contact_tv).setOnClickListener(this::onContactClick);

        // 其他问题
        findViewById(R.id.submit_tv).setOnClickListener(this::onOtherClick);
    }

    private void onCategoryClick(String type, View v) {
        openFeedback(type);
    }
}
