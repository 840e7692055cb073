package com.galdarex.fishes.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.galdarex.fishes.ui.tools.ProbedMetadataRetriever;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Home's text is synthesized, goes through the TTS settings screen and is saved as a work in the works list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProbedMetadataRetriever.class)
public class HomeSynthesisTest {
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
        SignedInUser.signIn(home, "13900000081");
        home.findViewById(R.id.m_home_ll).performClick(); // back to the Home tab
        AppStarter.idle();
    }

    @Test
    public void typedTextIsSynthesizedSavedAndListed() throws Exception {
        String text = "今天天气很好，我们一起去公园散步吧。";
        ((EditText) home.findViewById(R.id.m_input_et)).setText(text);
        home.findViewById(R.id.m_compose_tv).performClick();
        Intent next = AppStarter.waitForStart(home, TTsSettingsActivity2.class, 90000);
        assertNotNull(next);

        TTsSettingsActivity2 settings = AppStarter.start(TTsSettingsActivity2.class, next);
        settings.findViewById(R.id.play_btn).performClick();
        AppStarter.waitUntil(() -> !TTSDataManager.getInstance(settings).getAllRecordsByTime().isEmpty(), 90000);
        List<TrackInfo> works = TTSDataManager.getInstance(settings).getAllRecordsByTime();
        assertEquals(1, works.size());
        TrackInfo work = works.get(0);
        assertTrue(work.voiceId, work.voiceId.contains("今天天气很好"));
        // A free account's work is kept encoded; the player decodes it the app's own way.
        File audio = new File(work.checkStatus + ".mp3");
        com.galdarex.fishes.util.CryptoUtil.writeBase64ToFile(work.checkStatus, audio.getPath());
        assertTrue(audio + " " + audio.length(), audio.length() > 1000);
        double seconds = duration(audio);
        assertTrue("duration " + seconds, seconds > 1 && seconds < 30);
        // The background track (the free music the settings screen starts with) plays on past the speech.
        double speech = duration(new File(com.galdarex.fishes.util.PathConfig.contentMp3Path()));
        assertTrue(seconds + " vs speech " + speech, seconds > speech + 2);
        double tail = meanVolume(audio, seconds - 1.5);
        assertTrue("tail " + tail + " dB", tail > -60);

        // The works tab lists it (the save's refresh reaches the list through the main looper).
        home.findViewById(R.id.m_work_ll).performClick();
        AppStarter.waitUntil(() -> AppStarter.texts(home.getWindow().getDecorView()).contains(work.delAd), 15000);
        assertTrue(AppStarter.texts(home.getWindow().getDecorView()), AppStarter.texts(home.getWindow().getDecorView()).contains(work.delAd));
    }

    /** The mean volume (dB) of the audio from {@code start} seconds on, as ffmpeg's volumedetect reads it. */
    private static double meanVolume(File audio, double start) throws Exception {
        Process detect = new ProcessBuilder("ffmpeg", "-hide_banner", "-ss", String.valueOf(start), "-i", audio.getPath(),
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(detect.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[0-9.]+|-inf) dB").matcher(out);
        return m.find() && !"-inf".equals(m.group(1)) ? Double.parseDouble(m.group(1)) : Double.NEGATIVE_INFINITY;
    }

    private static double duration(File audio) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", audio.getPath()).redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        return Double.parseDouble(out);
    }
}
