/*
 * Exercises two Home side screens under Robolectric against a local backend that runs for the
 * whole class. The first test opens the sample-text screen with a category extra. It polls until
 * the samples manager has loaded and the pager has built its pages, then picks the page listing
 * the expected sample and taps its export control. That must finish the screen, restart Home and
 * fill Home's input with the sample's full text. The second test waits for the remote config's PC
 * link, follows Home's pc_tv tap to PCActivity, and checks both the shown link and the copy that
 * reaches the clipboard.
 */
package com.galdarex.fishes.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.bl.tts.SamplesManager;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.main.PCActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sample-text screen lists the catalogue's samples by category; using one puts its text into Home. */
@RunWith(RobolectricTestRunner.class)
public class SampleTextTest {
    /**
     * Started once before any test, so the catalogue and config requests that the opened
     * activities make have an answer; the AfterClass method stops it after the last test.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void usedSampleGoesToHome() throws Exception {
        SavedWorks.grantStorage();
        HomeActivity home = AppStarter.openHome();
        // Opened with a category as the sample-type list opens it.
        ExampleTxtActivity samples = AppStarter.start(ExampleTxtActivity.class,
                new Intent(home, ExampleTxtActivity.class).putExtra("typeId", "2"));
        // The samples load off the main thread, so this loop polls every 20 ms for at most 15
        // seconds; on timeout it simply falls through, and the assertions below report the failure
        // instead of the test hanging.
        long until = System.currentTimeMillis() + 15000;
        while (SamplesManager.instance().getTextSamples() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        ViewPager pager = samples.findViewById(R.id.vp);
        until = System.currentTimeMillis() + 15000;
        // An adapter and at least two child pages are both required, because the next assertion
        // expects index 1; AppStarter.idle() runs the main looper so the pager's posted setup can
        // happen between sleeps.
        while ((pager.getAdapter() == null || pager.getChildCount() < 2) && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        // Opening with typeId "2" must leave the pager on index 1, the second category tab.
        assertEquals(1, pager.getCurrentItem());
        String tabs = AppStarter.texts(samples.findViewById(R.id.tl_1));
        assertTrue(tabs, tabs.contains("广告") && tabs.contains("故事"));
        ListView list = null;
        // Every built page is scanned rather than only the current one, since the pager keeps
        // neighbouring pages as children; the page whose list shows the rabbit story is kept, and
        // it must not also show the shop-opening sample, which proves each list holds one category
        // only.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView page = pager.getChildAt(i).findViewById(R.id.m_example_lv);
            if (AppStarter.texts(page).contains("小兔子")) list = page;
        }
        assertTrue(AppStarter.texts(pager), list != null && !AppStarter.texts(list).contains("开业促销"));

        // Exporting the first row must finish the sample screen, start HomeActivity, and write the
        // sample's text into the input of the Home instance opened at the start of the test.
        list.getChildAt(0).findViewById(R.id.m_export_ll).performClick();
        AppStarter.idle();
        assertTrue(samples.isFinishing());
        Intent back = shadowOf(samples).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("从前有一只小兔子，它住在森林边上的小木屋里。",
                ((EditText) home.findViewById(R.id.m_input_et)).getText().toString());
    }

    /** Home's pc_tv opens the PC version page, which shows the config's download link and copies it. */
    @Test
    public void pcVersionShowsAndCopiesTheConfiguredLink() throws Exception {
        HomeActivity home = AppStarter.openHome();
        // The link asserted below comes from RemoteConfig, which is filled asynchronously, so the
        // test waits up to 15 seconds for it to become non-empty before tapping pc_tv.
        long until = System.currentTimeMillis() + 15000;
        while (RemoteConfig.getInstance().getPcLink().isEmpty() && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        home.findViewById(R.id.pc_tv).performClick();
        AppStarter.idle();
        Intent started;
        // Pops Home's started intents until one names PCActivity, discarding any other starts Home
        // made while opening; if none matches, started ends as null.
        while ((started = shadowOf(home).getNextStartedActivity()) != null
                && !PCActivity.class.getName().equals(started.getComponent().getClassName())) {
        }
        PCActivity pc = AppStarter.start(PCActivity.class, started);
        String link = ((TextView) pc.findViewById(R.id.link_tv)).getText().toString();
        // The expected link is the backend base URL from the fishes.backend system property,
        // followed by "/page/pc".
        assertEquals(System.getProperty("fishes.backend") + "/page/pc", link);
        pc.findViewById(R.id.copy_link_tv).performClick();
        AppStarter.latestDialog().findViewById(R.id.positive).performClick(); // 同意: the clipboard may be used
        // The first item of the primary clip must equal the text shown in link_tv, so the copy
        // button must copy the configured link unchanged.
        ClipboardManager clipboard = (ClipboardManager) pc.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
