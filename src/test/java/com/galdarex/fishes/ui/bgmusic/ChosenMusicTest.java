/*
 * Checks that a track chosen in SelectMusicActivity comes back to TTsSettingsActivity2 and is
 * mixed into the saved audio. A signed-in user composes text from the home tab, opens the picker
 * from the settings screen, downloads and confirms a track, then presses play. The newest saved
 * record is written out as an mp3, and the half second just before its last 0.7 s is scanned for
 * its strongest frequency. ProbedMetadataRetriever is installed as a shadow for the class, and the
 * scan runs ffmpeg, which must be on the path.
 */
package com.galdarex.fishes.ui.bgmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.start.ScreensTest;
import com.galdarex.fishes.ui.tools.ProbedMetadataRetriever;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tts.TTsSettingsActivity2;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.CryptoUtil;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A track chosen in the music picker comes back to the TTS settings screen, which shows it and mixes it into the work. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProbedMetadataRetriever.class)
public class ChosenMusicTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void chosenTrackIsShownAndMixed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The all-files app-op is set to allowed, so the app sees storage access as already
        // granted.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900002211");
        home.findViewById(R.id.m_home_ll).performClick();
        AppStarter.idle();
        ((EditText) home.findViewById(R.id.m_input_et)).setText("今天天气很好。");
        home.findViewById(R.id.m_compose_tv).performClick();
        // Waits up to 90 s for the compose tap to request TTsSettingsActivity2, then starts it
        // from that intent.
        TTsSettingsActivity2 settings = AppStarter.start(TTsSettingsActivity2.class,
                AppStarter.waitForStart(home, TTsSettingsActivity2.class, 90000));

        SelectMusicActivity picker = AppStarter.open(settings,
                settings.findViewById(R.id.ttssettings_musicchoose_layout), SelectMusicActivity.class);
        // The online tracks load in the background; the wait ends once a visible row shows the
        // name.
        AppStarter.waitUntil(() -> row(picker, "晨光") >= 0, 10000);
        ScreensTest.assertControlsReachable(picker.getWindow().getDecorView()); // with the online tracks listed
        // The first tap downloads the track, the next one decodes it and opens the cut dialog.
        ListView list = picker.findViewById(R.id.anchors_list);
        int row = row(picker, "晨光");
        // The child index is passed as both position and id; see row for when that holds.
        list.performItemClick(list.getChildAt(row), row, row);
        // The row shows the downloaded string once the file has arrived; only then does the second
        // tap decode it.
        AppStarter.waitUntil(() -> AppStarter.texts(list.getChildAt(row)).contains(app.getString(R.string.downloaded)),
                15000);
        CommonUtils.lastClickTime = 0; // a tap within 1000 ms of the last is dropped
        list.performItemClick(list.getChildAt(row), row, row);
        AppStarter.waitUntil(() -> AppStarter.latestDialog() != null && AppStarter.latestDialog().isShowing()
                && AppStarter.latestDialog().findViewById(R.id.m_cut_view) != null, 15000);
        // Confirming the cut dialog must finish the picker and put the track's name on the
        // settings screen.
        AppStarter.latestDialog().findViewById(R.id.ok).performClick();
        AppStarter.idle();
        assertTrue(picker.isFinishing());
        assertEquals("晨光", ((TextView) settings.findViewById(R.id.ttssettings_bgmusic_title)).getText().toString());

        // The save after the mix is dropped within 800 ms of the last tap; a user's taps here are further apart.
        CommonUtils.lastClickTime = 0;
        settings.findViewById(R.id.play_btn).performClick();
        // Mixing and saving can be slow; the newest record by time is taken as this work.
        AppStarter.waitUntil(() -> !TTSDataManager.getInstance(settings).getAllRecordsByTime().isEmpty(), 90000);
        TrackInfo work = TTSDataManager.getInstance(settings).getAllRecordsByTime().get(0);
        File audio = new File(work.checkStatus + ".mp3");
        CryptoUtil.writeBase64ToFile(work.checkStatus, audio.getPath());
        // After the speech only the music plays: the tail is the chosen track's 440 Hz tone (the free track is 523 Hz).
        double seconds = SavedWorks.probe(audio.getPath());
        // The window runs from 1.2 s to 0.7 s before the end, after the speech; 440 must win
        // within 5 Hz, which rules out the 523 Hz free track.
        assertEquals(440, frequency(audio, seconds - 1.2), 5);
    }

    /** The strongest frequency (200-1000 Hz) in the half second from {@code start}, by a discrete Fourier scan. */
    private static int frequency(File audio, double start) throws Exception {
        // ffmpeg seeks to start and decodes 0.5 s to mono 16-bit little-endian PCM at 8000 Hz on
        // stdout, about 4000 samples.
        Process decode = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(start), "-t", "0.5",
                "-i", audio.getPath(), "-ac", "1", "-ar", "8000", "-f", "s16le", "-").start();
        // All output is read before waitFor, so a full pipe can't block ffmpeg while the test
        // waits for it to exit.
        byte[] pcm = decode.getInputStream().readAllBytes();
        decode.waitFor();
        int n = pcm.length / 2;
        int best = 0;
        double bestPower = -1;
        for (int f = 200; f <= 1000; f++) {
            double re = 0, im = 0;
            for (int i = 0; i < n; i++) {
                // Two bytes per sample, low byte first: the low byte is masked to unsigned, and
                // the high byte keeps its sign through the shift, so bytes 0x00, 0xFF give -256.
                double sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                // Correlating with a cosine and a sine at f Hz gives that frequency's DFT bin;
                // re²+im² is its power whatever the tone's phase. Whole-Hz steps over 200 to 1000
                // make 801 bins.
                re += sample * Math.cos(2 * Math.PI * f * i / 8000);
                im += sample * Math.sin(2 * Math.PI * f * i / 8000);
            }
            // Strict >, so on a tie the lower frequency stays; starting from -1 means silence
            // still returns 200.
            if (re * re + im * im > bestPower) {
                bestPower = re * re + im * im;
                best = f;
            }
        }
        return best;
    }

    /**
     * Returns the index among the list's child views, or -1 while the list or its adapter is
     * missing or the name isn't shown yet; it equals the adapter position only while the first
     * child is the first item.
     */
    private static int row(SelectMusicActivity picker, String name) {
        ListView list = picker.findViewById(R.id.anchors_list);
        if (list == null || list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStarter.texts(list.getChildAt(i)).contains(name)) return i;
        }
        return -1;
    }
}
