package com.galdarex.fishes.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.tts.BaseSynthesizer;
import com.galdarex.fishes.bl.tts.SynthesizerManage;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home refuses empty text with its message, and back on the synthesis dialog cancels a running synthesis. */
@RunWith(RobolectricTestRunner.class)
public class HomeSynthesisRulesTest {
    private Activity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void openHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user has granted all-files access, which Home asks for before synthesizing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        Activity splash = AppStarter.launch();
        AppStarter.latestDialog().findViewById(R.id.agreement).performClick();
        AppStarter.idle();
        home = AppStarter.next(splash);
        assertTrue(home instanceof HomeActivity);
        AtomicReference<Object> login = new AtomicReference<>();
        GuestLoginManager.getInstance().requestGuestLogin(login::set);
        waitUntil(() -> login.get() != null, 15000);
    }

    @Test
    public void emptyTextIsRefusedAndBackCancelsASynthesis() throws Exception {
        EditText input = home.findViewById(R.id.m_input_et);
        input.setText("   ");
        home.findViewById(R.id.m_compose_tv).performClick();
        AppStarter.idle();
        assertEquals(home.getString(R.string.请先输入文本), ShadowToast.getTextOfLatestToast());

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 20; i++) text.append("第").append(i).append("句话说得很长很长，一直说下去。");
        input.setText(text);
        home.findViewById(R.id.m_compose_tv).performClick();
        AppStarter.idle();
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        assertNotNull(synthesizer);
        assertTrue(synthesizer.isWorking);
        // Back on the synthesis dialog cancels it.
        android.app.Dialog dialog = AppStarter.latestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        AppStarter.idle();
        assertFalse(dialog.isShowing());
        assertTrue(synthesizer.isCanceled);
        assertFalse(synthesizer.isWorking);
        // What was in flight when it was cancelled leads nowhere: the settings screen never opens.
        assertNull(waitForStart(home, TTsSettingsActivity2.class, 8000));
    }

    /** The next start of {@code type} from {@code from} within the time, skipping other starts; null if none. */
    private static Intent waitForStart(Activity from, Class<?> type, long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        do {
            AppStarter.idle();
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < until);
        return null;
    }

    private static void waitUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        AppStarter.idle();
    }
}
