/*
 * Buys a one-month plan and an oil pack through the VIP screen, marks both orders paid on the
 * backend, and checks what the points page and bills list show. The plan must be paid and the
 * rights refreshed first, since the oil pack is sold only to members.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.MemberScreen.orderThroughScreen;
import static com.galdarex.fishes.ui.usercenter.MemberScreen.refreshRightsSaysVip;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26: the points page and the bills list show the account's paid orders and points from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PointsAndBillsTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void paidOilPackShowsInPointsAndBills() throws Exception {
        HomeActivity home = AppStarter.openHome();
        signIn(home, "13900001261");
        // Tab 0 holds the plans; its first plan's label carries the 30 yuan price.
        PayCommands.markPaid(orderThroughScreen(0, "确认协议并支付30元")); // oil packs are for members
        // The refresh makes the app see the membership before the oil tab is used.
        assertTrue(refreshRightsSaysVip());
        PayCommands.markPaid(orderThroughScreen(1, "确认协议并支付10元"));

        MyPointActivity points = AppStarter.openFromMine(home, R.id.points_ll, MyPointActivity.class);
        TextView oil = points.findViewById(R.id.points_oil);
        // 1000 is the points the 10 yuan pack gives; the page fills in asynchronously.
        assertTrue(waitFor(() -> "1000".equals(oil.getText().toString())));
        // The records list must also show the purchase line and its +1000.
        assertTrue(waitFor(() -> AppStarter.texts(points.findViewById(R.id.points_records)).contains("购买1000积分")));
        assertTrue(AppStarter.texts(points.findViewById(R.id.points_records)).contains("+1000"));

        BillsActivity bills = AppStarter.openFromMine(home, R.id.bill_ll, BillsActivity.class);
        // The bills are read from all the text on the screen, and both orders must appear there.
        assertTrue(waitFor(() -> AppStarter.texts(bills.getWindow().getDecorView()).contains("1000积分")));
        assertTrue(AppStarter.texts(bills.getWindow().getDecorView()).contains("1个月会员"));
    }
}
