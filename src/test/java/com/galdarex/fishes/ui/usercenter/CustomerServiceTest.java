/*
 * Tests the customer-service paths with the backend running for the class and the WeChat SDK
 * package instrumented. The first test taps Mine's service entry while signed out and expects
 * LoginActivity. After signing in, it checks the service screen's QR image and save button, plus
 * the online-service button, whose toast and stored UnicornId are verified. The second test walks
 * About, contact and help to AddGroupActivity. There it calls the page handler's chat button with
 * no WeChat present, checks the toast, and checks how the WebViewClient routes an in-site and an
 * external link.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import app.prefs.CacheStore;
import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J29: Mine -> 客服 opens the WeChat service code the backend makes, and its online service; the help page's WeChat chat. */
// The WeChat SDK's classes carry no stack map frames, which the JVM (unlike Android) requires; Robolectric's
// instrumentation writes them.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void serviceFromMineShowsTheQrCodeAndTheOnlineService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeActivity home = AppStarter.openHome();
        home.findViewById(R.id.m_mine_ll).performClick();
        AppStarter.idle();
        home.findViewById(R.id.m_kefu_ll).performClick(); // nobody signed in: the login screen first
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        SignedInUser.signIn(home, "13900000089");
        home.findViewById(R.id.m_kefu_ll).performClick();
        Activity service = AppStarter.next(home);
        assertTrue(String.valueOf(service), service instanceof WeChatServiceActivity);
        ImageView qr = service.findViewById(R.id.qr_iv);
        assertTrue(waitFor(() -> qr.getDrawable() instanceof BitmapDrawable)); // the backend's code, loaded
        // The cast relies on the waitFor above having seen a BitmapDrawable. The bitmap must be
        // exactly 240 wide.
        assertEquals(240, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
        assertTrue(service.findViewById(R.id.save_tv).isEnabled());

        View online = service.findViewById(R.id.m_contact_tv); // the config offers the online service too
        assertEquals(View.VISIBLE, online.getVisibility());
        online.performClick();
        assertTrue(waitFor(() -> ShadowToast.showedToast("智能客服暂不可用")));
        // An empty userId counts as no visitor. The stored UnicornId must differ from "1", the
        // value passed as get's third argument, and must equal the user's id when one is set.
        String visitor = AccountSession.userId.isEmpty() ? null : AccountSession.userId;
        String kept = CacheStore.get(context, "UnicornId", "1");
        assertTrue(kept, !"1".equals(kept) && (visitor == null || visitor.equals(kept)));
    }

    @Test
    public void helpPageWeChatChatSaysWeChatIsMissing() throws Exception {
        Activity about = AppStarter.openFromMine(AppStarter.openHome(), R.id.m_about_ll, AboutActivity.class);
        about.findViewById(R.id.m_contact_ll).performClick();
        Activity contact = AppStarter.next(about);
        contact.findViewById(R.id.m_help_ll).performClick();
        Activity help = AppStarter.next(contact);
        assertTrue(String.valueOf(help), help instanceof AddGroupActivity);
        WebView page = help.findViewById(R.id.webView1);
        Object handler = shadowOf(page).getJavascriptInterface("GroupHandler");
        assertNotNull(handler);
        ((AddGroupActivity.JoinGroupInterface) handler).jointWX2("1"); // the page's WeChat service button
        AppStarter.idle();
        assertEquals("请安装微信，或使用扫码联系客服", ShadowToast.getTextOfLatestToast());

        // A link on the help site stays in the page (and its bridge); a link to another site opens in the browser.
        String more = "http://www.voicehelp.example/app/android/help/more.html";
        // A link on the help site is expected to load in the same WebView, so it becomes the last
        // loaded URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, more);
        assertEquals(more, shadowOf(page).getLastLoadedUrl());
        // An external link must leave the last loaded URL unchanged and instead start an
        // ACTION_VIEW intent for it, which the next lines check.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/page.html");
        assertEquals(more, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://elsewhere.example/page.html", browser.getAction() + " " + browser.getData());
    }
}
