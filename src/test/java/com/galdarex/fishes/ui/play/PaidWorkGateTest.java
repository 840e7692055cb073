/*
 * Checks that the player's export control is gated on VIP. A signed-in user without VIP is sent to
 * ChargeActivity; after an order is paid on the backend and rights are refreshed, the same control
 * opens ExportActivity. The test saves one work, fixes its media length and opens the player from
 * the works list. It then orders through the member screen, and the order reads unpaid until
 * PayCommands.markPaid marks it paid.
 */
package com.galdarex.fishes.ui.play;

import static com.galdarex.fishes.ui.usercenter.MemberScreen.orderThroughScreen;
import static com.galdarex.fishes.ui.usercenter.MemberScreen.refreshRightsSaysVip;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.usercenter.ChargeActivity;


import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** PurchaseGate (PlaybackAccessChecker) on the player: a work not bought goes to the charge screen until a paid order gives VIP. */
@RunWith(RobolectricTestRunner.class)
public class PaidWorkGateTest {
    /**
     * The backend runs once for the whole class and is stopped after it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** A signed-in user; the player opens from the row of the works list. */
    @Test
    public void unboughtWorkNeedsVip() throws Exception {
        HomeActivity home = AppStarter.openHome();
        signIn(home, "13900001801");
        SavedWorks.grantStorage();
        SavedWorks.save("付费作品", "付费主播的作品。", "付费主播", 2);
        // Every media source reports 2000 ms with no preparation delay, so the saved work can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        // Row 0 of the works list is the work just saved.
        PlayActivity2 player = SavedWorks.openFromWorksList(home, 0);
        player.findViewById(R.id.m_export_tv).performClick();
        // Runs the click's queued work on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("not VIP: the charge screen", ChargeActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Places an order for plan 0 through the button with this label and returns the order id
        // that markPaid needs.
        String order = orderThroughScreen(0, "确认协议并支付30元");
        assertFalse(refreshRightsSaysVip()); // Alipay's stand-in answers unpaid
        PayCommands.markPaid(order); // the test's own call
        assertTrue(refreshRightsSaysVip());

        // A fresh player is opened after VIP is granted; its seek bar past zero shows that
        // playback started.
        PlayActivity2 vipPlayer = SavedWorks.openFromWorksList(home, 0);
        assertTrue(((SeekBar) vipPlayer.findViewById(R.id.dur_bar)).getProgress() > 0);
        vipPlayer.findViewById(R.id.m_export_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VIP: the export screen", ExportActivity.class.getName(),
                shadowOf(vipPlayer).getNextStartedActivity().getComponent().getClassName());
    }
}
