/*
 * Covers the format tool three ways. A recording chosen on the record page of AudioSelectActivity
 * flows back into AudioFormatActivity and is exported as wav. A user without VIP is stopped by a
 * DeprecatedDialog before anything runs. An input that is not audio ends in the failure toast.
 * ToolsDevice's prepare runs before each test, make builds the inputs, and probe reads each
 * output's format, duration and channels.
 */
package com.galdarex.fishes.ui.tools;

import static com.galdarex.fishes.ui.tools.ToolsDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.fishes.R;
import com.galdarex.fishes.dialog.DeprecatedDialog;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.fragment.RecordSelectFragment;
import com.galdarex.fishes.ui.usercenter.SignedInUser;

import java.io.File;

import backend.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11: an audio tool takes its input from the audio select screen; format conversion; VipGate before any tool runs. */
@RunWith(RobolectricTestRunner.class)
public class AudioSelectAndFormatTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void device() {
        prepare();
    }

    @Test
    public void recordingPickedOnSelectScreenIsConvertedToWav() throws Exception {
        File tone = make("voice.mp3", "sine=f=440:d=3", "-ac", "2");
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900000091");
        AudioFormatActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 5, AudioFormatActivity.class);
        tool.findViewById(R.id.m_add_rl).performClick();
        AudioSelectActivity select = (AudioSelectActivity) AppStarter.next(tool);
        ((ViewPager) select.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page 2 is selected first; idling lets its fragment be created before the fragments are
        // searched.
        idle();
        View page = null;
        // Keeps the view of the RecordSelectFragment; if none is attached, page stays null and the
        // next lookup throws.
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecordSelectFragment) page = f.getView();
        }
        ListView list = page.findViewById(R.id.m_audio_lv);
        // Exactly one recording is listed: the tone made above, which the test picks as row 0.
        assertEquals(1, list.getAdapter().getCount());

        page.findViewById(R.id.m_next_tv).performClick(); // nothing chosen yet
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal text is found by gathering all text under the dialog's decor view.
        assertTrue(AppStarter.texts(refused.getWindow().getDecorView()).contains("请先选择音频，然后才可以进入下一步！"));
        refused.dismiss();
        idle(); // ButterKnife takes one click per frame

        // The row view comes from the adapter, and clicking its root marks the recording as
        // chosen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_root_ll).performClick();
        page.findViewById(R.id.m_next_tv).performClick();
        idle();
        assertTrue(select.isFinishing());
        // The chosen file's name without its extension is shown, and its path is handed back as
        // selectedPath.
        assertEquals("voice", ((TextView) tool.findViewById(R.id.m_content_tv)).getText().toString());
        assertEquals(tone.getPath(), tool.selectedPath);

        GridView formats = tool.findViewById(R.id.m_format_gv);
        formats.performItemClick(null, 1, 1); // wav
        tool.findViewById(R.id.m_export_tv).performClick();
        assertTrue(waitFor(() -> tool.statusText != null));
        File out = new File(tool.statusText);
        assertTrue(out.getName().endsWith(".wav"));
        assertEquals("wav", probe(out, "format=format_name"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.1);
        // The stereo input stays at 2 channels after conversion.
        assertEquals("2", probe(out, "stream=channels"));
    }

    @Test
    public void vipGateStopsUserWithoutVip() throws Exception {
        File tone = make("guest.mp3", "sine=f=440:d=2");
        SignedInUser.signIn(AppStarter.openHome(), "13900000093");
        AudioFormatActivity tool = AppStarter.start(AudioFormatActivity.class, new Intent());
        choose(tone);
        tool.findViewById(R.id.m_export_tv).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeprecatedDialog);
        // Waits half a second of real time and idles again, so any background work would have had
        // time to set statusText or start a screen before both are checked.
        Thread.sleep(500);
        idle();
        assertNull(tool.statusText);
        assertNull(shadowOf(tool).getNextStartedActivity());
    }

    @Test
    public void failingConversionIsReported() throws Exception {
        // broken.mp3 sits beside a real file in make's folder but holds plain text, so decoding it
        // must fail.
        File broken = new File(make("real.mp3", "sine=f=440:d=1").getParentFile(), "broken.mp3");
        java.nio.file.Files.write(broken.toPath(), "not audio at all".getBytes());
        HomeActivity home = AppStarter.openHome();
        ToolJobs.payingUser(home, "13900000092");
        AudioFormatActivity tool = ToolJobs.openTile(home, R.id.audio_rv, 5, AudioFormatActivity.class);
        choose(broken);
        tool.findViewById(R.id.m_export_tv).performClick();
        // Only the failure toast is expected, and statusText must stay null.
        assertTrue(waitFor(() -> ShadowToast.showedToast("音频处理失败，请重试")));
        assertNull(tool.statusText);
    }
}
