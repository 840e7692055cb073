/*
 * Checks the auto-renew management screen reached from Settings, before and after signing in.
 * Signed out, the screen shows the login prompt in subscription_status, and tapping it starts
 * LoginActivity. Signed in, a freshly opened screen fetches contracts from the backend. The empty
 * view becomes visible, the status text is hidden and no item rows are added.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: Settings -> 自动续费管理 asks to sign in first; signed in, the backend lists no Alipay contract (none is signed). */
@RunWith(RobolectricTestRunner.class)
public class AliSubscriptionTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void subscriptionsNeedASignInAndListNone() throws Exception {
        HomeActivity home = AppStarter.openHome();
        Activity settings = AppStarter.openFromMine(home, R.id.m_set_ll, SettingsActivity.class);
        settings.findViewById(R.id.m_subscription_ll).performClick();
        // AppStarter.next returns the activity that the tap started from Settings; it must be the
        // subscription screen.
        Activity list = AppStarter.next(settings);
        assertTrue(String.valueOf(list), list instanceof AliSubscriptionActivity);
        TextView status = list.findViewById(R.id.subscription_status);
        assertEquals(list.getString(R.string.subscription_login), status.getText().toString());
        status.performClick();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // After signing in, the row is tapped again to open a new subscription screen; the earlier
        // signed-out instance is not reused.
        SignedInUser.signIn(home, "13900000086");
        settings.findViewById(R.id.m_subscription_ll).performClick();
        Activity signedIn = AppStarter.next(settings);
        View empty = signedIn.findViewById(R.id.subscription_empty);
        // The contract list arrives asynchronously, so waitFor polls until the empty view is
        // shown; the status and item assertions after it check the settled screen.
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, signedIn.findViewById(R.id.subscription_status).getVisibility());
        assertEquals(0, ((android.view.ViewGroup) signedIn.findViewById(R.id.subscription_items)).getChildCount());
    }
}
