/*
 * Checks that copying the user id on Mine is recorded as a clipboard read and shows in the
 * personal data list. The test signs in and copies with consent. It then goes through About,
 * 个人信息收集清单, the 设备内容读取 row, the single clipboard record and its history. Along the way it checks
 * that the count is one and that the history holds the copied id.
 */
package com.galdarex.fishes.ui.usercenter;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.personal.HistoryActivity;
import com.galdarex.fishes.personal.Personal2Activity;
import com.galdarex.fishes.personal.PersonalActivity;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J30: a copy of the user id on Mine is recorded; About -> 个人信息收集清单 counts it and lists it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDataTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void personalDataListShowsTheClipboardRecord() throws Exception {
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000090");
        home.findViewById(R.id.m_mine_ll).performClick();
        AppStarter.idle();
        // The tap opens a consent dialog before anything is copied.
        home.findViewById(R.id.m_copy_tv).performClick(); // 复制 the user id
        Dialog consent = AppStarter.latestDialog();
        consent.findViewById(R.id.positive).performClick(); // 同意: the clipboard may be used
        assertTrue(waitFor(() -> ShadowToast.showedToast("复制成功")));
        // The id read here is what the history entry must show.
        String copied = AccountSession.getInstance().userId;

        // About is opened from the same Home, after the copy was recorded.
        Activity about = AppStarter.openFromMine(home, R.id.m_about_ll, AboutActivity.class);
        about.findViewById(R.id.m_personal_ll).performClick();
        Activity list = AppStarter.next(about);
        assertTrue(String.valueOf(list), list instanceof PersonalActivity);
        ListView use = list.findViewById(R.id.m_use_lv);
        // Position 1 with id 1 is the second row; child views match positions because the list has
        // not scrolled.
        use.performItemClick(use.getChildAt(1), 1, 1); // 设备内容读取
        Activity detail = AppStarter.next(list);
        assertTrue(String.valueOf(detail), detail instanceof Personal2Activity);
        ListView rows = detail.findViewById(R.id.m_personal_lv);
        // One row: the clipboard read is the only kind listed.
        assertEquals(1, rows.getAdapter().getCount());
        String row = AppStarter.texts(rows.getChildAt(0));
        // The count 1 shows the single copy was recorded once.
        assertTrue(row, row.startsWith("设备剪切板内容读取") && row.contains("收集情况：1次"));

        rows.getChildAt(0).findViewById(R.id.m_look_tv).performClick(); // 查看
        Activity history = AppStarter.next(detail);
        assertTrue(String.valueOf(history), history instanceof HistoryActivity);
        ListView entries = history.findViewById(R.id.m_history_lv);
        assertEquals(1, entries.getAdapter().getCount());
        String entry = AppStarter.texts(entries.getChildAt(0));
        // The history entry holds the copied id, so the recorded content is the id itself.
        assertTrue(entry, entry.contains("收集内容：" + copied));
    }
}
