/*
 * Records from the microphone on the recorder screen and saves each take as a work, against the
 * backend. record makes Microphone hear a generated tone, starts recording, waits until the whole
 * file has been read and then stops. save titles the take, which opens the music player and plays
 * it. The test checks the recorded segment's format and length and the stored work's size. It then
 * adds a longer take and checks that both play from the works list, newest first, each with its
 * own length.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.ui.play.MusicPlayerActivity2;
import com.galdarex.fishes.ui.play.PlayActivity2;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.CommonUtils;

import java.io.File;

import app.prefs.AudioTimeUtils;
import backend.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J17: the recorder screen records the microphone to a 16 kHz WAV and saves it as a work that plays from the works list. */
@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @After
    public void microphoneOff() {
        // Each test's recorders must not keep reading the previous test's file.
        Microphone.off();
    }

    @Test
    public void recordingIsWrittenAndSavedAsWork() throws Exception {
        ToolJobs.grantPermissions();
        // Every MediaPlayer source reports 1000 ms and is ready without delay, so players prepare
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the service's silent loop
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900001701");
        ToolJobs.appDirectories();
        File tone = tone(2);
        RecordActivity screen = record(home, tone);
        // One recording makes one session folder under local-recordings, and it holds exactly one
        // segment.
        File[] segments = new File(screen.getCacheDir(), "local-recordings").listFiles()[0].listFiles();
        assertEquals(1, segments.length);
        // ffprobe prints the sample rate followed by a line break, hence the trim.
        assertEquals("16000", ToolJobs.run("ffprobe", "-v", "error", "-show_entries", "stream=sample_rate",
                "-of", "csv=p=0", segments[0].getPath()).trim());
        // A 2 s tone must give 2.0 s of recording within 10 ms.
        assertEquals(2.0, ToolJobs.seconds(segments[0]), 0.01);

        save(screen, "Tone take");
        TrackInfo work = null;
        // Works are matched on their title, which is kept in delAd.
        for (TrackInfo it : TTSDataManager.getInstance(screen).getAllRecordsByTime()) {
            if ("Tone take".equals(it.delAd)) work = it;
        }
        assertNotNull(work);
        // Same size as the tone: 2 s × 16000 samples × 2 bytes = 64000 bytes.
        assertEquals(tone.length(), new File(work.choiceMusic).length()); // the recorded samples, as PCM

        // A second, longer recording: each plays from the works list (the newest first) with its own length. The app
        // keys works on their time to the second, and a user's next take cannot come within the same second.
        String firstTime = work.recordName;
        // Waits up to 2 s until the clock has passed the first work's second, so the second take
        // gets a different key.
        AppStarter.waitUntil(() -> !AudioTimeUtils.getNowDateTime().equals(firstTime), 2000);
        save(record(home, tone(3)), "Longer take");
        // Row 0 is the newer 3 s take and row 1 the 2 s one: 3000 - 1000 × row gives 3000 then
        // 2000, within 50 ms.
        for (int row = 0; row < 2; row++) {
            CommonUtils.lastClickTime = 0; // a tap within 500 ms of the last is dropped
            PlayActivity2 player = SavedWorks.openFromWorksList(home, row);
            // The service's play_start carries the PCM player's length (the position needs AudioTrack's callbacks).
            assertEquals(3000 - 1000 * row, ((SeekBar) player.findViewById(R.id.dur_bar)).getMax(), 50);
        }
    }

    /** A tone of {@code seconds} as the microphone's 16 kHz mono samples. */
    private static File tone(int seconds) throws Exception {
        File tone = File.createTempFile("tone", ".pcm");
        // A 440 Hz sine of the given length as raw s16le, 16 kHz, mono, the format Microphone
        // serves.
        ToolJobs.run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:d=" + seconds,
                "-f", "s16le", "-ar", "16000", "-ac", "1", tone.getPath());
        return tone;
    }

    /** The recorder (hot tile 2) records {@code tone} from the microphone and stops. */
    private static RecordActivity record(HomeActivity home, File tone) throws Exception {
        // hear comes before the screen opens so the recorder reads this file from its start, and
        // it resets the byte counter.
        Microphone.hear(tone);
        RecordActivity screen = ToolJobs.openTile(home, R.id.hot_rv, 2, RecordActivity.class);
        screen.findViewById(R.id.record_btn).performClick();
        // Stopping only after every byte was heard keeps the take as long as the tone.
        assertTrue(ToolJobs.waitFor(() -> Microphone.heard() == tone.length(), 15000));
        screen.findViewById(R.id.record_btn).performClick(); // stop
        // The save button is enabled only once the stopped recording is ready.
        assertTrue(ToolJobs.waitFor(() -> screen.findViewById(R.id.yes).isEnabled(), 15000));
        return screen;
    }

    /** Saves the recording with a title: the work is stored, then its player opens and plays it. */
    private static void save(RecordActivity screen, String title) throws Exception {
        screen.findViewById(R.id.yes).performClick();
        // The save button opens a three-button dialog; its second button leads to the title note.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_secondBtn).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.titleId)).setText(title);
        note.findViewById(R.id.m_sure_tv).performClick();
        // The recorder screen finishes once the work is stored, and then the player is started.
        assertTrue(ToolJobs.waitFor(screen::isFinishing, 15000));
        MusicPlayerActivity2 player = AppStarter.start(MusicPlayerActivity2.class,
                AppStarter.waitForStart(screen, MusicPlayerActivity2.class, 5000));
        player.findViewById(R.id.m_play_btn).performClick();
        AppStarter.idle();
        // Playback failure is reported as that toast, so its absence shows the work played.
        assertNotEquals("播放错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
