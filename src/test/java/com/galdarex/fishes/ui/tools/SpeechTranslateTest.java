/*
 * Tests the speech translation screen with a backend started once per class and the microphone fed
 * from a file through Microphone. One test speaks a generated English phrase, records it and
 * expects one list row. That row's source text must hold the phrase's words, and its target text
 * must be that text prefixed with "[untranslated] ". The test then waits for one spoken result in
 * the TTS cache. The other test feeds silence and expects the no-speech toast and an empty list;
 * the microphone is switched off after each test.
 */
package com.galdarex.fishes.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.translate.asr.util.FileCache;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * J16: speech translation: what the microphone hears is recognised (the speech SDK's stand-in, pocketsphinx) and
 * listed with its (plain stand-in) translation.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTranslateTest {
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
    public void speechIsRecognisedAndListed() throws Exception {
        ToolJobs.grantPermissions();
        // Every media source reports a 1000 ms duration and no preparation delay, so the player
        // can prepare whatever file the screen plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900001601");
        // speech makes a WAV of the phrase, and hear makes the microphone deliver that file's
        // bytes.
        File speech = Microphone.speech("welcome to the world");
        Microphone.hear(speech);

        // Hot tile 3: speech translation, English to Chinese.
        TranslateActivity screen = ToolJobs.openTile(home, R.id.hot_rv, 3, TranslateActivity.class);
        ((Spinner) screen.findViewById(R.id.m_from_spinner)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.m_to_spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle(); // the spinners report the choice
        screen.findViewById(R.id.m_record_iv).performClick();
        // Stop is tapped only once the microphone has delivered every byte of the file, so
        // recognition gets the whole phrase; up to 15 s is allowed.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> Microphone.heard() == speech.length(), 15000));
        screen.findViewById(R.id.m_record_iv).performClick(); // stop
        ListView list = screen.findViewById(R.id.m_translate_lv);
        // Exactly one row is expected; the 30 s bound leaves time for recognition and translation.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> list.getAdapter().getCount() == 1, 30000));
        View row = list.getAdapter().getView(0, null, list);
        String heard = ((TextView) row.findViewById(R.id.m_from_flag_tv)).getText().toString();
        // Only the two words are checked, not the exact phrase.
        assertTrue(heard, heard.contains("welcome") && heard.contains("world"));
        assertEquals("[untranslated] " + heard, ((TextView) row.findViewById(R.id.m_to_flag_tv)).getText().toString());
        assertTrue(screen.findViewById(R.id.m_record_iv).isEnabled()); // ready for the next recording

        // The result is spoken: the service's speech (the backend stand-in, espeak-ng) is fetched into the TTS cache.
        assertTrue(ToolJobs.waitFor(() -> spoken(screen).length == 1, 30000));
        // The cached speech must last over a second, so an empty or very short file fails.
        assertTrue(ToolJobs.seconds(spoken(screen)[0]) > 1);
    }

    @Test
    public void silenceListsNothing() throws Exception {
        ToolJobs.grantPermissions();
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900001602");
        // In the s16le, 16 kHz mono layout of ToolsDevice.PCM, 16000 samples × 2 bytes = 32000
        // bytes is one second of samples.
        File silence = File.createTempFile("silence", ".pcm");
        java.nio.file.Files.write(silence.toPath(), new byte[32000]); // one second of silence
        Microphone.hear(silence);

        TranslateActivity screen = ToolJobs.openTile(home, R.id.hot_rv, 3, TranslateActivity.class);
        ((Spinner) screen.findViewById(R.id.m_from_spinner)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.m_to_spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.m_record_iv).performClick();
        // As in the spoken test, stop waits until the whole file has been heard.
        assertTrue(ToolJobs.waitFor(() -> Microphone.heard() == silence.length(), 15000));
        screen.findViewById(R.id.m_record_iv).performClick(); // stop
        String noSpeech = screen.getString(R.string.未检测到语音);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                ToolJobs.waitFor(() -> noSpeech.equals(ShadowToast.getTextOfLatestToast()), 30000));
        // Nothing recognised means no row may be added.
        assertEquals(0, ((ListView) screen.findViewById(R.id.m_translate_lv)).getAdapter().getCount());
    }

    /**
     * Lists the TTS cache directory, leaving out names ending in .tmp. listFiles gives null when
     * the directory does not exist yet, which becomes an empty array so the polling caller simply
     * sees zero files.
     */
    private static File[] spoken(TranslateActivity screen) {
        File[] files = new File(FileCache.getTtsDir(screen)).listFiles((dir, name) -> !name.endsWith(".tmp"));
        return files == null ? new File[0] : files;
    }
}
