/*
 * A screen that receives a TrackInfo through its launching intent, hands it to the LrcExporter
 * singleton, and offers export as a file, link or card, or a close button. startExportLrc is the
 * entry point. It stores the record under the key that initView reads back, then starts the screen
 * for a result with a custom opening animation. Each export button passes only a share type to the
 * exporter, so the record set in initView is what the exporter is left holding.
 */
package com.galdarex.fishes.ui.exportshare;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.export.AudioExportHelper;
import com.galdarex.fishes.api.share.LrcExporter;
import com.galdarex.fishes.ui.main.BaseActivity;

public class ExportLrcActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The key is written by startExportLrc and read by initView. Changing one without the other
     * leaves orderInfo null.
     */
    private static final String TTS_DATA_KEY = "key_tts_data";
    private TrackInfo orderInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_export_lrc;
    }

    @Override
    protected void initView() {
        orderInfo = (TrackInfo) getIntent().getSerializableExtra(TTS_DATA_KEY);
        // The record is set on the shared exporter before any button is wired, because startExport
        // passes only the export type.
        LrcExporter.getInstance(this).setTtsData(orderInfo);
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.sendfile_btn).setOnClickListener(this);
        findViewById(R.id.sendlink_btn).setOnClickListener(this);
        findViewById(R.id.sendcard_btn).setOnClickListener(this);
    }

    public static void startExportLrc(Activity activity, TrackInfo ttsData) {
        try {
            Intent intent = new Intent(activity, ExportLrcActivity.class);
            intent.putExtra(TTS_DATA_KEY, ttsData);
            // Request code 1000 is fixed here. Any exception from starting the screen is caught
            // and only printed, so the caller gets no signal that it failed.
            activity.startActivityForResult(intent, 1000);
            activity.overridePendingTransition(R.anim.exportopen, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendfile_btn:
                startExport(AudioExportHelper.ShareType.ExportFileType);
                break;
            case R.id.sendcard_btn:
                startExport(AudioExportHelper.ShareType.ExportCardType);
                break;
            case R.id.sendlink_btn:
                startExport(AudioExportHelper.ShareType.ExportLinkType);
                break;
            case R.id.exitBtn:
                finish();
                // The close animation is applied after finish, mirroring the exportopen animation
                // used in startExportLrc.
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            default:
                break;
        }
    }

    /**
     * All three export buttons come through here. The exporter singleton is fetched on each call
     * with this activity.
     */
    private void startExport(AudioExportHelper.ShareType exportType) {
        LrcExporter.getInstance(this).exportAs(exportType);
    }

}
