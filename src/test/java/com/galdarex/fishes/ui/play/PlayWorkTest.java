/*
 * Saves a work with tone audio, taps the newest row of Home's works list, then drives the player
 * screen and PlayerService under Robolectric. The first test sizes the shadow media player from
 * the saved file's probed length. It then checks the seek bar and the played-time label after 1.5
 * s of looper time. The second test runs the backend with a paying user and makes every load fail
 * at 2.5 s. It then checks that no load happens after the player is left.
 */
package com.galdarex.fishes.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.business.rxbus.PlayerService;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.ToolJobs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A row of the works list opens the player, which plays the work's audio through PlayerService. */
@RunWith(RobolectricTestRunner.class)
public class PlayWorkTest {
    @Test
    public void workPlaysAndServiceReportsProgress() throws Exception {
        SavedWorks.grantStorage();
        // SavedWorks.save keeps the mixed file's path in checkStatus, so both the probe and the
        // final exists check read that field.
        TrackInfo work = SavedWorks.save("晚安故事", "从前有一座山。", "晓晓", 3);
        // The device's player reads the work's length (as ffprobe does).
        int length = (int) Math.round(SavedWorks.probe(work.checkStatus) * 1000);
        // Every source the shadow player opens reports this length in ms. A 3.0 s probe gives
        // 3000, which the seek bar's max must then equal.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(length, 0));

        HomeActivity home = AppStarter.openHome();
        home.findViewById(R.id.m_work_ll).performClick();
        ListView list = home.findViewById(R.id.m_record_lv);
        // Row 0 is the work just saved. idle() runs the click's queued work so that the start
        // intent is recorded.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayActivity2.class.getName(), open.getComponent().getClassName());
        // On a phone the service the player starts in onCreate is created before the player's queued
        // play message runs; Robolectric only records the start, so the test creates it first.
        Robolectric.buildService(PlayerService.class, new Intent(app, PlayerService.class)).create().startCommand(0, 1);
        // Only create() runs here, so the player's start of the service can be checked before the
        // later lifecycle steps.
        ActivityController<PlayActivity2> player = Robolectric.buildActivity(PlayActivity2.class, open).create();
        assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        player.start().resume().visible();
        // 1.5 s of looper time lets playback advance. The progress window of 900 to 1600 ms allows
        // for scheduling, and the label shows whole seconds, so 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        PlayActivity2 screen = player.get();
        SeekBar bar = screen.findViewById(R.id.dur_bar);
        assertEquals(length, bar.getMax());
        assertTrue("progress " + bar.getProgress(), bar.getProgress() >= 900 && bar.getProgress() <= 1600);
        TextView played = screen.findViewById(R.id.played_dur);
        assertEquals("00:00:01", played.getText().toString());
        assertTrue(new File(work.checkStatus).exists());
    }

    /** A VIP's work plays on in a loop after its screen closes; a source that fails then is not replayed over and over. */
    @Test
    public void sourceFailingAfterTheScreenClosesIsNotReplayed() throws Exception {
        Backend.start();
        try {
            HomeActivity home = AppStarter.openHome();
            ToolJobs.payingUser(home, "13900000301");
            SavedWorks.grantStorage();
            SavedWorks.save("晚安故事", "从前有一座山。", "晓晓", 3);
            AtomicInteger loads = new AtomicInteger();
            // Counts each load of a source. Every load gets 3000 ms of media with an error
            // scheduled at 2500 ms.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                loads.incrementAndGet();
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
                info.scheduleErrorAtOffset(2500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return info;
            });
            SavedWorks.openFromWorksList(home, 0);
            SavedWorks.leavePlayer();
            // The count is taken after leaving the player, so any increase over the next ten
            // seconds would come from a reload after the scheduled error. The assertion allows
            // none.
            int loaded = loads.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(loaded, loads.get());
        } finally {
            // Runs in finally so the backend stops even when an assertion fails.
            Backend.stop();
        }
    }
}
