/*
 * Tests the About screen's privacy entry with the backend started for the class. The first test
 * checks the version label and that the entry starts HelpActivity with a key_url under the backend
 * prefix plus /newapp/. It fetches that URL for a 200 HTML reply, then opens the screen on it. The
 * second test calls the page bridge's activeRules from a plain thread and expects no exception and
 * a RuleDialog once the main looper idles.
 */
package com.galdarex.fishes.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.RuleDialog;
import com.galdarex.fishes.start.AppStarter;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J30: About -> 隐私政策 opens the agreement page, which the backend stand-in serves (fishes.backend), and its page bridge. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void privacyPageIsServedByTheBackend() throws Exception {
        Activity about = AppStarter.openFromMine(AppStarter.openHome(), R.id.m_about_ll, AboutActivity.class);
        assertEquals(about.getString(R.string.about_ver_prefix) + " 1.0", // the manifest's versionName
                ((android.widget.TextView) about.findViewById(R.id.m_version_num_tv)).getText().toString());
        about.findViewById(R.id.m_privacy_ll).performClick();
        Intent help = shadowOf(about).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        String url = help.getStringExtra("key_url");
        // The property named by Backend.PROPERTY supplies the prefix that the served page URL must
        // begin with.
        assertTrue(url, url.startsWith(System.getProperty(Backend.PROPERTY) + "/newapp/"));

        // A real HTTP request rather than a shadow, so it checks that the backend answers at that
        // URL.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html>"));
        }
        AppStarter.start(HelpActivity.class, help); // the page's screen opens on it
    }

    @Test
    public void pageScriptOpensTheRulesFromTheBridgeThread() throws Exception {
        Activity about = AppStarter.openFromMine(AppStarter.openHome(), R.id.m_about_ll, AboutActivity.class);
        about.findViewById(R.id.m_privacy_ll).performClick();
        HelpActivity page = AppStarter.start(HelpActivity.class, shadowOf(about).getNextStartedActivity());
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView1)).getJavascriptInterface("shareObj");
        // Reached by reflection, with setAccessible, so the call works whatever the bridge class's
        // visibility.
        Method rules = bridge.getClass().getDeclaredMethod("activeRules");
        rules.setAccessible(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // A page's script calls the bridge on the WebView's own thread, which has no looper.
        Thread script = new Thread(() -> {
            try {
                rules.invoke(bridge);
            } catch (Exception e) {
                // invoke wraps whatever the method throws in InvocationTargetException; getCause
                // keeps the bridge's own exception for the assertion.
                failure.set(e.getCause());
            }
        });
        script.start();
        // join makes the failure reference final before it is read. The idle afterwards runs what
        // the bridge posted to the main looper, such as showing the dialog.
        script.join();
        assertNull(failure.get());
        AppStarter.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RuleDialog);
    }
}
