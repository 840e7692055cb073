/*
 * Checks account deletion end to end against the test backend, which is started once for the class
 * and stopped after it. The test signs in a fresh phone number and walks Mine → settings → the
 * unregister screen. It then confirms in the dialog and polls until the backend no longer reports
 * the user signed in and the screen is finishing. Last, it checks the success toast and that the
 * local session is logged out.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J31: Mine -> 设置 -> 注销账号: the backend deletes the account, the app is signed out and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class UnregisterTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void deletingTheAccountSignsTheUserOut() throws Exception {
        HomeActivity home = AppStarter.openHome();
        String user = SignedInUser.signIn(home, "13900000061");
        assertTrue(Backend.signedIn(user));
        Activity settings = AppStarter.openFromMine(home, R.id.m_set_ll, SettingsActivity.class);
        settings.findViewById(R.id.m_unregister_ll).performClick();
        Activity unregister = AppStarter.next(settings);
        // The activity started by the click is checked by type, with its string form as the
        // failure message, so a wrong or null screen is named in the report.
        assertTrue(String.valueOf(unregister), unregister instanceof UnregisterActivity);

        unregister.findViewById(R.id.confirm).performClick();
        Dialog confirm = AppStarter.latestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.positive).performClick(); // 注销
        // The confirm click starts work that completes later, so the backend state and the screen
        // closing are polled with waitFor rather than asserted at once; the latest toast text is
        // the failure message, showing what the app reported instead.
        assertTrue(waitFor(() -> !Backend.signedIn(user)));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(unregister::isFinishing));
        assertTrue(ShadowToast.showedToast("注销成功！"));
        assertFalse(AccountSession.getInstance().isLoggedIn());
    }
}
