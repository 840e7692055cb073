/*
 * Runs the app's remote-config and guest-login requests against Backend, which is started once for
 * the class, and checks what the app's own singletons hold after the replies. Each test hands over
 * a callback that writes into an AtomicReference. await then idles Robolectric's main looper until
 * that reference is set or 15 seconds pass, so replies delivered on the main thread get a chance
 * to run.
 */
package com.galdarex.fishes.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarex.fishes.api.config.ApiConfig;
import com.galdarex.fishes.api.request.ApiConfigLoader;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Requests that our interceptors encode go to the backend stand-in; its replies are read by our classes. */
@RunWith(RobolectricTestRunner.class)
public class BackendProtocolTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void remoteConfigIsReadBack() {
        // Guards the rest of the test: the app's default business URL must equal the one Backend
        // published in its system property, or the requests would not reach Backend.
        assertEquals(System.getProperty(Backend.PROPERTY), ApiConfig.defaultBizUrl);
        AtomicReference<Object> result = new AtomicReference<>();
        // A failure is stored as a "failed: " string rather than a map, so the assertion below
        // prints the reason through String.valueOf.
        RemoteConfig.getInstance().requestConfig(new ApiConfigLoader.ApiConfigCallback() {
            @Override
            public void onMapLoaded(HashMap<String, String> configMap) {
                result.set(configMap);
            }

            @Override
            public void onFailed(String descInfo) {
                result.set("failed: " + descInfo);
            }
        });
        Object got = await(result);
        assertTrue(String.valueOf(got), got instanceof HashMap);
        assertTrue(RemoteConfig.getInstance().isBindVisitorByPay());
    }

    @Test
    public void guestLoginIsAcceptedAndStored() {
        AtomicReference<Object> result = new AtomicReference<>();
        GuestLoginManager.getInstance().requestGuestLogin(result::set);
        // The callback receives an empty string on success; a timeout makes await return null,
        // which also fails this equality.
        assertEquals("", await(result));
        assertTrue(AccountSession.getInstance().isGuestLoggedIn());
        assertEquals(AccountSession.getInstance().guestId, AccountSession.userId);
        assertTrue(!AccountSession.sessionId.isEmpty());
    }

    private static Object await(AtomicReference<Object> result) {
        return await(result, 15000);
    }

    /**
     * Polls every 20 ms, and idling the main looper runs posted callbacks; the loop ends as soon
     * as the reference is non-null. The 15000 ms limit allows about 750 passes, and on timeout the
     * null result is returned for the caller's assertion to fail.
     */
    private static Object await(AtomicReference<Object> result, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        return result.get();
    }
}
