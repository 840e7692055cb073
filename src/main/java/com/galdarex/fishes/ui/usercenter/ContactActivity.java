/*
 * Sets up a contact screen with a title, a back button and three rows, all using this activity as
 * their click listener. onClick picks the action by view id: it either finishes the screen or
 * hands off to another screen.
 */
package com.galdarex.fishes.ui.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.login.ServiceLauncher;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

/**
 * 联系我们 (from AboutActivity): the ways to reach the team — the customer-service entry, the
 * feedback form and the help pages with the human service.
 */
public class ContactActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    protected void initView() {
        LinearLayout rootLayout = findViewById(R.id.m_root_ll);
        CommonUtils.setStatusBarPadding(this, rootLayout);
        ((TextView) findViewById(R.id.m_title_tv)).setText("联系我们");
        // Registering this activity on each row sends every click through the one switch in
        // onClick.
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        findViewById(R.id.m_service_ll).setOnClickListener(this);
        findViewById(R.id.m_feedback_ll).setOnClickListener(this);
        findViewById(R.id.m_help_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids that are not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_service_ll:
                // The service and feedback rows delegate to helpers that take this activity as
                // their context.
                ServiceLauncher.openServiceEntry(this);
                break;
            case R.id.m_feedback_ll:
                FeedbackNavigator.openFeedback(this);
                break;
            case R.id.m_help_ll: {
                // The same help page with the human service that ContactDialog opens.
                Intent intent = new Intent(this, AddGroupActivity.class);
                // The page address travels in the "url" extra of the intent.
                intent.putExtra("url", "http://www.voicehelp.example/app/android/help/yyhczs/index-artificial.php");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
