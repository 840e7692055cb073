/*
 * Signs a phone user in from Home, then out through the profile. It checks that the backend no
 * longer holds the session and that the app's session is logged out.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: signing out on the profile screen, with Home open, also ends the session on the backend (request 1181). */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void signOutEndsTheBackendSession() throws Exception {
        HomeActivity home = AppStarter.openHome();
        String user = SignedInUser.signIn(home, "13900000051");
        // The backend holds the session right after sign-in, so the later check shows a change.
        assertTrue(Backend.signedIn(user));
        SignedInUser.signOut(home); // Mine, the profile, 退出
        // The backend's sign-out happens asynchronously, so the test waits for it.
        assertTrue(waitFor(() -> !Backend.signedIn(user)));
        // The local session is already cleared once the profile has finished.
        assertFalse(AccountSession.getInstance().isLoggedIn());
    }
}
