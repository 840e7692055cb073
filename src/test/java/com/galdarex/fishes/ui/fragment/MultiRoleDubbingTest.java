/*
 * Builds a two-role dubbing on the multi-role screen opened from Home's first hot tile, with
 * synthesis done by a backend started for the class. For each role the test picks that anchor in
 * the grid, types its line and sends it. Export then merges the roles and starts the TTS settings
 * screen, found by polling the started-activity queue for up to 90000 ms. The intent's work must
 * carry both lines joined by |&| and both voice names joined by ';'. The merged file must last as
 * long as the roles' files together.
 */
package com.galdarex.fishes.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.MuiltActivity2;
import com.galdarex.fishes.ui.tools.ToolJobs;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Two lines, each with its own voice, are synthesized on the backend stand-in and merged into one work. */
@RunWith(RobolectricTestRunner.class)
public class MultiRoleDubbingTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void twoRolesAreMergedIntoOneWork() throws Exception {
        SavedWorks.grantStorage();
        HomeActivity home = AppStarter.openHome();
        com.galdarex.fishes.ui.usercenter.SignedInUser.signIn(home, "13900000083");
        // The temp music and voice data folders are created first, since the roles' audio and the
        // merged file are read from them below.
        new File(PathConfig.tmpMusicDirPath()).mkdirs();
        new File(PathConfig.voiceDataDirPath()).mkdirs();
        // Every MediaPlayer source reports 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MuiltActivity2 screen = ToolJobs.openTile(home, R.id.hot_rv, 0, MuiltActivity2.class);
        GridView anchors = screen.findViewById(R.id.anchor_gv);
        EditText input = screen.findViewById(R.id.input_et);
        String[] lines = {"你好，今天的天气怎么样？", "今天天气很好，适合出门散步。"};
        for (int role = 0; role < 2; role++) {
            // Grid position role picks anchor role, so the first two anchors voice the two lines
            // in order.
            anchors.performItemClick(null, role, role);
            input.setText(lines[role]);
            screen.findViewById(R.id.send_tv).performClick();
            AppStarter.idle();
        }
        screen.findViewById(R.id.export_tv).performClick();
        Intent next = null;
        long until = System.currentTimeMillis() + 90000;
        // Each pass idles the main looper, checks the queue once and sleeps 50 ms, giving the
        // merge time to finish.
        while (next == null && System.currentTimeMillis() < until) {
            AppStarter.idle();
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("nothing opened after the merge", next);
        assertEquals(TTsSettingsActivity2.class.getName(), next.getComponent().getClassName());
        TrackInfo work = (TrackInfo) next.getSerializableExtra("key_tts_data");
        assertEquals(lines[0] + "|&|" + lines[1], work.voiceId);
        assertEquals("思佳;智云", work.rawPcmFileName);
        // The merged work is both roles' speech, one after the other.
        double roles = 0;
        // getMultiVoiceList holds each sent line's voice file, and probe lengths are added; for
        // example, 1.4 s and 1.8 s give 3.2 s.
        for (VoicePerson person : UserSettings.getInstance().getMultiVoiceList()) {
            roles += SavedWorks.probe(person.getPath());
        }
        // The merged file's name is appended straight to the temp music folder path.
        File merged = new File(PathConfig.tmpMusicDirPath() + ".synthesizer.mp3");
        // More than 2 s shows both roles produced audio before the merged length is compared
        // within 0.3 s.
        assertTrue(roles > 2);
        assertEquals(roles, SavedWorks.probe(merged.getPath()), 0.3);
    }
}
