package com.galdarex.fishes.bl.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.util.UserSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A short text goes through SynthesizerManage's synthesizer to the backend stand-in and ends as speech. */
@RunWith(RobolectricTestRunner.class)
public class SynthesisTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void shortTextEndsAsSpeechFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // HomeFragment synthesizes for a signed-in account only; a guest login gives one.
        AtomicReference<Object> login = new AtomicReference<>();
        GuestLoginManager.getInstance().requestGuestLogin(login::set);
        long until = System.currentTimeMillis() + 15000;
        while (login.get() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("", login.get());
        String text = "今天天气很好，我们一起去公园散步吧。";
        // The work as HomeFragment.buildTtsData makes it.
        TrackInfo data = new TrackInfo();
        data.voiceId = text;
        data.voicePerson = text.length();
        data.textLength = text.length();
        data.voiceName = UserSettings.getInstance().getVoicePersonName();
        data.anchorId = UserSettings.getInstance().getVoicePersonId();
        data.speed = Integer.parseInt(UserSettings.getInstance().getVoiceSpeed());
        data.singer = UserSettings.getInstance().getBackgroundMusicName();
        ChargeCache.getInstance().fillStatus(data);

        AtomicReference<String> result = new AtomicReference<>();
        BaseSynthesizer synthesizer = SynthesizerManage.instance(activity);
        synthesizer.cancel();
        synthesizer.setSynthesizerManageListener(new Listener(result));
        synthesizer.isMulti = false;
        synthesizer.mVoicePerson = null;
        synthesizer.isContinue = false;
        synthesizer.isOnlySync = false;
        synthesizer.mTotalBufferProgress = 0;
        synthesizer.start(data);

        long end = System.currentTimeMillis() + 60000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("end 0", result.get());
        File audio = new File(synthesizer.getSynthesizerFilePath());
        assertTrue(audio + " " + audio.length(), audio.length() > 1000);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", audio.getPath()).redirectErrorStream(true).start();
        double seconds = Double.parseDouble(
                new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
        // Eighteen characters of speech at the default speed: a few seconds.
        assertTrue("duration " + seconds, seconds > 1 && seconds < 20);
    }

    private static final class Listener implements BaseSynthesizer.SynthesizerManageListener {
        private final AtomicReference<String> result;

        Listener(AtomicReference<String> result) {
            this.result = result;
        }

        @Override public void onSynthesizeFile(TrackInfo trackInfo, int totalCount) { }
        @Override public void onSynthesizePlaying() { }
        @Override public void onSynthesizePlayProgress(int percent) { }
        @Override public void onSynthesizeEnd(int type, String msg) { result.compareAndSet(null, "end " + type + (msg.isEmpty() ? "" : " " + msg)); }
        @Override public void onSynthesizeFlameEnd(int type, String msg) { }
        @Override public void onSynthesizeFailed(String tips) { result.compareAndSet(null, "failed " + tips); }
        @Override public void onSynthesizePause() { }
        @Override public void onSynthesizeBufferProgress(int progress) { }
        @Override public void onSynthesizeCombine(int status) { }
        @Override public void onSynthesizeRange(int startIndex, int endIndex) { }
    }
}
