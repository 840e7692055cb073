package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.start.AppStarter;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J25: a character pack from the backend's list is ordered with Alipay; paying answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CharacterPackTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void packIsOrderedButStaysUnpaid() throws Exception {
        String user = signIn(AppStarter.openHome(), "13900001251");
        CharacterActivity packs = Robolectric.buildActivity(CharacterActivity.class).setup().get();
        TextView total = packs.findViewById(R.id.m_price_tv);
        assertTrue(waitFor(() -> total.getText().toString().endsWith("19.9")));
        packs.findViewById(R.id.m_pay_tv).performClick(); // Alipay is the default

        assertTrue(waitFor(() -> "支付未完成，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(1, PayCommands.ordersOf(user).size());
        assertFalse(ShadowToast.showedToast(packs.getString(R.string.购买套餐成功)));
    }
}
