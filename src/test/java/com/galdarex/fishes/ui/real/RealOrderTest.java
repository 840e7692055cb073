/*
 * Walks the paid-actor flow against the backend. The anchor and example fragments load their lists
 * from it, and the first actor's detail shows its intro and two samples. An order then passes
 * through MakeActivity, an audition dialog and RealPayActivity. Paying cannot complete, so the
 * test expects the 未支付 toast and no following screen, then opens OrderActivity and checks that the
 * single order's detail reads 待支付. Lists fill asynchronously, so each count is polled with
 * waitFor. At the end every screen visited is checked for reachable controls.
 */
package com.galdarex.fishes.ui.real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.start.ScreensTest;
import com.galdarex.fishes.ui.fragment.RealAnchorFragment;
import com.galdarex.fishes.ui.fragment.RealExampleFragment;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J32: the actor list, the sample works and an actor's detail show the backend's catalogue; an order placed from there is
 * kept unpaid (nothing can pay here) and its list and detail say it waits for payment.
 */
@RunWith(RobolectricTestRunner.class)
public class RealOrderTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void anchorDetailListsTheCatalogueAndAnOrderStaysUnpaid() throws Exception {
        SignedInUser.signIn(AppStarter.openHome(), "13900000032");

        // A bare FragmentActivity hosts both fragments; commitNow attaches each at once, so its
        // views can be found right after.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RealAnchorFragment()).commitNow();
        ListView anchors = host.findViewById(R.id.m_anchor_lv);
        // The catalogue holds two actors; the list fills only after the backend answers, so its
        // count is polled.
        assertTrue(waitFor(() -> anchors.getAdapter().getCount() == 2));
        // The second fragment goes into the same container, and both lists stay reachable through
        // the host by their ids.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RealExampleFragment()).commitNow();
        ListView works = host.findViewById(R.id.m_example_lv);
        assertTrue(waitFor(() -> works.getAdapter().getCount() == 3)); // the actors' demo recordings
        // Lets the list lay out its rows, so getChildAt(0) returns a row to click.
        AppStarter.idle();
        anchors.performItemClick(anchors.getChildAt(0), 0, 0);

        // AppStarter.next opens the screen the given activity started, so its views can be read.
        Activity detail = AppStarter.next(host);
        assertTrue(detail instanceof RealAnchorDetailActivity);
        assertEquals("女声，亲切自然，擅长广告促销与儿童故事", text(detail, R.id.m_intro_tv));
        assertEquals(2, ((ListView) detail.findViewById(R.id.m_sample_lv)).getAdapter().getCount());

        detail.findViewById(R.id.m_make_btn).performClick();
        Activity make = AppStarter.next(detail);
        assertTrue(make instanceof MakeActivity);
        ((EditText) make.findViewById(R.id.m_txt_et)).setText("新店开业，欢迎光临。");
        ((EditText) make.findViewById(R.id.m_mobile_et)).setText("13900000032");
        // Next shows an audition dialog, and confirming it leads on to payment.
        make.findViewById(R.id.m_next_tv).performClick();
        Dialog audition = AppStarter.latestDialog();
        audition.findViewById(R.id.m_sure_tv).performClick();

        Activity pay = AppStarter.next(make);
        assertTrue(pay instanceof RealPayActivity);
        pay.findViewById(R.id.m_pay_tv).performClick();
        assertTrue(waitFor(() -> "未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertNull(shadowOf(pay).getNextStartedActivity()); // no order list: nothing was paid

        // OrderActivity is opened directly with an empty intent, not by navigating from payment.
        Activity orders = AppStarter.start(OrderActivity.class, new android.content.Intent());
        ListView list = orders.findViewById(R.id.m_real_lv);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        AppStarter.idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity order = AppStarter.next(orders);
        assertTrue(order instanceof OrderDetailsActivity);
        assertEquals("待支付", text(order, R.id.m_status_tv));
        // Each screen is checked from its decor view, so the whole window's tree is walked.
        for (Activity screen : new Activity[] {detail, make, pay, orders, order}) {
            ScreensTest.assertControlsReachable(screen.getWindow().getDecorView());
        }
    }

    /**
     * Reads the current text of the TextView with the given id on the given screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the condition holds or 15000 ms pass, then evaluates it once more and returns
     * that reading. The caller's assertTrue therefore fails on a timeout.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        AppStarter.waitUntil(done, 15000);
        return done.getAsBoolean();
    }
}
