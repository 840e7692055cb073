package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.ui.play.MusicPlayerActivity2;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;

import java.io.File;

import backend.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J17: the recorder screen records the microphone to a 16 kHz WAV and saves it as a work the works list reads. */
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
        Microphone.off();
    }

    @Test
    public void recordingIsWrittenAndSavedAsWork() throws Exception {
        ToolJobs.grantPermissions();
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900001701");
        ToolJobs.appDirectories();
        File tone = File.createTempFile("tone", ".pcm");
        ToolJobs.run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=f=440:d=2",
                "-f", "s16le", "-ar", "16000", "-ac", "1", tone.getPath());
        Microphone.hear(tone);

        // Hot tile 2: the recorder.
        RecordActivity screen = ToolJobs.openTile(home, R.id.hot_rv, 2, RecordActivity.class);
        screen.findViewById(R.id.record_btn).performClick();
        assertTrue(ToolJobs.waitFor(() -> Microphone.heard() == tone.length(), 15000));
        screen.findViewById(R.id.record_btn).performClick(); // stop
        assertTrue(ToolJobs.waitFor(() -> screen.findViewById(R.id.yes).isEnabled(), 15000));
        File[] segments = new File(screen.getCacheDir(), "local-recordings").listFiles()[0].listFiles();
        assertEquals(1, segments.length);
        assertEquals("16000", ToolJobs.run("ffprobe", "-v", "error", "-show_entries", "stream=sample_rate",
                "-of", "csv=p=0", segments[0].getPath()).trim());
        assertEquals(2.0, ToolJobs.seconds(segments[0]), 0.01);

        // Save with a title: the work is stored, then the player opens it.
        screen.findViewById(R.id.yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_three_secondBtn).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.titleId)).setText("Tone take");
        note.findViewById(R.id.m_sure_tv).performClick();
        assertTrue(ToolJobs.waitFor(screen::isFinishing, 15000));
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicPlayerActivity2.class.getName(), player.getComponent().getClassName());
        TrackInfo work = null;
        for (TrackInfo it : TTSDataManager.getInstance(screen).getAllRecordsByTime()) {
            if ("Tone take".equals(it.delAd)) work = it;
        }
        assertNotNull(work);
        assertEquals(tone.length(), new File(work.choiceMusic).length()); // the recorded samples, as PCM
    }
}
