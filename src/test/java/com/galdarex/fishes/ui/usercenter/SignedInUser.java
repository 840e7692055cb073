/*
 * Test helpers that drive the app's real login screens and wait on asynchronous work. signIn from
 * Home calls requestCode, which calls openPhoneLogin; that first signs out any current user, then
 * opens LoginActivity and the phone login screen. There the code the backend sent is typed in and
 * confirmed. waitFor is the shared poll: it advances the main looper's clock in small steps and
 * sleeps, so replies on other threads and delayed posts both get through.
 * CommonUtils.lastClickTime is reset before taps that the app's double-click guard would otherwise
 * drop.
 */
package com.galdarex.fishes.ui.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;

import com.galdarex.fishes.api.request.ApiConfigLoader;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.robolectric.shadows.ShadowToast;

/** Signs a user in with a phone code from Home (Mine, 点击登录) as PhoneLoginFlowTest does, or as a guest; and waits. */
public final class SignedInUser {
    private SignedInUser() {
    }

    /**
     * Signs in with this phone as a user does once Home has opened: Mine, 点击登录, LoginActivity's 手机号登录, the
     * code from the SMS; returns the user id the backend gave.
     */
    public static String signIn(HomeActivity home, String phone) {
        return signIn(requestCode(home, phone), phone);
    }

    /** On the phone login screen that asked for it: types the code sent to this phone, agrees and signs in. */
    public static String signIn(OtherLoginActivity login, String phone) {
        idle(); // ButterKnife takes one click per frame
        ((EditText) login.findViewById(R.id.m_code_et)).setText(Backend.codeSentTo(phone));
        // Ticks the agreement box before signing in.
        login.findViewById(R.id.m_choice_iv).performClick();
        idle();
        login.findViewById(R.id.m_confirm_btn).performClick();
        // Waits for the screen to finish, showing the latest toast if it never does.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(login::isFinishing));
        // A guest session would also count as logged in, so it is ruled out.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                AccountSession.getInstance().isLoggedIn() && !AccountSession.getInstance().isGuestLoggedIn());
        com.galdarex.fishes.util.CommonUtils.lastClickTime = 0; // the user's next tap is no double click
        // The backend's user id, as the session now holds it.
        return AccountSession.userId;
    }

    /** From Home: Mine, 点击登录, LoginActivity, 手机号登录; asks for a code for this phone there. */
    public static OtherLoginActivity requestCode(HomeActivity home, String phone) {
        return requestCode(openPhoneLogin(home), phone);
    }

    /** On the phone login screen: asks for a code for this phone; returns the screen once the code is sent. */
    public static OtherLoginActivity requestCode(OtherLoginActivity login, String phone) {
        // Clears earlier toasts so showedToast below can only match this request's toast.
        ShadowToast.reset();
        com.galdarex.fishes.util.CommonUtils.lastClickTime = 0; // a code request within 3 s is refused
        idle(); // ButterKnife takes one click per frame
        ((EditText) login.findViewById(R.id.m_phone_et)).setText(phone);
        login.findViewById(R.id.m_code_tv).performClick();
        String sent = login.getString(R.string.验证码已发送);
        // Both the toast and the backend's record are required: the toast alone would not show
        // that a code exists.
        assertTrue(waitFor(() -> ShadowToast.showedToast(sent) && Backend.codeSentTo(phone) != null));
        return login;
    }

    /** From Home: Mine, 点击登录 (LoginActivity), 手机号登录; returns the phone login screen. */
    public static OtherLoginActivity openPhoneLogin(HomeActivity home) {
        try {
            // Discards an intent already queued on Home, so the next open reads the one it starts.
            shadowOf(home).getNextStartedActivity(); // what Home started before
            // Signing out first makes the user row open the login screen rather than the profile.
            signOut(home);
            // 点击登录
            LoginActivity login = AppStarter.open(home, home.findViewById(R.id.m_userinfo_ll), LoginActivity.class);
            // 手机号登录
            return AppStarter.open(login, login.findViewById(R.id.mobile), OtherLoginActivity.class);
        } catch (InterruptedException e) {
            // InterruptedException becomes a test failure, so callers need not declare it.
            throw new AssertionError(e);
        }
    }

    /** Opens Mine; a user signed in there (another phone) signs out: the profile, 退出. */
    public static void signOut(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.m_mine_ll).performClick();
        AppStarter.idle();
        // When already signed out, nothing is done beyond opening Mine.
        if (AccountSession.getInstance().isLoggedIn()) {
            UserInfoActivity profile = AppStarter.open(home,
                    home.findViewById(R.id.m_userinfo_ll), UserInfoActivity.class);
            profile.findViewById(R.id.m_right_tv).performClick(); // 退出
            // The profile finishes once sign-out is done.
            assertTrue(waitFor(profile::isFinishing));
        }
    }

    /** A guest login on the backend stand-in, as the app makes one before a signed-in action; returns its message. */
    public static String signInAsGuest() {
        Object[] done = new Object[1];
        // The callback's message marks completion; done[0] stays null while the login is pending.
        GuestLoginManager.getInstance().requestGuestLogin(m -> done[0] = m);
        assertTrue(waitFor(() -> done[0] != null));
        assertTrue(String.valueOf(done[0]), AccountSession.getInstance().isLoggedIn());
        // Returns the guest login's message for the caller to check.
        return (String) done[0];
    }

    /** The settings the app loads from the backend at its start. */
    public static void loadRemoteConfig() {
        Object[] loaded = new Object[1];
        RemoteConfig.getInstance().requestConfig(new ApiConfigLoader.ApiConfigCallback() {
            @Override
            public void onMapLoaded(HashMap<String, String> configMap) {
                loaded[0] = configMap;
            }

            @Override
            public void onFailed(String descInfo) {
                loaded[0] = descInfo;
            }
        });
        assertTrue(waitFor(() -> loaded[0] != null));
        // A failure leaves its description string, which then serves as the failure message.
        assertTrue(String.valueOf(loaded[0]), loaded[0] instanceof HashMap);
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 60 s of real time and returns the condition's final value for the caller to
     * assert. Each round moves the looper clock 50 ms and sleeps 20 ms. An app delay of 1000 ms
     * therefore passes after 20 rounds, about 400 ms of real time.
     */
    public static boolean waitFor(BooleanSupplier done) {
        // A wall-clock deadline; the looper's clock is separate and moves only through idleFor.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The app's own delays (a second's wait before a step) pass on the looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives threads outside the looper time to run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Evaluated once more, so a condition met at the deadline still counts.
        return done.getAsBoolean();
    }
}
