/*
 * Drives the full synthesis path from Home's text box. Compose starts the synthesizer, and the
 * test waits up to 90000 ms for the TTS settings screen's intent. It starts that screen itself and
 * presses play_btn to save, then polls the database for the new record. Saved audio is decoded
 * with CryptoUtil and measured with the ffmpeg and ffprobe command-line tools, which must be on
 * the path. The ProbedMetadataRetriever shadow is installed for the whole class, and each test
 * signs in its own account before going back to the Home tab.
 */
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
    }

    /** A user signed in through the app saves two texts in turn: each work is its own text's speech over the music, both listed. */
    @Test
    public void typedTextsAreSynthesizedSavedAndListed() throws Exception {
        SignedInUser.signIn(home, "13900002201");
        home.findViewById(R.id.m_home_ll).performClick();
        AppStarter.idle();
        TrackInfo shortWork = composeAndSave("春天来了，花开了。");
        // checkStatus holds the stored, encoded audio; decoded writes a playable copy beside it.
        File audio = decoded(shortWork);
        assertTrue(audio + " " + audio.length(), audio.length() > 1000);
        double seconds = duration(audio);
        // The background track (the free music the settings screen starts with) plays on past the speech.
        double speech = duration(new File(com.galdarex.fishes.util.PathConfig.contentMp3Path()));
        assertTrue(seconds + " vs speech " + speech, seconds > speech + 2);
        // The last 1.5 s, after the speech has ended, must still be louder than -60 dB, so the
        // music is still playing rather than silence.
        double tail = meanVolume(audio, seconds - 1.5);
        assertTrue("tail " + tail + " dB", tail > -60);

        TrackInfo longWork = composeAndSave("春天来了，小河里的冰融化了，柳树发出了嫩绿的新芽，桃花和杏花都开了，"
                + "小燕子从南方飞回来了，田野里到处都是忙着春耕的农民，孩子们在草地上放风筝，到处是一片生机勃勃的景象。");
        double longSeconds = duration(decoded(longWork));
        // The long text must add more than 10 s of audio over the short one.
        assertTrue(seconds + " vs " + longSeconds, longSeconds > seconds + 10);
        // duration is stored in milliseconds: a 24.3 s decode needs a stored value between 23300
        // and 25300.
        assertEquals(longSeconds * 1000, longWork.duration, 1000);

        // The works tab lists both (the save's refresh reaches the list through the main looper).
        home.findViewById(R.id.m_work_ll).performClick();
        // delAd is the work's title as listed. The wait is on the longer, later work, and the next
        // check covers both works.
        AppStarter.waitUntil(() -> AppStarter.texts(home.getWindow().getDecorView()).contains(longWork.delAd), 15000);
        String listed = AppStarter.texts(home.getWindow().getDecorView());
        assertTrue(listed, listed.contains(shortWork.delAd) && listed.contains(longWork.delAd));
    }

    /** Two texts over 300 characters in a row, back from the settings screen between them: the second is a run of its own. */
    @Test
    public void aSecondLongTextIsSynthesizedAfresh() throws Exception {
        SignedInUser.signIn(home, "13900002202");
        home.findViewById(R.id.m_home_ll).performClick();
        AppStarter.idle();
        // 400 characters, over the 300 named in the test's description.
        String first = sentences("早上我们去公园散步，看见很多人在锻炼身体。", 400);
        ((EditText) home.findViewById(R.id.m_input_et)).setText(first);
        home.findViewById(R.id.m_compose_tv).performClick();
        Intent next = AppStarter.waitForStart(home, TTsSettingsActivity2.class, 90000);
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), next);
        // Taken before the second compose, so the first run's speech is kept for the comparison at
        // the end.
        File firstSpeech = new File(home.getCacheDir(), "first.mp3"); // the speech, kept encoded as the settings screen reads it
        com.galdarex.fishes.util.CryptoUtil.writeBase64ToFile(SynthesizerManage.current().mTtsData.choiceMusic, firstSpeech.getPath());
        TTsSettingsActivity2 settings = AppStarter.start(TTsSettingsActivity2.class, next);
        // Back from the settings screen returns to Home without saving anything.
        settings.findViewById(R.id.m_back_iv).performClick();
        AppStarter.idle();

        // 310 characters is also over 300 but shorter than the first text, so its speech must come
        // out clearly shorter.
        String second = sentences("晚上下雨了。", 310);
        composeAndSave(second);
        double firstSeconds = duration(firstSpeech);
        double secondSeconds = duration(new File(com.galdarex.fishes.util.PathConfig.contentMp3Path()));
        // A reused first result would give equal lengths. The second must be under 90% of the
        // first; for example, a 60 s first run needs a second run under 54 s.
        assertTrue(firstSeconds + " vs " + secondSeconds, secondSeconds < firstSeconds * 0.9);
    }

    /** {@code sentence} repeated, numbered, to {@code length} characters. */
    private static String sentences(String sentence, int length) {
        StringBuilder text = new StringBuilder();
        // Numbers start at 1 and whole sentences are appended until the length is reached, so the
        // text overshoots. substring then cuts it to exactly length characters.
        for (int i = 1; text.length() < length; i++) text.append(i).append(sentence);
        return text.substring(0, length);
    }

    /** Home's text, 合成 (compose), then the settings screen's save; returns the new work. */
    private TrackInfo composeAndSave(String text) throws Exception {
        // The count is taken first, so the wait below can detect the single new record.
        int before = TTSDataManager.getInstance(home).getAllRecordsByTime().size();
        ((EditText) home.findViewById(R.id.m_input_et)).setText(text);
        home.findViewById(R.id.m_compose_tv).performClick();
        Intent next = AppStarter.waitForStart(home, TTsSettingsActivity2.class, 90000);
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), next);
        TTsSettingsActivity2 settings = AppStarter.start(TTsSettingsActivity2.class, next);
        // The record is written off the test thread after this click, hence the poll of up to
        // 90000 ms.
        settings.findViewById(R.id.play_btn).performClick();
        AppStarter.waitUntil(() -> TTSDataManager.getInstance(settings).getAllRecordsByTime().size() > before, 90000);
        List<TrackInfo> works = TTSDataManager.getInstance(settings).getAllRecordsByTime();
        assertEquals(before + 1, works.size());
        // The newest record comes first, and its voiceId must be exactly the text typed.
        TrackInfo work = works.get(0);
        assertEquals(text, work.voiceId);
        return work;
    }

    /** A free account's work is kept encoded; decoded the app's own way. */
    private static File decoded(TrackInfo work) throws Exception {
        // The copy is written beside the stored file, under its name with .mp3 added.
        File audio = new File(work.checkStatus + ".mp3");
        com.galdarex.fishes.util.CryptoUtil.writeBase64ToFile(work.checkStatus, audio.getPath());
        return audio;
    }

    /** The mean volume (dB) of the audio from {@code start} seconds on, as ffmpeg's volumedetect reads it. */
    private static double meanVolume(File audio, double start) throws Exception {
        Process detect = new ProcessBuilder("ffmpeg", "-hide_banner", "-ss", String.valueOf(start), "-i", audio.getPath(),
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        String out = new String(detect.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // volumedetect prints mean_volume on stderr, which is merged into the output read here. A
        // value of -inf, or no match at all, gives negative infinity and fails the -60 dB check.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[0-9.]+|-inf) dB").matcher(out);
        return m.find() && !"-inf".equals(m.group(1)) ? Double.parseDouble(m.group(1)) : Double.NEGATIVE_INFINITY;
    }

    private static double duration(File audio) throws Exception {
        // csv=p=0 prints the bare duration in seconds. Error text is merged into the output and
        // makes parseDouble throw.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", audio.getPath()).redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        return Double.parseDouble(out);
    }
}
