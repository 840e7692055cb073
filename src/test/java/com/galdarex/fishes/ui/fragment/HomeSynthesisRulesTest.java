/*
 * Checks two rules of Home's compose button in a single test. A text of spaces only brings the
 * 请先输入文本 toast and starts nothing. A long text starts the current synthesizer, whose dialog
 * cancels it when back is pressed. Before each test, storage is granted, Home is opened, an
 * account is signed in and the Home tab is selected again. The backend is started once for the
 * class. After the cancel, the test waits 8000 ms to show the TTS settings screen is never
 * started.
 */
package com.galdarex.fishes.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.tts.BaseSynthesizer;
import com.galdarex.fishes.bl.tts.SynthesizerManage;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home refuses empty text with its message, and back on the synthesis dialog cancels a running synthesis. */
@RunWith(RobolectricTestRunner.class)
public class HomeSynthesisRulesTest {
    /**
     * Set afresh by openHome before each test.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void openHome() throws Exception {
        SavedWorks.grantStorage(); // all-files access, which Home asks for before synthesizing
        home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000082");
        home.findViewById(R.id.m_home_ll).performClick(); // back to the Home tab
        AppStarter.idle();
    }

    @Test
    public void emptyTextIsRefusedAndBackCancelsASynthesis() throws Exception {
        EditText input = home.findViewById(R.id.m_input_et);
        // Spaces only: the refusal shows the text is judged empty once blanks are ignored.
        input.setText("   ");
        home.findViewById(R.id.m_compose_tv).performClick();
        AppStarter.idle();
        assertEquals(home.getString(R.string.请先输入文本), ShadowToast.getTextOfLatestToast());

        StringBuilder text = new StringBuilder();
        // Twenty numbered sentences give the synthesizer enough text to still be working when it
        // is checked below.
        for (int i = 0; i < 20; i++) text.append("第").append(i).append("句话说得很长很长，一直说下去。");
        input.setText(text);
        home.findViewById(R.id.m_compose_tv).performClick();
        AppStarter.idle();
        // The synthesizer the click started; this same object is checked again after the cancel.
        BaseSynthesizer synthesizer = SynthesizerManage.current();
        assertNotNull(synthesizer);
        assertTrue(synthesizer.isWorking);
        // Back on the synthesis dialog cancels it.
        android.app.Dialog dialog = AppStarter.latestDialog();
        assertTrue(dialog.isShowing());
        // Back is sent to the dialog itself, not to Home.
        dialog.onBackPressed();
        AppStarter.idle();
        assertFalse(dialog.isShowing());
        // A cancel must both set isCanceled and clear isWorking.
        assertTrue(synthesizer.isCanceled);
        assertFalse(synthesizer.isWorking);
        // What was in flight when it was cancelled leads nowhere: the settings screen never opens.
        assertNull(AppStarter.waitForStart(home, TTsSettingsActivity2.class, 8000));
    }
}
