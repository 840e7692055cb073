/*
 * Runs the export flow from Home's works tab against a backend shared by both tests. Each test
 * saves a work locally, opens the works tab and clicks the export icon on a fresh view of the
 * first row. A paying account reaches ExportActivity, whose phone button writes the work under the
 * app's external folder. A plainly signed-in account with a work saved under another voice name is
 * sent to ChargeActivity instead, which Robolectric records rather than launches.
 */
package com.galdarex.fishes.ui.exportshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.ToolJobs;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportWorkTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** Home's works tab: a VIP's work, its export button, then 保存到手机: the work is written as mp3 under its file name. */
    @Test
    public void exportWritesTheWorkAsMp3() throws Exception {
        SavedWorks.grantStorage();
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900000071"); // a VIP: export is for members or a bought work
        TrackInfo work = SavedWorks.save("导出作品", "要导出的作品。", "晓晓", 2.5);
        home.findViewById(R.id.m_work_ll).performClick();
        ListView list = home.findViewById(R.id.m_record_lv);
        // getView(0, null, list) builds a new view for row 0, so its export icon can be clicked
        // without laying the list out.
        ExportActivity export = AppStarter.open(home,
                list.getAdapter().getView(0, null, list).findViewById(R.id.m_export_iv), ExportActivity.class);

        export.findViewById(R.id.export_phone).performClick();
        // The exported file is named by the work's anchorCollection inside the external app
        // folder.
        File saved = new File(PathConfig.externalAppDirPath(), work.anchorCollection);
        // The export finishes off the test thread, so the file is polled for up to 30000 ms first.
        AppStarter.waitUntil(saved::isFile, 30000);
        assertTrue(saved + " missing", saved.isFile());
        // The exported copy must last as long as the saved audio at checkStatus, within 0.1 of
        // probe's two readings.
        assertEquals(SavedWorks.probe(work.checkStatus), SavedWorks.probe(saved.getPath()), 0.1);
        // A successful export must set result code 2000 on the export screen.
        assertEquals(2000, shadowOf(export).getResultCode());
    }

    /** Exporting a paid work from the works list sends a user without VIP or purchase to the charge screen. */
    @Test
    public void unpaidWorkExportOpensCharge() throws Exception {
        SavedWorks.grantStorage();
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000099");
        SavedWorks.save("付费作品", "付费主播的作品。", "付费主播", 2);
        home.findViewById(R.id.m_work_ll).performClick();
        ListView list = home.findViewById(R.id.m_record_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_export_iv).performClick();
        // Idling runs the click's handling, so the started activity is queued before it is read.
        AppStarter.idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
    }
}
