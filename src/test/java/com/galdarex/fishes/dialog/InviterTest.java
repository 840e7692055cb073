/*
 * Two Home tests against Backend. The first signs in an inviter and then an invited user, and
 * waits for Home to show an InviterDialog that lists the inviter. It then picks that row,
 * confirms, and checks the success toast, Backend's record of the link and that the dialog closed.
 * The second opens the Task tab's earn row and checks the commission rate on the invite screen.
 * row finds a user's position in the showing dialog's list and is polled through waitFor.
 */
package com.galdarex.fishes.dialog;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.InviteInfo;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.fragment.TaskFragment;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.InviteToEarnCashActivity;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J27: Home offers a newly signed-in user its inviters (InviterDialog); the user picks one and is linked to it. */
@RunWith(RobolectricTestRunner.class)
public class InviterTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void homeOffersTheInviterAndBindsIt() throws Exception {
        HomeActivity home = AppStarter.openHome();
        String inviter = signIn(home, "13900001281");
        String invited = signIn(home, "13900001282"); // the inviter signs out on the profile first

        // Home asks for the inviters a few seconds after a first sign-in.
        assertTrue(waitFor(() -> row(inviter) >= 0));
        // The dialog that row found is still the latest one here, so its list is the one that was
        // searched.
        Dialog dialog = AppStarter.latestDialog();
        ListView list = dialog.findViewById(R.id.m_invite_lv);
        // The click goes to the row view's layout child, not to the ListView item, so the row is
        // built through getView with a null convertView.
        list.getAdapter().getView(row(inviter), null, list).findViewById(R.id.layout).performClick(); // the user picks the row
        dialog.findViewById(R.id.m_sure_tv).performClick();
        assertTrue(waitFor(() -> "绑定邀请人成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Checked on Backend's side rather than in the app, so it proves that the bind request
        // reached the server.
        assertEquals(inviter, PayCommands.inviterOf(invited));
        assertTrue(!dialog.isShowing());
    }

    /** The Task tab's earn row (the config's earnEnabled) opens the invite-to-earn screen with the config's commission rates. */
    @Test
    public void taskTabsEarnRowOpensInviteToEarnCash() throws Exception {
        HomeActivity home = AppStarter.openHome();
        signIn(home, "13900001283");
        home.findViewById(R.id.task_ll).performClick();
        AppStarter.idle();
        // The fragment list holds every tab's fragment, and only the TaskFragment's view has the
        // earn row; get() throws if there is no TaskFragment.
        View earn = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TaskFragment)
                .findFirst().get().getView().findViewById(R.id.m_earn_ll);
        assertEquals(View.VISIBLE, earn.getVisibility());
        InviteToEarnCashActivity invite = AppStarter.open(home, earn, InviteToEarnCashActivity.class);
        // The expected text is the app's own commission_rate string formatted with "30", so it
        // follows the resource's wording.
        assertEquals(invite.getString(R.string.commission_rate, "30"),
                ((TextView) invite.findViewById(R.id.tier_one_commission_rate_tv)).getText().toString());
    }

    /** The row of the showing InviterDialog that offers this user id; -1 if none. */
    private static int row(String userId) {
        Dialog dialog = AppStarter.latestDialog();
        // Any other dialog on top, or a dismissed InviterDialog, counts as no row, so waitFor
        // keeps polling.
        if (!(dialog instanceof InviterDialog) || !dialog.isShowing()) return -1;
        ListView list = dialog.findViewById(R.id.m_invite_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares against each InviteInfo's userid; the first match wins.
            if (userId.equals(((InviteInfo) list.getAdapter().getItem(i)).userid)) return i;
        }
        return -1;
    }
}
