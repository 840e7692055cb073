package com.galdarex.fishes.ui.usercenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarex.fishes.api.request.ApiConfigLoader;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** What the tests of the Mine tab's screens do before them: the settings loaded, a guest signed in. */
final class Accounts {
    private Accounts() {
    }

    static void loadSettings() {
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
    }

    static void signInAsGuest() {
        loadSettings();
        Object[] done = new Object[1];
        GuestLoginManager.getInstance().requestGuestLogin(m -> done[0] = m);
        assertTrue(waitFor(() -> done[0] != null));
        assertTrue(String.valueOf(done[0]), AccountSession.getInstance().isLoggedIn());
    }

    static boolean waitFor(BooleanSupplier done) {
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
