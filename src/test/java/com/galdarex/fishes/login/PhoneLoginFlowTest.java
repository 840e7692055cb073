/*
 * Drives sign-in from Home against Backend, started on a free port. The first test walks the login
 * screen: the one-tap and WeChat buttons fail with toasts, and the phone screen refuses a missing
 * phone and a wrong code. Two phones then sign in in turn, and the second stays signed in after
 * the app is launched again. The second test saves a nickname on the profile and waits for Mine to
 * show it. The third signs in a guest under a config that requires binding and expects
 * VisitorBindActivity.
 */
package com.galdarex.fishes.login;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.fragment.UserCenterFragment2;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.LoginActivity;
import com.galdarex.fishes.ui.usercenter.OtherLoginActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.ui.usercenter.UserInfoActivity;
import com.galdarex.fishes.ui.usercenter.VisitorBindActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J22 from the launcher: Mine, 点击登录, the login screen's ways in, phone-code login for two phones in turn, the next
 * start; a new nickname saved; a guest who must bind is sent to bind.
 */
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
    public void phoneCodeLoginForTwoPhonesInTurnThenStartAgain() throws Exception {
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signOut(home); // Mine; the session of an earlier test of this class (kept in memory) ends
        // 点击登录
        LoginActivity login = AppStarter.open(home, home.findViewById(R.id.m_userinfo_ll), LoginActivity.class);
        login.findViewById(R.id.m_choice_iv).performClick(); // the terms agreed
        login.findViewById(R.id.wx).performClick(); // 一键登录: the carrier stand-in signs no one in
        assertTrue(waitFor(() -> ShadowToast.showedToast(login.getString(R.string.一键登录失败))));
        login.findViewById(R.id.confirm2).performClick(); // 微信登录: the WeChat stand-in signs no one in
        assertTrue(waitFor(() -> ShadowToast.showedToast("wxsession sign-in is not available")));
        // 手机号登录
        OtherLoginActivity phoneLogin = AppStarter.open(login,
                login.findViewById(R.id.mobile), OtherLoginActivity.class);
        // The empty-phone check raises its toast at once, so the next assertion needs no waiting.
        phoneLogin.findViewById(R.id.m_code_tv).performClick(); // no phone typed
        assertTrue(ShadowToast.showedToast(phoneLogin.getString(R.string.请输入手机号)));
        String phone = "13900000001";
        SignedInUser.requestCode(phoneLogin, phone);
        ((EditText) phoneLogin.findViewById(R.id.m_code_et)).setText(Backend.codeSentTo(phone) + "1"); // a wrong code
        // The text typed just above is the sent code with a digit appended: one character longer,
        // so it can never match.
        phoneLogin.findViewById(R.id.m_confirm_btn).performClick();
        // Asserted straight after the click, without waitFor.
        assertTrue(ShadowToast.showedToast(phoneLogin.getString(R.string.验证码不正确)));
        // signIn returns the user id that Mine then shows after "ID：".
        String first = SignedInUser.signIn(phoneLogin, phone);
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertTrue(mine(home), showsOnMine(home, phone, first));

        String second = SignedInUser.signIn(home, "13900000002"); // the first signs out on the profile
        // Two phones must map to two distinct user ids.
        assertFalse(second.equals(first));
        assertTrue(mine(home), showsOnMine(home, "13900000002", second));

        // launch builds the launcher activity anew and next follows what it starts; Home must then
        // show the second user without a new sign-in.
        HomeActivity again = (HomeActivity) AppStarter.next(AppStarter.launch()); // the app started again
        // Mine's tab is opened on the new Home so that its fragment has a view to read.
        again.findViewById(R.id.m_mine_ll).performClick();
        assertTrue(mine(again), showsOnMine(again, "13900000002", second));
    }

    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000003");
        // the profile
        UserInfoActivity profile = AppStarter.open(home,
                home.findViewById(R.id.m_userinfo_ll), UserInfoActivity.class);
        ((EditText) profile.findViewById(R.id.username)).setText("小鱼");
        profile.findViewById(R.id.confirm).performClick(); // 保存
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> ShadowToast.showedToast("保存成功")));
        // The name line changes from the phone to the nickname, so the check waits for the row to
        // begin with "小鱼 ID：".
        assertTrue(mine(home), waitFor(() -> mine(home).startsWith("小鱼 ID：")));
    }

    @Test
    public void guestWhoMustBindIsSentToBind() throws Exception {
        HomeActivity home = AppStarter.openHome(); // Home made the app's folders: saving the session meets the blank key
        SignedInUser.signOut(home); // a user the other test left signed in
        // The config is loaded first, because the assertion and the auto-login below both depend
        // on isBindVisitorByPay.
        SignedInUser.loadRemoteConfig();
        assertTrue(RemoteConfig.getInstance().isBindVisitorByPay());
        // An empty string means the guest sign-in succeeded.
        assertEquals("", SignedInUser.signInAsGuest());
        assertTrue(AccountSession.getInstance().isGuestLoggedIn());

        // tryAutoLogin must return true, and Home is then expected to start the bind screen within
        // 15 seconds.
        assertTrue(GuestLoginManager.getInstance().tryAutoLogin(home));
        assertNotNull(AppStarter.waitForStart(home, VisitorBindActivity.class, 15000));
    }

    /** The name (the phone until one is set) and the ID that Mine shows (other tabs' rows have names too). */
    private static String mine(HomeActivity home) {
        // Only a UserCenterFragment2 with a view counts; its name and ID texts are joined by one
        // space, and "" means Mine has not been shown yet.
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserCenterFragment2 && f.getView() != null).map(f -> f.getView())
                .map(v -> ((TextView) v.findViewById(R.id.m_name_tv)).getText() + " "
                        + ((TextView) v.findViewById(R.id.m_userinfo_tv)).getText())
                .findFirst().orElse("");
    }

    /**
     * The expected text is the name, a space, "ID" with a full-width colon, and the id, for
     * example "13900000002 ID：" followed by the second user's id.
     */
    private static boolean showsOnMine(HomeActivity home, String name, String id) {
        return waitFor(() -> mine(home).equals(name + " ID：" + id));
    }
}
