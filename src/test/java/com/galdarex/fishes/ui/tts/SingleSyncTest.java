/*
 * Covers re-synthesis of one marked part of a text, on the screen Home's single_tv opens for a
 * signed-in user. The test first sets Home's text, then checks that the tap starts
 * SingleSyncActivity. Inside that screen, the part between START and END is edited twice. A part
 * containing the listed word must bring up a dialog with the sensitivity reminder. After that
 * dialog is dismissed, a harmless part must flip the play button to its stop label and leave an
 * mp3 segment over 1000 bytes in the temp directory.
 */
package com.galdarex.fishes.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Re-synthesizing a marked part: the moderation service refuses a part with a listed word; another part is spoken. */
@RunWith(RobolectricTestRunner.class)
public class SingleSyncTest {
    /**
     * Marker strings written around the part in the screen's input; each case below builds its
     * input as leading sentence + START + part + END.
     */
    private static final String START = "[*开始点*]";
    private static final String END = "[*结束点*]";

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listedWordIsRefusedOtherPartIsSpoken() throws Exception {
        // Storage is granted before Home opens, since the spoken part is written to the temp
        // directory checked at the end.
        SavedWorks.grantStorage();
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000096");
        home.findViewById(R.id.m_home_ll).performClick(); // back to the Home tab
        AppStarter.idle();
        ((EditText) home.findViewById(R.id.m_input_et)).setText("开头一句。今天天气很好。");
        home.findViewById(R.id.single_tv).performClick();
        AppStarter.idle();
        // The intent is passed to AppStarter.start so that SingleSyncActivity is created with
        // whatever extras Home put on it.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleSyncActivity.class.getName(), open.getComponent().getClassName());
        SingleSyncActivity single = AppStarter.start(SingleSyncActivity.class, open);
        EditText input = single.findViewById(R.id.m_input_et);

        // The word list's word is in both halves of the part (a long part is checked by a random half).
        input.setText("开头一句。" + START + "这里有违禁词要说，后面还是违禁词。" + END);
        single.findViewById(R.id.m_play_tv).performClick();
        // The check runs off the main thread; its answer reaches the screen after the click.
        AppStarter.waitUntil(() -> AppStarter.latestDialog() != null && AppStarter.texts(AppStarter.latestDialog()
                .getWindow().getDecorView()).contains(single.getString(R.string.sensitivity_remind)), 30000);
        // waitUntil gives up after 30 seconds, so the dialog is fetched again and asserted, and a
        // timeout shows up as a failed assertion carrying the dialog's text.
        Dialog refused = AppStarter.latestDialog();
        assertNotNull(refused);
        assertTrue(AppStarter.texts(refused.getWindow().getDecorView()),
                AppStarter.texts(refused.getWindow().getDecorView()).contains(single.getString(R.string.sensitivity_remind)));
        refused.dismiss();

        input.setText("开头一句。" + START + "今天天气很好，我们一起去公园散步吧。" + END);
        Thread.sleep(600);
        single.findViewById(R.id.m_play_tv).performClick();
        long until = System.currentTimeMillis() + 60000;
        TextView play = single.findViewById(R.id.m_play_tv);
        // The button's text turning into the stop-playing string is the sign that synthesis of the
        // part succeeded and playback began; the loop idles the looper and polls for up to 60
        // seconds.
        while (!play.getText().toString().equals(single.getString(R.string.停止播放)) && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        assertEquals(single.getString(R.string.停止播放), play.getText().toString());
        // Segment files are named from the temp root path plus ".0.mp3" or ".1.mp3"; the assertion
        // accepts either index when its length is over 1000 bytes.
        File segment = new File(PathConfig.tmpDirRootPath() + ".0.mp3");
        assertTrue(segment + " " + segment.length(), segment.length() > 1000 || new File(PathConfig.tmpDirRootPath() + ".1.mp3").length() > 1000);
    }
}
