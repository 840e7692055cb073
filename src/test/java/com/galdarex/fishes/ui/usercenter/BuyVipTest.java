package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.MemberScreen.orderThroughScreen;
import static com.galdarex.fishes.ui.usercenter.MemberScreen.refreshRightsSaysVip;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J24: buy VIP on the VIP screen; Alipay answers unpaid; only an order paid by the test's call gives VIP. */
@RunWith(RobolectricTestRunner.class)
public class BuyVipTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void unpaidOrderStaysNotVipPaidOrderTurnsVip() throws Exception {
        String user = signIn(AppStarter.openHome(), "13900001201");
        String order = orderThroughScreen(0, "确认协议并支付30元");
        assertEquals(1, PayCommands.ordersOf(user).size());
        assertFalse(refreshRightsSaysVip());

        PayCommands.markPaid(order); // the test's own call: the order is paid
        assertTrue(refreshRightsSaysVip());
        ChargeActivity again = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        assertTrue(waitFor(() -> again.findViewById(R.id.member_tabs).getVisibility() == View.VISIBLE));
        assertEquals("会员套餐", ((TextView) again.findViewById(R.id.member_section_title)).getText().toString());
    }

    @Test
    public void rightsStoredForAnotherUserAreRefused() throws Exception {
        HomeActivity home = AppStarter.openHome();
        signIn(home, "13900001202");
        PayCommands.markPaid(orderThroughScreen(0, "确认协议并支付30元"));
        assertTrue(refreshRightsSaysVip());

        signIn(home, "13900001203"); // another user on this phone: the stored VIP rights are not theirs
        assertFalse(ChargeCache.getInstance().checkAvailability());
        assertFalse(refreshRightsSaysVip());
    }
}
