/*
 * Checks the Mine tab's scan row after sign-in. The tap must start ScanActivity for a result, and
 * the code returned to Home must be confirmed on the backend by the signed-in user, with a success
 * toast.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J23 from the Mine tab: the scan row starts ScanActivity; the code it reads is confirmed for the account. */
@RunWith(RobolectricTestRunner.class)
public class ScanRowTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void scanRowConfirmsTheScannedLogin() throws Exception {
        // Camera access is granted before the tap, as the scanner needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = AppStarter.openHome();
        String user = SignedInUser.signIn(home, "13900000088");
        home.findViewById(R.id.m_mine_ll).performClick();
        AppStarter.idle();
        home.findViewById(R.id.m_scan_row).performClick();
        // The scanner is started for a result; its request code and target are checked before a
        // result is fed back.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        Intent scan = started.intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // The same value is sent back to Home and then looked up on the backend.
        String scene = "web-login-5820"; // what the camera reads from the web page's code
        // Delivers RESULT_OK with the scanned text to Home, as if ScanActivity had returned it.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, scene));
        assertTrue(waitFor(() -> Backend.scanConfirmedBy(scene) != null));
        // The backend records who confirmed the scene, and it must be the signed-in user.
        assertEquals(user, Backend.scanConfirmedBy(scene));
        assertTrue(waitFor(() -> ShadowToast.showedToast("扫码登录成功")));
    }
}
