package com.galdarex.fishes.ui.exportshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExportWorkTest {
    /** A tool's result (as the trim screen hands it on after its VIP check) is exported to the phone as mp3. */
    @Test
    public void exportWritesTheWorkAsMp3() throws Exception {
        SavedWorks.grantStorage();
        TrackInfo work = SavedWorks.save("导出作品", "要导出的作品。", "晓晓", 2.5);
        new File(PathConfig.tmpDirRootPath()).mkdirs();
        TrackInfo result = new TrackInfo();
        result.isMp3Purchased = true;
        result.isVip = true;
        result.choiceMusic = work.checkStatus;
        result.checkStatus = work.checkStatus;
        result.delAd = work.delAd;
        result.voiceId = work.voiceId;
        Activity tool = AppStarter.openHome();
        DialogHelper.showToolsExportDialog(tool, result);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.getWindow().findViewById(R.id.titleId)).setText("我的导出");
        name.getWindow().findViewById(R.id.m_sure_tv).performClick();
        Intent open = shadowOf(tool).getNextStartedActivity();
        ExportActivity export = AppStarter.start(ExportActivity.class, open);

        export.findViewById(R.id.export_phone).performClick();
        File saved = new File(PathConfig.externalAppDirPath(), "我的导出.mp3");
        long until = System.currentTimeMillis() + 30000;
        while (!saved.isFile() && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        AppStarter.idle();
        assertTrue(saved + " missing", saved.isFile());
        assertEquals(SavedWorks.probe(work.checkStatus), SavedWorks.probe(saved.getPath()), 0.1);
        assertEquals(2000, shadowOf(export).getResultCode());
    }

    /** Exporting a paid work from the works list sends a user without VIP or purchase to the charge screen. */
    @Test
    public void unpaidWorkExportOpensCharge() throws Exception {
        SavedWorks.grantStorage();
        SavedWorks.save("付费作品", "付费主播的作品。", "付费主播", 2);
        HomeActivity home = AppStarter.openHome();
        home.findViewById(R.id.m_work_ll).performClick();
        ListView list = home.findViewById(R.id.m_record_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_export_iv).performClick();
        AppStarter.idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
    }
}
