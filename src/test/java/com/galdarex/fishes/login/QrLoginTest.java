package com.galdarex.fishes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23: the scanned login code goes back to HomeActivity, which confirms it for the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(0); // a free port: other runs may hold the configured one
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void scannedCodeIsConfirmedForTheAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An installed app is signed; Robolectric's package carries no certificate until given one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("fishes-host-certificate".getBytes())};
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SignedInUser.loadRemoteConfig();
        SignedInUser.signInAsGuest();

        String scene = "web-login-4711";
        Intent scanned = new Intent().putExtra(Intents.Scan.RESULT, scene); // as the scan screen hands it back
        Method result = HomeActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(home, IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned);

        assertTrue(waitFor(() -> Backend.scanConfirmedBy(scene) != null));
        assertEquals(AccountSession.getInstance().guestId, Backend.scanConfirmedBy(scene));
        assertTrue(waitFor(() -> ShadowToast.showedToast("扫码登录成功")));
    }

    private static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }
}
