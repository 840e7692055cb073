/*
 * Shows a grid of cover preview images whose paths come from the intent, after checking they are
 * still valid, and deletes their snapshot folder when the screen goes away. loadPreviews runs from
 * initView and again from onNewIntent, which first deletes the previous folder. onStart closes the
 * screen when the cover session has changed since the previews were made.
 */
package com.galdarex.fishes.ui.tools;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.adapter.PreviewAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class PreviewActivity extends BaseActivity {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_pic_gv)
    GridView mPicGv;

    PreviewAdapter adapter;
    ArrayList<String> previews;
    private File coverDir;
    private String coverSession;

    /**
     * The back icon and the close text both just finish.
     */
    @OnClick({R.id.m_back_iv, R.id.m_close_tv})
    public void OnClick(View view) {
        int id = view.getId();
        if (id == R.id.m_back_iv || id == R.id.m_close_tv) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(PreviewActivity.this,findViewById(R.id.m_root_ll));
        mTitleTv.setText(R.string.三联封面);
        loadPreviews();
    }

    private void loadPreviews() {
        previews = getIntent().getStringArrayListExtra("previews");
        coverSession = getIntent().getStringExtra("cover_session");
        String coverDirStr = getIntent().getStringExtra("cover_owner");
        // The list must hold exactly 3, 6 or 9 paths.
        boolean valid = previews != null &&
                (previews.size() == 3 || previews.size() == 6 || previews.size() == 9);
        try {
            // An owner folder, when given, must have a canonical name that parses as a UUID, since
            // otherwise fromString throws and the catch marks it invalid, and it must sit directly
            // under cache/cover-previews.
            if (coverDirStr != null) {
                final File coverDirFile = new File(coverDirStr).getCanonicalFile();
                UUID.fromString(coverDirFile.getName());
                if (!new File(getCacheDir(), "cover-previews").getCanonicalFile()
                        .equals(coverDirFile.getParentFile())) {
                    valid = false;
                } else {
                    this.coverDir = coverDirFile;
                }
            }
            if (valid) {
                // Every path must be an existing file and, when there is an owner folder, must lie
                // directly in it after canonicalisation; for example cover-previews/<uuid>/1.png
                // passes but cover-previews/other/1.png fails.
                for (String img : previews) {
                    if (img == null || !new File(img).isFile() || (this.coverDir != null &&
                            !this.coverDir.equals(new File(img).getCanonicalFile().getParentFile()))) {
                        valid = false;
                        break;
                    }
                }
            }
        } catch (Exception e){
            valid = false;
        }
        // Invalid or stale previews close the screen with a toast instead of showing a broken
        // grid.
        if (!valid) {
            showToast("预览图片已失效，请重新生成");
            finish();
            return;
        }
        adapter = new PreviewAdapter(this);
        adapter.setPaths(previews);
        mPicGv.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Keeps the snapshot folder across configuration changes and deletes it otherwise.
        if (!isChangingConfigurations()) {
            CoverSnapshotUtil.deleteSnapshotDir(this, this.coverDir);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old folder is removed and forgotten before the new intent is checked.
        CoverSnapshotUtil.deleteSnapshotDir(this, this.coverDir);
        this.coverDir = null;
        setIntent(intent);
        loadPreviews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 封面会话已变化时关闭页面
        if (this.coverSession != null &&
                !this.coverSession.equals(AudioFaceActivity.buildCacheKey(this))) {
            // Previews loaded without a cover_session extra are never closed by this check.
            finish();
        }
    }

}
