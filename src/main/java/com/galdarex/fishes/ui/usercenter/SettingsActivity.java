/*
 * Lets the user change two UserSettings flags with switches, and opens the subscription management
 * and account deletion screens. Views are looked up in initView. Each switch first shows the
 * stored value, then writes every change straight back to UserSettings. On Android 10 and later
 * the clipboard row is hidden instead. Clicks on the back arrow and on both rows all arrive at
 * onClick.
 */
package com.galdarex.fishes.ui.usercenter;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.UserSettings;
import com.suke.widget.SwitchButton;

/**
 * Settings, opened from the Mine tab with no extras and nothing handed back. The two switches
 * write the UserSettings flags HomeFragment reads (auto-saving the typed text as a draft, pasting
 * the clipboard text at start); the rows open subscription management and account deletion.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout mRootLl;
    SwitchButton mDraftSb;
    LinearLayout mClipboardLl;
    SwitchButton mClipboardSb;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initView() {
        // The views are looked up by id here rather than bound, so every field above stays null
        // until initView runs.
        mRootLl = findViewById(R.id.m_root_ll);
        mDraftSb = findViewById(R.id.m_draft_sb);
        mClipboardLl = findViewById(R.id.m_clipboard_ll);
        mClipboardSb = findViewById(R.id.m_clipboard_sb);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        findViewById(R.id.m_subscription_ll).setOnClickListener(this);
        findViewById(R.id.m_unregister_ll).setOnClickListener(this);
        CommonUtils.setStatusBarPadding(this, mRootLl);
        // The stored value is applied before the listener is attached, so this setChecked does not
        // write the setting back.
        mDraftSb.setChecked(UserSettings.getInstance().isAutoSaveDraftEnable());
        mDraftSb.setOnCheckedChangeListener((view, isChecked) ->
                UserSettings.getInstance().setIsAutoSaveDraftEnable(isChecked));
        // From Android 10 on the clipboard setting is always off (isClipboardEnable ignores the
        // stored flag), so its row is not shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mClipboardLl.setVisibility(View.GONE);
        } else {
            mClipboardSb.setChecked(UserSettings.getInstance().isClipboardEnable());
            mClipboardSb.setOnCheckedChangeListener((view, isChecked) ->
                    UserSettings.getInstance().setIsClipboardEnable(isChecked));
        }
    }

    /**
     * Each row opens its screen without waiting for a result; the back arrow only finishes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_subscription_ll:
                startActivity(new Intent(this, AliSubscriptionActivity.class));
                break;
            case R.id.m_unregister_ll:
                UnregisterActivity.start(this);
                break;
        }
    }
}
