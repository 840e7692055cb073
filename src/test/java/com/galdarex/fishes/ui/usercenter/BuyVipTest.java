package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.charge.rights.RightsManager;

import java.util.List;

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
    public void unpaidOrderStaysNotVipPaidOrderTurnsVip() {
        String user = signIn("13900001201");
        String order = orderThroughScreen();
        assertEquals(1, PayCommands.ordersOf(user).size());
        assertFalse(refreshRightsSaysVip());

        PayCommands.markPaid(order); // the test's own call: the order is paid
        assertTrue(refreshRightsSaysVip());
        ChargeActivity again = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        assertTrue(waitFor(() -> again.findViewById(R.id.member_tabs).getVisibility() == View.VISIBLE));
        assertEquals("会员套餐", ((android.widget.TextView) again.findViewById(R.id.member_section_title)).getText().toString());
    }

    @Test
    public void rightsStoredForAnotherUserAreRefused() {
        signIn("13900001202");
        PayCommands.markPaid(orderThroughScreen());
        assertTrue(refreshRightsSaysVip());

        signIn("13900001203"); // another user on this phone: the stored VIP rights are not theirs
        assertFalse(ChargeCache.getInstance().checkAvailability());
        assertFalse(refreshRightsSaysVip());
    }

    /** Chooses the first plan, agrees, pays with Alipay: the screen says it is unpaid. Returns the order. */
    private static String orderThroughScreen() {
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        Button pay = charge.findViewById(R.id.member_pay);
        assertTrue(waitFor(pay::isEnabled));
        assertEquals("确认协议并支付30元", pay.getText().toString());
        ((CheckBox) charge.findViewById(R.id.member_agree)).setChecked(true);
        pay.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.member_payment_alipay).performClick();
        assertTrue(waitFor(() -> "支付未完成，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(ChargeCache.getInstance().checkAvailability());
        List<String> orders = PayCommands.ordersOf(com.galdarex.fishes.api.session.AccountSession.userId);
        return orders.get(orders.size() - 1);
    }

    private static boolean refreshRightsSaysVip() {
        Object[] done = new Object[1];
        RightsManager.getInstance(RuntimeEnvironment.getApplication()).refreshRightsWithCallback("", null,
                new RightsManager.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = "";
                    }

                    @Override
                    public void onFailed(String err) {
                        done[0] = err;
                    }
                });
        assertTrue(waitFor(() -> done[0] != null));
        assertEquals("", done[0]);
        return ChargeCache.getInstance().checkAvailability();
    }
}
