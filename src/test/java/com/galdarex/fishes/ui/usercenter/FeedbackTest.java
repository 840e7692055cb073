/*
 * Sends feedback through the Mine tab and checks what the backend kept for the user. In the first
 * test an ordinary signed-in user reaches FeedBackActivity and is refused on an empty form, with
 * nothing stored. The user then fills in the text and phone and submits until the form finishes.
 * The second test makes a paying user through ToolJobs, whose feedback row opens
 * FeedBackTypeActivity first. The first category leads to FeedBackActivity2, and the stored report
 * carries that category's name along with the text.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.ToolJobs;
import com.galdarex.fishes.util.CommonUtils;

import java.util.List;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J28: Mine -> 意见反馈; an empty feedback is refused, a filled one reaches the backend and the result shows; a VIP
 * first picks the report's category (FeedBackTypeActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void feedbackFromMineTabReachesBackend() throws Exception {
        HomeActivity home = AppStarter.openHome();
        // The user id is kept to look up this user's feedback on the backend.
        String user = SignedInUser.signIn(home, "13900000087");
        home.findViewById(R.id.m_mine_ll).performClick();
        AppStarter.idle();
        home.findViewById(R.id.m_feedback_ll).performClick();
        Activity form = AppStarter.next(home);
        assertTrue(String.valueOf(form), form instanceof FeedBackActivity);

        // Tapped with both fields empty, so the form must refuse with a toast and send nothing.
        form.findViewById(R.id.m_commit_tv).performClick(); // nothing written
        AppStarter.idle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Empty here shows the refused form made no request.
        assertTrue(Backend.feedbackFrom(user).isEmpty());

        ((EditText) form.findViewById(R.id.m_feedback_et)).setText("合成的声音偶尔断续");
        ((EditText) form.findViewById(R.id.m_mobile_et)).setText("13900000002");
        AppStarter.idle(); // ButterKnife takes one click per frame
        form.findViewById(R.id.m_commit_tv).performClick();
        // Finishing is the sign of success; on a timeout, the latest toast becomes the failure
        // message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing)); // on to the result
        List<String> kept = Backend.feedbackFrom(user);
        // Exactly one entry: the refused attempt left none and the filled one left one.
        assertEquals(1, kept.size());
        assertTrue(kept.get(0), kept.get(0).contains("合成的声音偶尔断续") && kept.get(0).contains("13900000002"));
    }

    @Test
    public void vipReportsThroughTheCategoryScreen() throws Exception {
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900000004");
        // payingUser signs the user in, so the session's id is read afterwards.
        String user = AccountSession.userId;
        home.findViewById(R.id.m_mine_ll).performClick();
        AppStarter.idle();
        CommonUtils.lastClickTime = 0; // a tap within 500 ms of the last is dropped
        // open taps the feedback row and hands back the activity Home started, as a
        // FeedBackTypeActivity.
        FeedBackTypeActivity types = AppStarter.open(home,
                home.findViewById(R.id.m_feedback_ll), FeedBackTypeActivity.class);
        ViewGroup categories = types.findViewById(R.id.feedback_categories);
        // Six category rows are expected; the first is used below.
        assertEquals(6, categories.getChildCount());
        FeedBackActivity2 form = AppStarter.open(types, categories.getChildAt(0), FeedBackActivity2.class); // 重复扣款

        ((EditText) form.findViewById(R.id.m_feedback_et)).setText("同一个月扣了两次会员费");
        ((EditText) form.findViewById(R.id.m_mobile_et)).setText("13900000004");
        AppStarter.idle();
        form.findViewById(R.id.m_commit_tv).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        List<String> kept = Backend.feedbackFrom(user);
        assertEquals(1, kept.size());
        // The stored entry must hold both the chosen category's name and the typed text.
        assertTrue(kept.get(0), kept.get(0).contains("重复扣款") && kept.get(0).contains("同一个月扣了两次会员费"));
    }
}
