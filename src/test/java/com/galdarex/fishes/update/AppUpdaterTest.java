/*
 * Checks the update offer across three app starts against the test backend. The first start has no
 * release. The second has a release equal to the installed versionCode, and the third one above
 * it. After each start, three seconds of pumping the main looper let the version request and any
 * dialog finish. offered() then looks for a showing ConfirmDialog whose title starts with the
 * new-version prefix. Only the last start must offer, and its dialog must show the released name
 * and note.
 */
package com.galdarex.fishes.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.start.AppStarter;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J31: HomeActivity asks the backend for the current version when it resumes and offers only a newer one. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void updateOfferedOnlyForNewerVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The installed versionCode is the base: releasing that same code must give no offer, and
        // releasing it plus one (installed 5 → released 6) must give one.
        int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        AppStarter.openHome(); // the first start, with the consent
        idle(3000);
        assertFalse(offered()); // the backend names no version yet

        Backend.releaseVersion(installed, "1.0", "");
        AppStarter.next(AppStarter.launch()); // the app started again
        idle(3000);
        assertFalse(offered()); // the installed version itself

        Backend.releaseVersion(installed + 1, "9.9", "更快的合成");
        AppStarter.next(AppStarter.launch());
        idle(3000);
        assertTrue(offered());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 9.9", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("更快的合成", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    private static boolean offered() {
        // Every dialog shown so far is scanned, not only the latest, but one counts only while
        // still showing, so a closed dialog from an earlier start never makes this true.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && d.isShowing()
                    && ((TextView) d.findViewById(R.id.title)).getText().toString().startsWith("发现新版本")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The main looper is run again and again for a span of real time rather than once, so work
     * that is posted to it later, after a reply, still runs within the window; the 20 ms sleep
     * keeps the loop from spinning.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
