/*
 * Checks that a cold start through the consent dialog to HomeActivity leaves the account session
 * with neither a full nor a guest login. The Backend runs once for the whole class, and the test
 * reads the session only after the remote config request made at start has been answered, so the
 * check follows that config rather than racing it.
 */
package com.galdarex.fishes.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J22 at start: the app's start path (SplashActivity, MyApplication.init, HomeActivity.onResume's
 * checkLoginOnResume) logs no one in; a guest login (10008) runs only from promptLogin, reached by a
 * gated action when the remote config's bindVisitorByFunc is on (off in the stand-in's config).
 */
@RunWith(RobolectricTestRunner.class)
public class GuestAtStartTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void startLogsNoOneIn() throws Exception {
        Activity splash = AppStarter.launch();
        // Accepting the consent lets the splash go on, and idling runs the posted work that starts
        // the next screen, which AppStarter.next then returns.
        AppStarter.latestDialog().findViewById(R.id.agreement).performClick();
        AppStarter.idle();
        Activity home = AppStarter.next(splash);
        assertTrue(home instanceof HomeActivity);
        // This polls for up to 15 s, running the main looper and sleeping 20 ms each round, until
        // bindVisitorByPay reads true. That flag is the sign that the config has landed, and the
        // assertion below fails if the deadline came first.
        long end = System.currentTimeMillis() + 15000; // the remote config request at start lands
        while (!RemoteConfig.getInstance().isBindVisitorByPay() && System.currentTimeMillis() < end) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        assertTrue(RemoteConfig.getInstance().isBindVisitorByPay());
        assertFalse(RemoteConfig.getInstance().isBindVisitorByFunc());
        // By now the start path has run with the config in place.
        AccountSession session = AccountSession.getInstance();
        assertFalse(session.isLoggedIn());
        assertFalse(session.isGuestLoggedIn());
    }
}
