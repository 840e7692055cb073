package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.Signature;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J31: Mine -> 设置 -> 注销账号: the backend deletes the account and the app is signed out. */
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
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("fishes-host-certificate".getBytes())};
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SignedInUser.loadRemoteConfig();
        SignedInUser.signInAsGuest();
        String guest = AccountSession.getInstance().guestId;
        assertTrue(Backend.signedIn(guest));
        home.findViewById(R.id.m_mine_ll).performClick();
        AppStarter.idle();
        home.findViewById(R.id.m_set_ll).performClick();
        Activity settings = AppStarter.next(home);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        settings.findViewById(R.id.m_unregister_ll).performClick();
        Activity unregister = AppStarter.next(settings);
        assertTrue(String.valueOf(unregister), unregister instanceof UnregisterActivity);

        unregister.findViewById(R.id.confirm).performClick();
        Dialog confirm = AppStarter.latestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.positive).performClick(); // 注销
        // The backend deletes the account, then the app signs out. (Saving the signed-out session afterwards fails
        // in this build: AccountSession's file key is one of the code's hidden strings, so the screen reports
        // that the local cleanup did not finish.)
        assertTrue(waitFor(() -> !Backend.signedIn(guest)));
        assertTrue(waitFor(() -> !AccountSession.getInstance().isLoggedIn()));
        assertFalse(AccountSession.getInstance().isGuestLoggedIn());
    }
}
