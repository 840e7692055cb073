package com.galdarex.fishes.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.OtherLoginActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.ui.usercenter.UserInfoActivity;
import com.galdarex.fishes.ui.usercenter.VisitorBindActivity;

import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J22: phone-code login on the app's own screen, the profile shown, sign out; a guest who must bind is sent to bind. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginFlowTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(0); // a free port: other runs may hold the configured one
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void phoneCodeLoginThenProfileThenSignOut() throws Exception {
        String phone = "13900000001";
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, phone);
        assertTrue(ShadowToast.showedToast("登录成功"));
        AccountSession session = AccountSession.getInstance();
        assertTrue(session.isLoggedIn());
        assertFalse(session.isGuestLoggedIn());
        assertFalse(AccountSession.userId.isEmpty());

        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(phone, ((TextView) profile.findViewById(R.id.phonenm)).getText().toString());

        profile.findViewById(R.id.m_right_tv).performClick(); // 退出
        assertTrue(waitFor(profile::isFinishing));
        assertFalse(session.isLoggedIn());
        assertEquals("", AccountSession.userId);
    }

    @Test
    public void guestWhoMustBindIsSentToBind() {
        SignedInUser.loadRemoteConfig();
        assertTrue(RemoteConfig.getInstance().isBindVisitorByPay());
        assertEquals("", SignedInUser.signInAsGuest());
        assertTrue(AccountSession.getInstance().isGuestLoggedIn());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(GuestLoginManager.getInstance().tryAutoLogin(activity));
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(VisitorBindActivity.class.getName(), started[0].getComponent().getClassName());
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
