package com.galdarex.fishes.dialog;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.InviteInfo;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import java.util.Collections;

import backend.Backend;
import backend.PayCommands;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J27: the invited user binds the inviter offered in Home's inviter dialog, once. */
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
    public void invitedUserIsLinkedToTheInviterOnce() throws Exception {
        HomeActivity home = AppStarter.openHome();
        String inviter = signIn(home, "13900001281");
        String invited = signIn(home, "13900001282"); // the inviter signs out on the profile first

        bindThroughDialog(home, inviter);
        assertTrue(waitFor(() -> "绑定邀请人成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(inviter, PayCommands.inviterOf(invited));

        ShadowToast.reset();
        bindThroughDialog(home, inviter);
        assertTrue(waitFor(() -> "已绑定邀请人".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(inviter, PayCommands.inviterOf(invited));
    }

    private static void bindThroughDialog(Activity home, String inviterId) {
        InviteInfo offered = new InviteInfo();
        offered.userid = inviterId;
        offered.authName = "邀请人";
        InviterDialog dialog = new InviterDialog(home);
        dialog.setInvites(Collections.singletonList(offered)); // as HomeActivity hands on the list it got
        dialog.show();
        ListView list = dialog.findViewById(R.id.m_invite_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout).performClick(); // the user picks the row
        dialog.findViewById(R.id.m_sure_tv).performClick();
    }
}
