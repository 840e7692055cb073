/*
 * Shows the app name with a PC suffix and a link read from the remote configuration, and copies
 * that link to the clipboard when tapped. Views are looked up by hand in initView rather than
 * through field binding.
 */
package com.galdarex.fishes.ui.main;

import android.view.View;
import android.widget.TextView;

import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.util.ClipboardHelper;
import com.galdarex.fishes.R;

public class PCActivity extends BaseActivity{

    TextView pcNameTv;
    TextView linkTv;
    TextView copyLinkTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pc;
    }

    @Override
    protected void initView() {
        setStatusBarDarkView(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_back_iv).setOnClickListener(view -> onBackClick(view));
        ((TextView)findViewById(R.id.m_title_tv)).setText("电脑版");
        pcNameTv = findViewById(R.id.pc_name_tv);
        linkTv = findViewById(R.id.link_tv);
        linkTv.setText(RemoteConfig.getInstance().getPcLink());
        pcNameTv.setText(getString(R.string.app_name) + "PC版");
        copyLinkTv = findViewById(R.id.copy_link_tv);
        copyLinkTv.setOnClickListener(view -> onCopyLinkClick(view));
    }

    private void onBackClick(View view){
        finish();
    }

    private void onCopyLinkClick(View view){
        // Copies whatever linkTv currently displays, which is the configured link set in initView.
        ClipboardHelper.getInstance().copyToClipboard(this, linkTv.getText().toString());
    }
}
