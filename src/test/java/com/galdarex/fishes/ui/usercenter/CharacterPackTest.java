/*
 * Covers Home's refusal when a gold voice exceeds the month's gold-character allowance, and the
 * character pack bought from that refusal. The test first makes the user a paid VIP, then chooses
 * a gold voice through the anchor catalogue and composes a text over 1000 characters. The tip that
 * appears leads to CharacterActivity, where an Alipay order is placed that stays unpaid. After the
 * tip is dismissed, composing must still be refused; once the pack's order is marked paid,
 * composing must open TTsSettingsActivity2.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tts.AnchorActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;

import java.util.List;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J25: a gold voice past the month's gold characters leads from Home to the character packs; a pack ordered with
 * Alipay stays unpaid (the voice is still refused) until the test's own call pays it.
 */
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
    public void goldCharactersUsedUpLeadToAPackThatStaysUnpaid() throws Exception {
        SavedWorks.grantStorage(); // all-files access, which Home asks for before synthesizing
        HomeActivity home = AppStarter.openHome();
        String user = signIn(home, "13900002251");
        PayCommands.markPaid(MemberScreen.orderThroughScreen(0, "确认协议并支付30元")); // a VIP: a gold voice takes the whole text
        assertTrue(MemberScreen.refreshRightsSaysVip());
        home.findViewById(R.id.m_home_ll).performClick();
        useVoice(home, "若汐"); // a gold voice
        // Appends the 9-character phrase while the length is at most 1000: 111 appends give 999,
        // so a 112th makes 1008 characters, just past the allowance.
        StringBuilder text = new StringBuilder();
        while (text.length() <= 1000) text.append("春天来了，花开了。"); // past the month's 1000 gold characters
        ((EditText) home.findViewById(R.id.m_input_et)).setText(text);

        // Composing with the gold voice over the allowance must raise the tip found by
        // goldUsedUpTip.
        home.findViewById(R.id.m_compose_tv).performClick();
        Dialog tip = goldUsedUpTip();
        // 去购买
        CharacterActivity packs = AppStarter.open(home, tip.findViewById(R.id.positive), CharacterActivity.class);
        // The pack price is loaded asynchronously; waitFor polls until the total ends in "19.9"
        // before paying.
        TextView total = packs.findViewById(R.id.m_price_tv);
        assertTrue(waitFor(() -> total.getText().toString().endsWith("19.9")));
        packs.findViewById(R.id.m_pay_tv).performClick(); // Alipay is the default
        // The unpaid answer shows the retry toast, and the purchase-success toast must never have
        // appeared.
        assertTrue(waitFor(() -> "支付未完成，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(ShadowToast.showedToast(packs.getString(R.string.购买套餐成功)));
        List<String> orders = PayCommands.ordersOf(user);
        assertEquals(2, orders.size()); // the VIP plan and the pack

        home.findViewById(R.id.m_compose_tv).performClick(); // unpaid: still refused
        // The negative button closes the tip so the next compose can show it again.
        goldUsedUpTip().findViewById(R.id.negative).performClick();

        PayCommands.markPaid(orders.get(1)); // the test's own call: the pack is paid
        home.findViewById(R.id.m_compose_tv).performClick();
        // With the pack paid, composing proceeds; TTsSettingsActivity2 is waited for up to 120
        // seconds, and a null result fails assertNotNull.
        assertNotNull(AppStarter.waitForStart(home, TTsSettingsActivity2.class, 120000));
    }

    /** Home's tip that the month's gold characters are used up, once it shows. */
    private static Dialog goldUsedUpTip() {
        // Polls until the latest dialog exists, is showing and its text mentions the month's gold
        // characters, then returns it; a stale, dismissed dialog cannot match.
        assertTrue(waitFor(() -> AppStarter.latestDialog() != null && AppStarter.latestDialog().isShowing()
                && AppStarter.texts(AppStarter.latestDialog().getWindow().getDecorView()).contains("本月金牌字符")));
        return AppStarter.latestDialog();
    }

    /** Home's voice grid, its last cell (more voices), the catalogue's search, 使用 on the voice's row. */
    private static void useVoice(HomeActivity home, String name) throws Exception {
        GridView grid = home.findViewById(R.id.anchor_gv);
        // The last grid cell is the more-voices entry; with 8 cells, index 7 is clicked, with 7
        // passed as both position and id.
        int more = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(more), more, more);
        AnchorActivity anchors = AppStarter.start(AnchorActivity.class,
                AppStarter.waitForStart(home, AnchorActivity.class, 5000));
        ListView list = anchors.findViewById(R.id.m_anchor_lv);
        // The catalogue fills asynchronously, so the test waits up to 20 seconds for rows before
        // typing the name into the search box and idling to let the filter apply.
        AppStarter.waitUntil(() -> list.getChildCount() > 0, 20000);
        ((EditText) anchors.findViewById(R.id.input_et)).setText(name);
        AppStarter.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.m_name_tv);
            // Only a row whose name exactly equals the requested voice gets its use button tapped,
            // and using a voice finishes the catalogue, which the final assertion checks.
            if (title != null && name.contentEquals(title.getText())) {
                list.getChildAt(i).findViewById(R.id.m_use_tv).performClick();
            }
        }
        AppStarter.idle();
        assertTrue(anchors.isFinishing());
    }
}
