package com.galdarex.fishes.dialog;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.KeychainManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.start.AppStarter;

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
        Activity works = Robolectric.buildActivity(Activity.class).setup().get();
        TrackInfo work = work("2026-12-14 10:00:00");
        TrackInfo[] purchased = new TrackInfo[1];
        PaidWorkDialog dialog = new PaidWorkDialog(works);
        dialog.setWork(work);
        dialog.setWorkPosition(4); // the coins the work costs
        dialog.setOnPurchaseListener(w -> purchased[0] = w);
        dialog.show();
        dialog.findViewById(R.id.m_sure_tv).performClick();

        assertTrue(waitFor(() -> purchased[0] != null));
        assertEquals(6, PayCommands.coinsOf(user));
        assertTrue(work.isMp3Purchased);
    }

    @Test
    public void tooFewCoinsAreRefused() throws Exception {
        String user = signIn(AppStarter.openHome(), "13900001252");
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
        AppStarter.idle();

        assertFalse(dialog.isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(AppStarter.texts(tip.getWindow().getDecorView()).contains("开通VIP,即可使用此功能!"));
        assertNull(purchased[0]);
        assertEquals(2, PayCommands.coinsOf(user));
        assertFalse(work.isMp3Purchased);
    }

    /** Coins given by the test's own call; the app learns them with its rights refresh. */
    private static void haveCoins(String user, int coins) {
        PayCommands.giveCoins(user, coins);
        RightsManager.getInstance(RuntimeEnvironment.getApplication()).refreshRights("", null);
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
