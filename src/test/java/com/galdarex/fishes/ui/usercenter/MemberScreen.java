package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.charge.rights.RightsManager;

import java.util.List;

import backend.PayCommands;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders on the VIP screen (ChargeActivity) as a user does, and the app's rights refresh. */
final class MemberScreen {
    private MemberScreen() {
    }

    /**
     * Opens the VIP screen on a tab (0: plans, 1: oil packs), takes the first item, agrees and pays with Alipay:
     * the screen says it is unpaid. Returns the order the backend made.
     */
    static String orderThroughScreen(int tab, String payText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class).putExtra("index", tab);
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        Button pay = charge.findViewById(R.id.member_pay);
        assertTrue(waitFor(() -> pay.isEnabled() && payText.equals(pay.getText().toString())));
        ((CheckBox) charge.findViewById(R.id.member_agree)).setChecked(true);
        pay.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.member_payment_alipay).performClick();
        assertTrue(waitFor(() -> "支付未完成，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        ShadowToast.reset();
        List<String> orders = PayCommands.ordersOf(AccountSession.userId);
        return orders.get(orders.size() - 1);
    }

    /** The app's rights refresh (RightsManager); then whether ChargeCache lets the user in as VIP. */
    static boolean refreshRightsSaysVip() {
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
