package com.galdarex.fishes.ui.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.robolectric.Robolectric;

/** Signs a user in with a phone code on the app's own login screen, as PhoneLoginFlowTest does; and waits. */
final class SignedInUser {
    private SignedInUser() {
    }

    /** Signs in with this phone; returns the user id the backend gave. */
    static String signIn(String phone) {
        OtherLoginActivity login = Robolectric.buildActivity(OtherLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.m_phone_et)).setText(phone);
        login.findViewById(R.id.m_code_tv).performClick();
        assertTrue(waitFor(() -> Backend.codeSentTo(phone) != null));
        ((EditText) login.findViewById(R.id.m_code_et)).setText(Backend.codeSentTo(phone));
        login.findViewById(R.id.m_choice_iv).performClick();
        idle();
        login.findViewById(R.id.m_confirm_btn).performClick();
        assertTrue(waitFor(login::isFinishing));
        assertTrue(AccountSession.getInstance().isLoggedIn() && !AccountSession.getInstance().isGuestLoggedIn());
        return AccountSession.userId;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The app's own delays (a second's wait before a step) pass on the looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }
}
