/*
 * Runs live record-to-text with the backend started once for the class. The microphone is set to
 * hear synthesised speech before the screen opens. The test taps record, waits until every byte
 * has been read, taps again to stop, then waits for the recognised words to appear. After each
 * test the microphone is switched off.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galdarex.fishes.R;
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
import org.robolectric.shadows.ShadowToast;

/** J15: live record-to-text: what the microphone hears is recognised (stand-in recogniser on pocketsphinx) and shown. */
@RunWith(RobolectricTestRunner.class)
public class RecordToTextTest {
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
    public void speechIsRecognisedAndShown() throws Exception {
        ToolJobs.grantPermissions();
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900001501");
        File speech = Microphone.speech("welcome to the world");
        // Set before the tile opens so the recorder reads the speech from its first byte.
        Microphone.hear(speech);

        // Video tile 4: record to text.
        RttActivity screen = ToolJobs.openTile(home, R.id.video_rv, 4, RttActivity.class);
        screen.findViewById(R.id.m_record_iv).performClick();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> Microphone.heard() == speech.length(), 15000));
        assertTrue(ToolJobs.waitFor(() -> screen.findViewById(R.id.m_record_iv).isEnabled(), 15000)); // recording
        screen.findViewById(R.id.m_record_iv).performClick(); // stop
        TextView text = screen.findViewById(R.id.m_speak_tv);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> text.getText().toString().contains("welcome"), 30000));
        assertTrue(screen.findViewById(R.id.m_record_iv).isEnabled()); // recognition completed
    }
}
