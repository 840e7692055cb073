/*
 * Exercises each audio tool screen on generated tones. Before each test the device is prepared,
 * home is opened and a new paying user is made. Each test builds its inputs with make, opens the
 * tool by its tile position in the audio list, chooses the input and exports. exported clicks the
 * export control and waits for statusText to hold the output path, which must end in .pcm; seconds
 * reads that file's duration through probe with the PCM settings. Each expected duration follows
 * from the tool's inputs: a cut range, files joined with a gap, a delayed foreground over a
 * background, a sped-up effect and an extracted video range.
 */
package com.galdarex.fishes.ui.tools;

import static com.galdarex.fishes.ui.tools.ToolsDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.dmcbig.mediapicker.entity.Media;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.util.PathConfig;

import java.io.File;
import java.util.ArrayList;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J11: each audio tool on its screen, opened by its tile on the Tools tab, as a user signed in by phone who paid for VIP; an export hands on the result as 16 kHz mono PCM
 * (the processor's decode pass), read back here with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProbedMetadataRetriever.class)
public class AudioEditToolsTest {
    private static long phone = 13900000110L;
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /**
     * Runs before each test: ToolsDevice's prepare, a fresh home screen, and a paying user with
     * the next phone number, so tests never share a user.
     */
    @Before
    public void vip() throws Exception {
        prepare();
        home = AppStarter.openHome();
        ToolJobs.payingUser(home, String.valueOf(++phone));
    }

    /**
     * Clicks the given export control, waits until statusText is set, and returns that path as a
     * file. The tools use different export ids (m_export_tv or export), hence the parameter.
     */
    private static File exported(AudioBaseActivity tool, int exportId) {
        tool.findViewById(exportId).performClick();
        assertTrue(waitFor(() -> tool.statusText != null));
        File out = new File(tool.statusText);
        assertTrue(out.getName().endsWith(".pcm"));
        return out;
    }

    /**
     * Raw PCM has no header giving its rate or channels, so probe is given PCM to read it.
     */
    private static double seconds(File pcm) throws Exception {
        return Double.parseDouble(probe(pcm, "format=duration", PCM));
    }

    @Test
    public void cutKeepsTheDraggedRange() throws Exception {
        // A 4 s, 440 Hz sine written as an mp3.
        File tone = make("cut.mp3", "sine=f=440:d=4");
        AudioCutActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 0, AudioCutActivity.class);
        choose(tone);
        // The range is in ms: 3500 - 1000 = 2500, so the export must last 2.5 s within 0.05.
        tool.onRangeSelected(1000, 3500); // the wave view's handles dropped at 1 s and 3.5 s
        assertEquals(2.5, seconds(exported(tool, R.id.m_export_tv)), 0.05);
    }

    /**
     * A work already saved under 剪切 has its file on disk; the new export is given the same title,
     * so it must be named with a _1 suffix while the old file stays.
     */
    @Test
    public void exportUnderAnotherWorksNameKeepsItsFile() throws Exception {
        TrackInfo other = SavedWorks.save("剪切", "另一部作品。", "晓晓", 1);
        // taken is the other work's file name without .mp3, typed below as the new title.
        String taken = other.anchorCollection.replace(".mp3", "");
        File otherFile = new File(PathConfig.worksDirPath() + other.anchorCollection);
        // The works folder may not exist yet, so it is created before the empty file.
        otherFile.getParentFile().mkdirs();
        assertTrue(otherFile.createNewFile());
        AudioCutActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 0, AudioCutActivity.class);
        choose(make("named.mp3", "sine=f=440:d=4"));
        exported(tool, R.id.m_export_tv);
        Dialog dialog = AppStarter.latestDialog(); // the export dialog, titled as the other work
        ((EditText) dialog.findViewById(R.id.titleId)).setText(taken);
        dialog.findViewById(R.id.m_sure_tv).performClick();
        Intent export = shadowOf(tool).getNextStartedActivity();
        // The export screen receives the new work as a TrackInfo extra, and its anchorCollection
        // shows the suffix that avoids the clash.
        assertEquals(taken + "_1.mp3", ((TrackInfo) export.getSerializableExtra("key_tts_data")).anchorCollection);
        assertTrue(otherFile.isFile());
    }

    @Test
    public void concatJoinsFilesAndSilence() throws Exception {
        // The first input is 16 kHz mono and the second stereo, so the tool must join inputs of
        // different formats.
        File first = make("one.mp3", "sine=f=300:d=2", "-ar", "16000", "-ac", "1");
        File second = make("two.mp3", "sine=f=600:d=3", "-ac", "2");
        AudioConcatActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 1, AudioConcatActivity.class);
        choose(first);
        tool.findViewById(R.id.m_add_delay_ll).performClick(); // a 5 s gap
        choose(second);
        // 2 s + 5 s gap + 3 s = 10 s, within 0.15.
        assertEquals(10.0, seconds(exported(tool, R.id.m_export_tv)), 0.15);
    }

    @Test
    public void volumeRaisesTheLevel() throws Exception {
        // Made as 16 kHz mono wav so its mean volume can be measured directly and compared with
        // the output.
        File tone = make("quiet.wav", "sine=f=440:d=2", "-ar", "16000", "-ac", "1");
        AudioVolumeActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 3, AudioVolumeActivity.class);
        choose(tone);
        // meanVolume gives dB, and gain is output minus input; multiplying samples by 3 raises the
        // level by 20·log10(3) ≈ 9.54 dB.
        double gain = meanVolume(exported(tool, R.id.export), PCM) - meanVolume(tone);
        assertEquals(20 * Math.log10(3.0), gain, 0.5); // the screen's starting factor 3.0
    }

    @Test
    public void mixLoopsBackgroundUnderDelayedForeground() throws Exception {
        File background = make("bgm.mp3", "sine=f=200:d=3");
        File foreground = make("voice.wav", "sine=f=900:d=2");
        AudioMusicActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 4, AudioMusicActivity.class);
        // The background is chosen first through its own add control, then the foreground through
        // add_ft_audio.
        tool.findViewById(R.id.m_add_music_rl).performClick();
        choose(background);
        tool.findViewById(R.id.add_ft_audio).performClick();
        choose(foreground);
        // the foreground's 2 s plus the two 5 s delays the screen starts with
        assertEquals(12.0, seconds(exported(tool, R.id.m_export_tv)), 0.15);
    }

    @Test
    public void voiceChangeRendersTheChosenEffect() throws Exception {
        File tone = make("speech.mp3", "sine=f=440:d=3");
        AudioFmodActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 2, AudioFmodActivity.class);
        choose(tone);
        ((GridView) tool.findViewById(R.id.m_fmod_gv)).performItemClick(null, 0, 0); // 搞笑: sped up
        // A 3 s input exported as 2 s means the effect plays it 1.5 times as fast.
        assertEquals(2.0, seconds(exported(tool, R.id.m_export_tv)), 0.1);
    }

    @Test
    public void extractTakesTheAudioOfThePickedVideo() throws Exception {
        // A 4 s clip of 160x120 test video at 10 fps with a 4 s, 500 Hz tone encoded as aac;
        // -shortest ends it with the shorter stream.
        File clip = make("clip.mp4", "testsrc=size=160x120:rate=10:duration=4", "-f", "lavfi", "-i",
                "sine=f=500:d=4", "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
        AudioExtractActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 6, AudioExtractActivity.class);
        Intent picker = shadowOf(tool).getNextStartedActivity(); // the picker opens at once
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(clip.getPath(), clip.getName(), clip.length(), 3));
        // The picker's answer comes back with the clip listed under select_result.
        shadowOf(tool).receiveResult(picker, 19901026, new Intent().putParcelableArrayListExtra("select_result", picked));
        idle();
        // 3000 - 500 = 2500 ms, so 2.5 s within 0.1.
        tool.onRangeSelected(500, 3000);
        assertEquals(2.5, seconds(exported(tool, R.id.export)), 0.1);
    }
}
