/*
 * Checks the task centre's daily sign-in against the backend's coin count. The first test loads
 * remote config, signs in, grants all-files access and builds TaskCenterActivity, whose setup
 * shows a SignInDialog. Confirming the dialog must close it and leave one coin and a one-day
 * streak, both on screen and on the backend. The second test signs once through SignRequester
 * directly, then taps a hand-shown dialog and requests again; both later attempts are refused for
 * that day. Callback results leave the anonymous classes through one-element arrays and are polled
 * with waitFor.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.os.Process;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.SignRequester;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.dialog.SignInDialog;
import com.galdarex.fishes.start.AppStarter;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J27: the daily sign-in on the task centre gives the day's coins once; a second sign-in that day is refused. */
@RunWith(RobolectricTestRunner.class)
public class DailySignInTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static void allFilesAccess() {
        // The task centre keeps its sign-in data in the app's folder, which it reads only with all-files access.
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Sets the app-op mode for this process's uid and package rather than granting a manifest
        // permission, so the app's folder check passes.
        shadowOf(ops).setMode("android:manage_external_storage", Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void signingInGivesTheDaysCoins() throws Exception {
        // Remote config is loaded before the task centre opens; the second test skips this step.
        SignedInUser.loadRemoteConfig();
        String user = signIn(AppStarter.openHome(), "13900001271");
        allFilesAccess();
        // setup() runs create, start and resume at once, and the sign-in dialog is shown during
        // them.
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignInDialog && dialog.isShowing());
        dialog.findViewById(R.id.m_sure_tv).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        // Waits on the backend's balance first, then on the screen's copy of it.
        assertTrue(waitFor(() -> PayCommands.coinsOf(user) == 1)); // the first day in a row gives one coin
        TextView coins = tasks.findViewById(R.id.m_coins_num_tv);
        assertTrue(waitFor(() -> "1".equals(coins.getText().toString())));
        // The day count is read without waiting, once the coin text has updated.
        assertEquals("1", ((TextView) tasks.findViewById(R.id.m_days_tv)).getText().toString());
    }

    @Test
    public void secondSignInOfADayIsRefused() throws Exception {
        String user = signIn(AppStarter.openHome(), "13900001272");
        // A one-element array lets the anonymous callback hand its result to the waitFor lambda;
        // null means no answer yet.
        String[] first = new String[1];
        new SignRequester(RuntimeEnvironment.getApplication()).requestSign(answer(first), "1");
        assertTrue(waitFor(() -> first[0] != null));
        // "ok" is what answer writes on success, so this first request was accepted.
        assertEquals("ok", first[0]);

        allFilesAccess();
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // The dialog is built and shown by hand on the opened task centre, so its confirm button
        // can be tapped on a day already signed.
        SignInDialog again = new SignInDialog(tasks);
        again.show();
        again.findViewById(R.id.m_sure_tv).performClick();
        // String.valueOf turns the toast's CharSequence into a String, so equals compares the
        // text.
        assertTrue(waitFor(() -> "今日已签到!".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        String[] second = new String[1];
        new SignRequester(RuntimeEnvironment.getApplication()).requestSign(answer(second), "1");
        assertTrue(waitFor(() -> second[0] != null));
        assertEquals("今日已签到", second[0]);
        // The balance is still zero after both requests and the dialog's tap, so none of them
        // added coins for this user.
        assertEquals(0, PayCommands.coinsOf(user));
    }

    /**
     * Maps each outcome to one string in out[0]: "ok" on success, or the message on either
     * failure. The two-argument onFailed drops its code.
     */
    private static ResultCallback answer(String[] out) {
        return new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                out[0] = "ok";
            }

            @Override
            public void onFailed(String message) {
                out[0] = message;
            }

            @Override
            public void onFailed(String code, String message) {
                out[0] = message;
            }
        };
    }
}
