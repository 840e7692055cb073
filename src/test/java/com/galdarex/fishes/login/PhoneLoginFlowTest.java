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
    public void phoneCodeLoginThenProfileThenSignOut() {
        String phone = "13900000001";
        OtherLoginActivity login = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.m_phone_et)).setText(phone);
        login.findViewById(R.id.m_code_tv).performClick();
        String sent = login.getString(R.string.验证码已发送);
        assertTrue(waitFor(() -> ShadowToast.showedToast(sent)));
        String code = Backend.codeSentTo(phone); // the user reads the SMS
        assertNotNull(code);
        ((EditText) login.findViewById(R.id.m_code_et)).setText(code);
        login.findViewById(R.id.m_choice_iv).performClick(); // agrees to the terms
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        login.findViewById(R.id.m_confirm_btn).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(login::isFinishing));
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
