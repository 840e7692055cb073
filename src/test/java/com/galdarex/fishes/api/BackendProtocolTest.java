package com.galdarex.fishes.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galdarex.fishes.api.config.ApiConfig;
import com.galdarex.fishes.api.request.ApiConfigLoader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.ui.usercenter.OtherLoginActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        assertEquals(System.getProperty(Backend.PROPERTY), ApiConfig.defaultBizUrl);
        AtomicReference<Object> result = new AtomicReference<>();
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
        assertEquals("", await(result));
        assertTrue(AccountSession.getInstance().isGuestLoggedIn());
        assertEquals(AccountSession.getInstance().guestId, AccountSession.userId);
        assertTrue(!AccountSession.loginPassword.isEmpty());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        String phone = "13800000000";
        OtherLoginActivity activity = SignedInUser.requestCode(phone);
        String code = Backend.codeSentTo(phone);
        // The user types a code other than the one the SMS brought.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
        ((EditText) activity.findViewById(R.id.m_code_et)).setText(wrong);
        activity.findViewById(R.id.m_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.验证码不正确), ShadowToast.getTextOfLatestToast());
        assertTrue(!AccountSession.getInstance().isLoggedIn() || AccountSession.getInstance().isGuestLoggedIn());
    }

    private static Object await(AtomicReference<Object> result) {
        return await(result, 15000);
    }

    private static Object await(AtomicReference<Object> result, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return result.get();
    }
}
