/*
 * Covers inserting a sound effect into a multi-voice dubbing and merging the result. The test
 * opens the first hot tile as MuiltActivity2, picks a voice and sends one line, which becomes the
 * first row of UserSettings' multi-voice list. It then opens SoundEffectActivity from the
 * sound_effect_tv control and taps an effect. Once that effect is downloaded, the effects screen
 * finishes and the effect is appended as the list's last row. Exporting merges every row into one
 * file, whose length must be the speech plus the effect's length.
 */
package com.galdarex.fishes.ui.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.ToolJobs;
import com.galdarex.fishes.ui.tools.MuiltActivity2;
import com.galdarex.fishes.ui.usercenter.SignedInUser;
import com.galdarex.fishes.util.PathConfig;
import com.galdarex.fishes.util.UserSettings;

import java.io.File;
import java.util.List;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A sound effect picked from the effects screen is downloaded, inserted after the dubbing's line and merged into the work. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void chosenEffectIsInsertedAndMerged() throws Exception {
        SavedWorks.grantStorage();
        HomeActivity home = AppStarter.openHome();
        SignedInUser.signIn(home, "13900000084");
        // The merged output is read back from tmpMusicDirPath, and the rows' files live under the
        // other two paths, so all three directories are created before any screen writes into
        // them.
        new File(PathConfig.tmpMusicDirPath()).mkdirs();
        new File(PathConfig.voiceDataDirPath()).mkdirs();
        new File(PathConfig.musicDirPath()).mkdirs();
        // Every MediaPlayer source reports a 1000 ms duration under Robolectric, so the real audio
        // lengths checked below come from SavedWorks.probe, not from MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Opens Home's first hot tile, which must be MuiltActivity2, then picks the grid's first
        // voice and sends one line; that line is the speech row the merge length is measured
        // against.
        MuiltActivity2 screen = ToolJobs.openTile(home, R.id.hot_rv, 0, MuiltActivity2.class);
        ((GridView) screen.findViewById(R.id.anchor_gv)).performItemClick(null, 0, 0);
        ((EditText) screen.findViewById(R.id.input_et)).setText("你好，欢迎收听。");
        screen.findViewById(R.id.send_tv).performClick();
        AppStarter.idle();

        screen.findViewById(R.id.sound_effect_tv).performClick();
        AppStarter.idle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SoundEffectActivity.class.getName(), open.getComponent().getClassName());
        SoundEffectActivity effects = AppStarter.start(SoundEffectActivity.class, open);
        // The tabs are the asset's effect types; the first lists its effects.
        String tabs = AppStarter.texts(effects.findViewById(R.id.tl_1));
        assertTrue(tabs, tabs.contains("动物") && tabs.contains("提示"));
        // The effect list is found by its content rather than by pager position; see
        // firstPageList.
        RecyclerView list = firstPageList(effects);
        String shown = AppStarter.texts(list);
        assertTrue(shown, shown.contains("鸟鸣") && shown.contains("蛙声"));
        // The row at index 1 is expected to be the frog effect, which the name assertion below
        // confirms; the effects screen finishes only after the download, so waiting up to 15
        // seconds for isFinishing is the download wait.
        list.getChildAt(1).performClick();
        long until = System.currentTimeMillis() + 15000;
        while (!effects.isFinishing() && System.currentTimeMillis() < until) {
            AppStarter.idle();
            Thread.sleep(20);
        }
        assertTrue("effect not downloaded", effects.isFinishing());

        List<VoicePerson> rows = UserSettings.getInstance().getMultiVoiceList();
        // The effect is appended last in the multi-voice list; type 2 marks an effect row, and its
        // file must probe at 2.0 seconds within 0.2.
        VoicePerson effect = rows.get(rows.size() - 1);
        assertEquals(2, effect.type);
        assertEquals("蛙声", effect.name);
        assertEquals(2.0, SavedWorks.probe(effect.getPath()), 0.2);

        // Export starts the merge; the loop polls every 50 ms for up to 90 seconds for any started
        // activity, which carries the merged work as a TrackInfo under key_tts_data.
        screen.findViewById(R.id.export_tv).performClick();
        Intent next = null;
        until = System.currentTimeMillis() + 90000;
        while (next == null && System.currentTimeMillis() < until) {
            AppStarter.idle();
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("nothing opened after the merge", next);
        TrackInfo work = (TrackInfo) next.getSerializableExtra("key_tts_data");
        // The work's name joins the speech row's voice name, a semicolon, and the localized effect
        // label followed by the effect's name.
        assertEquals("思佳;" + RuntimeEnvironment.getApplication().getString(R.string.音效) + "蛙声", work.rawPcmFileName);
        double speech = SavedWorks.probe(UserSettings.getInstance().getMultiVoiceList().get(0).getPath());
        // The merged file's length must equal the speech plus the effect's 2 seconds, within 0.3,
        // so the effect is appended after the line rather than overlaid on it; for example, 1.5 s
        // of speech gives about 3.5 s.
        assertEquals(speech + 2.0, SavedWorks.probe(PathConfig.tmpMusicDirPath() + ".synthesizer.mp3"), 0.3);
    }

    /**
     * Searches the pager's built pages for the recycler view listing the bird effect, since child
     * order need not match tab order; if no page has it, throws with all the pager's text so the
     * failure shows what was listed.
     */
    private static RecyclerView firstPageList(SoundEffectActivity effects) {
        androidx.viewpager.widget.ViewPager pager = effects.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (list != null && AppStarter.texts(list).contains("鸟鸣")) return list;
        }
        throw new AssertionError("no page lists the animal effects: " + AppStarter.texts(pager));
    }
}
