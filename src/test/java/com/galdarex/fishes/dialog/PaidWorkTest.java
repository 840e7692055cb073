/*
 * Tests PaidWorkDialog's coin purchase and the pay center's Alipay button against Backend.
 * haveCoins sets a user's coins on Backend and waits until the app's KeychainManager has read them
 * back through a rights refresh, so the dialog sees the same balance. The dialog is hosted by a
 * bare Activity built by Robolectric and gets a TrackInfo from work, which sets only recordName,
 * mixFileName and rawPcmFileName. PayCommands is then asked what Backend recorded.
 */
package com.galdarex.fishes.dialog;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.KeychainManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.exportshare.PayCenterActivity3;
import com.galdarex.fishes.ui.main.HomeActivity;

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

/** J25: a paid work is unlocked with coins the user has; with too few coins the dialog's purchase is refused. */
@RunWith(RobolectricTestRunner.class)
public class PaidWorkTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void spendingCoinsTheUserHasUnlocksTheWork() throws Exception {
        String user = signIn(AppStarter.openHome(), "13900001251");
        haveCoins(user, 10);
        // A plain Activity is enough to host the dialog; no app screen is needed.
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        TrackInfo work = work("2026-12-14 10:00:00");
        // A one-element array lets the listener lambda store the purchased work, since captured
        // locals must be effectively final.
        TrackInfo[] purchased = new TrackInfo[1];
        PaidWorkDialog dialog = new PaidWorkDialog(works);
        dialog.setWork(work);
        dialog.setWorkPosition(4); // the coins the work costs
        dialog.setOnPurchaseListener(w -> purchased[0] = w);
        dialog.show();
        dialog.findViewById(R.id.m_sure_tv).performClick();

        assertTrue(waitFor(() -> purchased[0] != null));
        // 10 coins less the 4 that the work costs leaves 6 on Backend.
        assertEquals(6, PayCommands.coinsOf(user));
        assertTrue(work.isMp3Purchased);
    }

    @Test
    public void tooFewCoinsAreRefused() throws Exception {
        String user = signIn(AppStarter.openHome(), "13900001252");
        // 2 coins are fewer than the 4 set below, so the purchase must be refused.
        haveCoins(user, 2);
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        TrackInfo work = work("2026-12-14 11:00:00");
        TrackInfo[] purchased = new TrackInfo[1];
        PaidWorkDialog dialog = new PaidWorkDialog(works);
        dialog.setWork(work);
        dialog.setWorkPosition(4);
        dialog.setOnPurchaseListener(w -> purchased[0] = w);
        dialog.show();
        dialog.findViewById(R.id.m_sure_tv).performClick();
        // There is no waitFor here, so the main looper is idled once to let the click's result
        // appear.
        AppStarter.idle();

        assertFalse(dialog.isShowing());
        // The refusal shows a new dialog, whose visible texts must include the VIP prompt.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(AppStarter.texts(tip.getWindow().getDecorView()).contains("开通VIP,即可使用此功能!"));
        assertNull(purchased[0]);
        // The balance stays at 2 and the work stays locked: nothing was charged.
        assertEquals(2, PayCommands.coinsOf(user));
        assertFalse(work.isMp3Purchased);
    }

    /** The pay center's 支付宝 orders the work's price with Alipay, which answers unpaid. */
    @Test
    public void payCenterAlipaySaysUnpaid() throws Exception {
        HomeActivity home = AppStarter.openHome();
        String user = signIn(home, "13900002261");
        // Nothing in the app opens the pay center with the work it needs (README, Known limits): opened as PaidWorkDialog does.
        TrackInfo work = work("2026-12-14 12:00:00");
        // anchorId and voicePerson are set before the work is put into the intent as the "data"
        // extra.
        work.anchorId = "al_sijia";
        work.voicePerson = 9;
        PayCenterActivity3 pay = AppStarter.start(PayCenterActivity3.class,
                new Intent(home, PayCenterActivity3.class).putExtra("data", work));
        // Picks the Alipay option first; the idle lets that choice settle before the pay button is
        // tapped.
        pay.findViewById(R.id.m_alipay_ll).performClick();
        AppStarter.idle();
        pay.findViewById(R.id.m_pay_tv).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> "支付未完成，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Backend holds exactly one order for this user, and the screen stays open after the
        // unpaid answer.
        assertEquals(1, PayCommands.ordersOf(user).size());
        assertFalse(pay.isFinishing());
    }

    /** Coins given by the test's own call; the app learns them with its rights refresh. */
    private static void haveCoins(String user, int coins) {
        PayCommands.giveCoins(user, coins);
        // Refreshes rights with an empty string and a null callback; the result is seen only
        // through the coin count below.
        RightsManager.getInstance(RuntimeEnvironment.getApplication()).refreshRights("", null);
        // Fails unless the local count reaches exactly the given coins, for example 10 or 2.
        assertTrue(waitFor(() -> KeychainManager.getInstance(RuntimeEnvironment.getApplication()).getLocalCoinCount() == coins));
    }

    private static TrackInfo work(String time) {
        TrackInfo work = new TrackInfo();
        work.recordName = time;
        work.mixFileName = "晨读";
        work.rawPcmFileName = "xiaoyun";
        return work;
    }
}
