/*
 * Covers buying VIP on ChargeActivity, with the backend's PayCommands used to inspect and settle
 * orders. orderThroughScreen places an order through the VIP screen and returns its id.
 * refreshRightsSaysVip reports whether refreshed rights grant VIP. VIP must appear only after
 * markPaid, paying with WeChat must create no order at all, and rights stored for one signed-in
 * user must not count for another.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.MemberScreen.orderThroughScreen;
import static com.galdarex.fishes.ui.usercenter.MemberScreen.refreshRightsSaysVip;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.fragment.TaskFragment;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J24: buy VIP on the VIP screen; Alipay answers unpaid; only an order paid by the test's call gives VIP. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // WeChat pay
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
        // signIn returns the user id that PayCommands.ordersOf uses to look up that user's orders.
        String user = signIn(AppStarter.openHome(), "13900001201");
        // Plan index 0 with its 30-yuan pay label; exactly one order is recorded, and refreshed
        // rights are still not VIP because the payment answered unpaid.
        String order = orderThroughScreen(0, "确认协议并支付30元");
        assertEquals(1, PayCommands.ordersOf(user).size());
        assertFalse(refreshRightsSaysVip());

        PayCommands.markPaid(order); // the test's own call: the order is paid
        assertTrue(refreshRightsSaysVip());
        // A freshly built ChargeActivity, opened after payment, must show member_tabs and the
        // member-plan section title.
        ChargeActivity again = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        assertTrue(waitFor(() -> again.findViewById(R.id.member_tabs).getVisibility() == View.VISIBLE));
        assertEquals("会员套餐", ((TextView) again.findViewById(R.id.member_section_title)).getText().toString());
    }

    /** From Home's Task tab, the VIP row: the payment choice offers WeChat pay, which makes no order and no VIP. */
    @Test
    public void weChatPayIsOfferedButStaysUnpaid() throws Exception {
        HomeActivity home = AppStarter.openHome();
        String user = signIn(home, "13900002241");
        home.findViewById(R.id.task_ll).performClick();
        AppStarter.idle();
        // After switching to the Task tab, TaskFragment is found among Home's fragments; get()
        // throws if it was not added.
        home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TaskFragment).findFirst()
                .get().getView().findViewById(R.id.m_vip_ll).performClick();
        ChargeActivity charge = AppStarter.start(ChargeActivity.class,
                AppStarter.waitForStart(home, ChargeActivity.class, 5000));
        Button pay = charge.findViewById(R.id.member_pay);
        // The pay button is waited for until it is enabled and shows the 30-yuan label; the
        // agreement box is ticked before tapping it.
        assertTrue(waitFor(() -> pay.isEnabled() && "确认协议并支付30元".equals(pay.getText().toString())));
        ((CheckBox) charge.findViewById(R.id.member_agree)).setChecked(true);
        pay.performClick();
        View weChat = ShadowDialog.getLatestDialog().findViewById(R.id.member_payment_wechat);
        assertEquals(View.VISIBLE, weChat.getVisibility());
        weChat.performClick(); // WeChat isn't installed here: nothing is ordered or paid
        AppStarter.idle();
        // An empty order list for this user shows the WeChat choice placed no order, and rights
        // stay non-VIP.
        assertTrue(PayCommands.ordersOf(user).isEmpty());
        assertFalse(refreshRightsSaysVip());
    }

    @Test
    public void rightsStoredForAnotherUserAreRefused() throws Exception {
        HomeActivity home = AppStarter.openHome();
        signIn(home, "13900001202");
        PayCommands.markPaid(orderThroughScreen(0, "确认协议并支付30元"));
        assertTrue(refreshRightsSaysVip());

        signIn(home, "13900001203"); // another user on this phone: the stored VIP rights are not theirs
        // Right after switching users, the cache's availability check already fails, before any
        // refresh from the backend.
        assertFalse(ChargeCache.getInstance().checkAvailability());
        assertFalse(refreshRightsSaysVip());
    }
}
