/*
 * Sends text-to-speech requests through TtsHelper.requestTtsV9 from a bare Activity and checks the
 * quota code that reaches the callback and the dialog that follows. request turns the callback's
 * first answer into a string and waits up to 15 seconds for it. click finds a dialog button by its
 * label with find and taps it. The first request is made before signing in, and the second after,
 * with more text than the day allows.
 */
package com.galdarex.fishes.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backend's quota for an account reaches TtsHelper as its codes, and each code shows its prompt. */
@RunWith(RobolectricTestRunner.class)
public class TtsQuotaTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void quotaCodesLeadToTheirPrompts() throws Exception {
        HomeActivity home = AppStarter.openHome();
        // The bare Activity starts the follow-up screens, so its shadow is asked for the next
        // started activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // No session: 100047, and the prompt to sign in again leads to the login screen.
        String code = request(activity, "{\"text\":\"你好\"}");
        assertEquals("100047", code);
        Dialog dialog = AppStarter.latestDialog();
        assertTrue(AppStarter.texts(dialog.getWindow().getDecorView()).contains("身份信息失效，请重新登录"));
        click(dialog, "登录");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);

        SignedInUser.signIn(home, "13900000098");

        // More characters than the day leaves: 100049, and a free account is offered VIP.
        StringBuilder text = new StringBuilder();
        while (text.length() <= 5000) text.append("今天天气很好。");
        // text repeats a 7-character sentence until it is longer than 5000: 714 copies give 4998,
        // which is not above the limit, so a 715th makes 5005 characters.
        code = request(activity, "{\"text\":\"" + text + "\"}");
        assertEquals("100049", code);
        dialog = AppStarter.latestDialog();
        assertTrue(AppStarter.texts(dialog.getWindow().getDecorView()).contains("字符包已用尽,如要合成请开通VIP"));
        click(dialog, "去开通");
        next = shadowOf(activity).getNextStartedActivity();
        // The VIP offer opens ChargeActivity.
        assertEquals(ChargeActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String request(Activity activity, String param) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // compareAndSet keeps only the first answer: success gives "ok", the one-argument failure
        // gives its info, and the coded failure gives its code, such as "100047".
        TtsHelper.requestTtsV9(activity, "12012", param, new ResultCallback() {
            @Override public void onSuccess(String data) { result.compareAndSet(null, "ok"); }
            @Override public void onFailed(String info) { result.compareAndSet(null, info); }
            @Override public void onFailed(String code, String message) { result.compareAndSet(null, code); }
        });
        // This is the class's own waitFor, which polls this reference.
        waitFor(result);
        return (String) result.get();
    }

    private static void waitFor(AtomicReference<Object> result) throws InterruptedException {
        long until = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        // One more idle after the answer lets the dialog that the answer triggers be shown before
        // the test reads it.
        AppStarter.idle();
    }

    private static void click(Dialog dialog, String label) {
        View button = find(dialog.getWindow().getDecorView(), label);
        // The label is also the failure message when no view has that text.
        assertNotNull(label, button);
        button.performClick();
        AppStarter.idle();
    }

    private static View find(View view, String label) {
        // contentEquals compares characters, so a styled CharSequence with the same text also
        // matches; the search is depth-first and returns the first match in child order, or null.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
