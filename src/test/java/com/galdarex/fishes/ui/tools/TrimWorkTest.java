/*
 * Trims a saved work on the trim screen and checks with ffprobe that the trimmed file is shorter
 * by exactly the cut. A signed-in user with storage granted saves a work, opens it in the player
 * from the works list and taps the player's trim entry. Custom mode takes head and tail cuts in
 * milliseconds. Tapping play must leave a trimmed file whose path the screen holds in statusText.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.play.PlayActivity2;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A saved work's head and tail are cut off by the trim screen, and the cut audio plays. */
@RunWith(RobolectricTestRunner.class)
public class TrimWorkTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void trimShortensTheWorkByTheCut() throws Exception {
        SavedWorks.grantStorage();
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000085");
        // The folders the app makes at its start.
        new File(com.galdarex.fishes.util.PathConfig.tmpDirRootPath()).mkdirs();
        TrackInfo work = SavedWorks.save("去头去尾", "开头的话，正文，结尾的话。", "晓晓", 4);
        // Set after saving and before the player opens, so every source the player prepares
        // reports 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The works tab, the work's row (its player), the player's 去头去尾.
        PlayActivity2 player = SavedWorks.openFromWorksList(home, 0);
        RemoveHeadTailActivity trim = AppStarter.open(player, player.findViewById(R.id.m_remove_tv),
                RemoveHeadTailActivity.class);
        // Custom mode: cut 500 ms from the head and 1000 ms from the tail.
        trim.findViewById(R.id.m_switch_iv).performClick();
        ((EditText) trim.findViewById(R.id.m_head_et)).setText("500");
        ((EditText) trim.findViewById(R.id.m_end_et)).setText("1000");
        trim.findViewById(R.id.m_play_tv).performClick();
        TextView play = trim.findViewById(R.id.m_play_tv);
        // Polls for up to 30 s until the button reads "暂停播放", idling the main looper between
        // checks so posted UI work runs. A timeout is caught by the assert after the loop.
        long until = System.currentTimeMillis() + 30000;
        while (!"暂停播放".contentEquals(play.getText()) && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        assertEquals("暂停播放", play.getText().toString());
        assertNotNull(trim.statusText);
        assertTrue(new File(trim.statusText).isFile());
        double before = SavedWorks.probe(work.checkStatus);
        double after = SavedWorks.probe(trim.statusText);
        // The cut is 500 ms + 1000 ms = 1.5 s, so a 4.0 s work, for example, must come out at 2.5
        // s within 0.1 s.
        assertEquals(before - 1.5, after, 0.1);
    }
}
