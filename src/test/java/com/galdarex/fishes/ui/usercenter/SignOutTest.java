package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.start.AppStarter;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: signing out on the profile screen also ends the session on the backend (request 1181). */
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
    public void signOutEndsTheBackendSession() {
        SignedInUser.loadRemoteConfig();
        SignedInUser.signInAsGuest();
        String guest = AccountSession.getInstance().guestId;
        assertTrue(Backend.signedIn(guest));
        UserInfoActivity profile = AppStarter.start(UserInfoActivity.class, new Intent());
        profile.findViewById(R.id.m_right_tv).performClick(); // 退出
        assertTrue(waitFor(() -> !Backend.signedIn(guest)));
        assertFalse(AccountSession.getInstance().isLoggedIn());
    }
}
